/*
 * Converts text to an enum constant. The default methods give the constant's toString as display
 * text and empty extras.
 */
package app.settings.types;

@FunctionalInterface
public interface EnumParser {
  Enum from(String name);

  default String describe(Enum e) {
    return toDisplayString(e);
  }

  default String toDisplayString(Enum e) {
    return e == null ? "" : e.toString();
  }

  default String getShortCode(Enum e) {
    return "";
  }

  default Object getTooltip(Enum e) {
    return null;
  }
}
