/*
 * Builds one SettingsDescriptor whose single tab holds many kinds of descriptor, then checks two
 * things. First, the JavaFX control each descriptor creates shows its setting, and an edit through
 * that control changes the Settings. Second, a Settings written with toJSONString and read back
 * with fromJson is equal to the original. Controls are created and edited on the FX thread through
 * fx, and the values are asserted afterwards on the test thread.
 */
package com.melsanex.platform.sdk.common;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.sdk.common.desc.BarSizeDesc;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.ColorDescriptor;
import com.melsanex.platform.sdk.common.desc.DateTimeDescriptor;
import com.melsanex.platform.sdk.common.desc.FontDescriptor;
import com.melsanex.platform.sdk.common.desc.IntegerDescriptor;
import com.melsanex.platform.sdk.common.desc.PathDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.sdk.common.desc.ShadeDescriptor;
import com.melsanex.platform.sdk.common.desc.TimeFrameDescriptor;

import app.settings.types.LineDescriptor;
import app.settings.types.StringOptionDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SDK's settings: the controls its descriptors build, and their saved form. */
class SettingsTest {
  /**
   * Default value of the path setting, passed to its long positional constructor.
   */
  static final PathInfo PATH = new PathInfo(Color.RED, null, null, null, Enums.ColorPolicy.SOLID, 0, null, 1.5f, null, true, false,
      Enums.PointType.DOT, Enums.Size.SMALL, 0, false, true, false, false, 0, 0, false, false, null, null, null, null);

  @BeforeAll
  static void startFx() {
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    // Unlike the other test classes, this waits without a timeout.
    return t.get();
  }

  static SettingsDescriptor descriptor() {
    SettingsDescriptor d = new SettingsDescriptor();
    // Every descriptor's id is the key the Settings getters and setters use.
    d.addTab("TAB").add("",
        new BooleanDescriptor("flag", "L", false),
        new IntegerDescriptor("period", "L", 14, 1, 99, 1),
        new ColorDescriptor("color", "L", new ColorInfo(Color.RED, true), true),
        new FontDescriptor("font", "L", new Font(Font.DIALOG, Font.PLAIN, 12)),
        new LineDescriptor("line", "L", new LineInfo(Color.GRAY)),
        new PathDescriptor("path", "L", PATH, true, false, true),
        new ShadeDescriptor("shade", "L", "upper", "lower", Enums.ShadeType.BOTH, Color.BLUE, true, true),
        new TimeFrameDescriptor("session", "L", 34200000, 57600000, true, true),
        new BarSizeDesc("barSize", "L", new BarSizeInfo(BarSize.getBarSize(5), true), true),
        new StringOptionDescriptor("labelFont", "L", new FontInfo(new Font(Font.DIALOG, Font.BOLD, 12), Color.WHITE)));
    return d;
  }

  /** A descriptor's control shows its setting, an edit changes the setting, and a new control shows the edit. */
  @Test
  void descriptorControlsEditTheirSetting() throws Exception {
    SettingsDescriptor d = descriptor();
    Settings s = new Settings(d);
    fx(() -> {
      CheckBox flag = (CheckBox)d.getSetting("flag").createInputFX(s, false);
      flag.setSelected(true);
      Spinner<Integer> period = (Spinner<Integer>)d.getSetting("period").createInputFX(s, false);
      // Three steps up from the default of 14 gives the 17 checked below.
      period.increment(3);
      HBox colorRow = (HBox)d.getSetting("color").createInputFX(s, false);
      new Scene(colorRow);
      ((ColorPicker)colorRow.getChildren().get(0)).setValue(javafx.scene.paint.Color.BLUE);
      ((CheckBox)colorRow.getChildren().get(1)).setSelected(false);
      return null;
    });
    assertTrue(s.getBoolean("flag"));
    assertEquals(17, s.getInteger("period"));
    assertEquals(new ColorInfo(Color.BLUE, false), s.getColorInfo("color"));
    // New controls built from the same Settings must show the edits.
    assertTrue(fx(() -> ((CheckBox)d.getSetting("flag").createInputFX(s, false)).isSelected()));
    assertEquals(17, fx(() -> ((Spinner<Integer>)d.getSetting("period").createInputFX(s, false)).getValue()));
  }

  /** Saved and read back as the program keeps settings (JSON text, then a map), every info comes back equal. */
  @Test
  void savedSettingsReadBackEqual() {
    SettingsDescriptor d = descriptor();
    Settings s = new Settings(d);
    // A Settings holding only defaults writes nothing.
    assertTrue(s.toJson().isEmpty(), "defaults are not stored");
    s.set("flag", true);
    s.set("period", 21);
    s.setColor("color", new ColorInfo(new Color(10, 20, 30, 40), false));
    // The fractional size of 15.5 must survive the round trip.
    s.set("font", new Font(Font.SERIF, Font.ITALIC, 15).deriveFont(15.5f));
    s.set("line", new LineInfo(2.5, Color.GREEN, 2f, new float[] {4, 2}, false));
    // The tag holds a semicolon and a backslash, and is checked on its own after reading.
    s.setPath("path", new PathInfo(Color.RED, Color.ORANGE, null, null, Enums.ColorPolicy.UP_DOWN, 0.5, Enums.ShadeType.ABOVE, 2f, new float[] {3, 1},
        false, true, Enums.PointType.DIAMOND, Enums.Size.LARGE, 50, true, true, true, false, 0.25, 3, true, true, "a;b\\c", new Font(Font.MONOSPACED,
        Font.BOLD, 11), Color.WHITE, Color.BLACK));
    s.setShade("shade", new ShadeInfo(List.of(new String[] {"k1", "d1"}, new String[] {"k2", "d2"}), Color.CYAN, false));
    s.setTimeFrame("session", new TimeFrame(3600000, 7200000, false));
    s.set("barSize", new BarSizeInfo(BarSize.getBarSize(Enums.BarSizeType.RENKO, 4, 2), true));
    s.set("labelFont", new FontInfo(new Font(Font.SANS_SERIF, Font.PLAIN, 10), Color.YELLOW, Color.BLUE, false));

    Settings r = new Settings(d);
    // Goes through JSON text and then a map, as the program keeps settings.
    r.fromJson(new JSONObject(s.toJSONString()).toMap());
    for (String id : new String[] {"flag", "period", "color", "font", "line", "path", "shade", "session", "barSize", "labelFont"})
      assertEquals(s.get(id), r.get(id), id);
    assertEquals("a;b\\c", r.getPath("path").getTag());
    // The value must come back as a FontInfo, not merely equal to one.
    assertEquals(FontInfo.class, r.get("labelFont").getClass());
    assertEquals(s, r);
  }

  /** A date setting switched off (null) is read back switched off, not as its default. */
  @Test
  void switchedOffDateReadsBackOff() {
    SettingsDescriptor d = new SettingsDescriptor();
    d.addTab("TAB").add("", new DateTimeDescriptor("start", "L", 1000L));
    Settings s = new Settings(d);
    // The default is 1000, so reading null back shows that the switched-off state was kept.
    s.setLong("start", null);
    Settings r = new Settings(d);
    r.fromJson(new JSONObject(s.toJSONString()).toMap());
    assertNull(r.getLong("start"));
  }
}
