package wizards;

/**
 * What the pages of a wizard see of it: they enable or disable the way forward, and look up the
 * other pages by their ids to hand values on.
 */
public interface Wizard {
  /** Enables or disables the Next (or Finish) button of the page shown. */
  void setNextEnabled(boolean enabled);

  /** The page added under the id, or null when there is none. */
  WizardPanel getPage(Object id);
}
