/*
 * Extra change test that SettingsTab.isChanged combines with its own flag.
 */
package cv;

/**
 * Tells whether a settings page holds changes that are not bound to a settings key, such as a
 * list the page writes back itself.
 */
@FunctionalInterface
public interface PageValidator {
  boolean isChanged();
}
