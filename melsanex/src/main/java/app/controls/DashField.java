/*
 * Converts between a float dash array and text. setDash writes the lengths joined by ", ", and
 * getDash parses them back, dropping anything that is not a positive number.
 */
package app.controls;

import javafx.scene.control.TextField;

/**
 * Edits a line's dash pattern as comma-separated lengths ("4, 2" is 4 on, 2 off). Empty text is a
 * solid line (no pattern).
 */
public class DashField extends TextField {
  public DashField() {
    setPrefColumnCount(8);
  }

  public void setDash(float[] dash) {
    StringBuilder sb = new StringBuilder();
    if (dash != null) {
      for (float f : dash) {
        if (sb.length() > 0) sb.append(", ");
        // Whole lengths lose their decimal point, so 4.0 shows as "4" while 2.5 stays "2.5".
        sb.append(f == Math.round(f) ? String.valueOf(Math.round(f)) : String.valueOf(f));
      }
    }
    setText(sb.toString());
  }

  /** The pattern typed, or null for a solid line or text that holds no positive length. */
  public float[] getDash() {
    // Splits on runs of commas and whitespace, so "4,2" and "4 , 2" both give 4 and 2; a leading
    // space makes an empty first part that simply fails to parse.
    String[] parts = getText() == null ? new String[0] : getText().split("[,\\s]+");
    float[] dash = new float[parts.length];
    int n = 0;
    for (String p : parts) {
      try {
        float f = Float.parseFloat(p);
        if (f > 0) dash[n++] = f;
      } catch (NumberFormatException e) {
        // Parts that are not numbers are left out.
      }
    }
    // The array is cut to the lengths kept, so "4, x, -1, 2" yields {4, 2}.
    return n == 0 ? null : java.util.Arrays.copyOf(dash, n);
  }
}
