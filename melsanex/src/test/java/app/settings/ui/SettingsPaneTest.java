/*
 * Builds the settings form, SettingsPane, on the JavaFX thread from a Settings object, works its
 * controls as a user would, and checks what lands in the settings. Each test looks its rows up in
 * the pane's controls map by setting id and casts them to the row class its descriptor produces.
 * It changes them inside fx, so the change and the form's follow-up work both finish before the
 * asserts run. The order settings test checks how one click choice narrows the other click boxes
 * and enables or disables the modifier row. The other tests cover hidden rows and the indicator,
 * bar, file, moving-average, enum and time frame rows.
 */
package app.settings.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.common.LabeledValue;
import com.melsanex.platform.common.Enums.MouseClick;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.FileInfo;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.BarDescriptor;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.FileDesc;
import com.melsanex.platform.sdk.common.desc.IndicatorDescriptor;
import com.melsanex.platform.sdk.common.desc.IntegerDescriptor;
import com.melsanex.platform.sdk.common.desc.MAMethodDesc;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.sdk.common.desc.TimeFrameDescriptor;
import com.melsanex.platform.sdk.common.desc.ValueDependency;

import app.settings.types.EnumDescriptor;

import controls.BaseDialog;
import controls.ColorPickerButton;

import java.awt.Color;
import java.io.File;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.TimePicker;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ordersettings.OrderSettings;

/** The settings form built from a descriptor, its rows and the dependencies between them. */
class SettingsPaneTest {
  @BeforeAll
  static void startFx() {
    // Platform.startup throws IllegalStateException when the toolkit is already running, as when
    // another test class in the same JVM started it, so that case is ignored.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
  }

  /**
   * Runs the call on the JavaFX thread and blocks the test thread until it returns; an exception
   * from the call comes back wrapped by FutureTask.get.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    T v = t.get();
    // Tasks posted with runLater run in the order posted, so waiting on this empty task also waits
    // for anything the call posted, such as the form's deferred updates.
    FutureTask<T> after = new FutureTask<>(() -> null); // lets the form's deferred updates run
    Platform.runLater(after);
    after.get();
    return v;
  }

  /**
   * The rows exist in the controls map only after buildTabs; the throwaway Scene gives the pane a
   * scene, so applyCss can lay out the tab pane.
   */
  static SettingsPane form(Settings s) throws Exception {
    return fx(() -> {
      SettingsPane p = new SettingsPane(s);
      p.buildTabs();
      new Scene(p);
      p.applyCss(); // as when shown: the tab pane's skin places the tabs' forms
      return p;
    });
  }

  static ComboBox<LabeledValue> combo(SettingsPane p, String id) {
    return ((EnumSettingRow)p.controls.get(id)).getCombo();
  }

  /**
   * findFirst().get() throws if the box no longer offers that click, which fails the test.
   */
  static void select(SettingsPane p, String id, MouseClick c) throws Exception {
    fx(() -> {
      ComboBox<LabeledValue> box = combo(p, id);
      box.setValue(box.getItems().stream().filter(i -> i.getValue() == c).findFirst().get());
      return null;
    });
  }

  /**
   * Reads the combo's items from the test thread, after select has waited for the form to settle.
   */
  static boolean offers(SettingsPane p, String id, MouseClick c) {
    return combo(p, id).getItems().stream().anyMatch(i -> i.getValue() == c);
  }

  /** The order settings form: a choice writes the setting, the other click boxes drop it, and the modifiers follow the clicks. */
  @Test
  void orderSettingsFormEditsAndFollowsItsDependencies() throws Exception {
    OrderSettings s = new OrderSettings();
    SettingsPane p = form(s);
    select(p, "submitOrder", MouseClick.RIGHT_CLICK);
    assertEquals(MouseClick.RIGHT_CLICK, s.getSubmitOrderClick());
    // Once submitOrder takes RIGHT_CLICK, createOrder's box drops that click but still offers the
    // other clicks and NONE.
    assertFalse(offers(p, "createOrder", MouseClick.RIGHT_CLICK));
    assertTrue(offers(p, "createOrder", MouseClick.DOUBLE_CLICK));
    assertTrue(offers(p, "createOrder", MouseClick.NONE));
    // The modifier row paShift stays enabled while some click places an order.
    assertFalse(((Node)p.controls.get("paShift")).isDisable());

    select(p, "submitOrder", MouseClick.NONE);
    assertTrue(((Node)p.controls.get("paShift")).isDisable(), "no click places an order");
    select(p, "createOrder", MouseClick.SINGLE_CLICK);
    assertFalse(((Node)p.controls.get("paShift")).isDisable(), "the second source enables them again");
  }

  /** A dependency that hides its rows leaves them off the form until its condition is met. */
  @Test
  void hidingDependencyPlacesRowsOnlyWhileMet() throws Exception {
    SettingsDescriptor d = new SettingsDescriptor();
    d.addTab("TAB").add("", new BooleanDescriptor("smooth", "L", false), new IntegerDescriptor("period", "L", 3, 1, 50, 1));
    // The period row depends on smooth being true; setHideControl makes the row hidden, not just
    // disabled, while the condition fails.
    ValueDependency dep = new ValueDependency(List.of("smooth"), List.of("period"), List.of(true));
    dep.setHideControl(true);
    d.addDependency(dep);
    Settings s = new Settings(d);
    SettingsPane p = form(s);
    // smooth starts false, so the hidden period row is not in the controls map at all.
    assertFalse(p.controls.containsKey("period"));
    fx(() -> { ((CheckBox)p.controls.get("smooth")).setSelected(true); return null; });
    // A parent shows that the period row was placed on the form once the box was ticked.
    assertNotNull(((Node)p.controls.get("period")).getParent());
    assertTrue(((CheckBox)p.controls.get("smooth")).isSelected());
  }

  /** The indicator row's quick edits and the bar dialog's OK write the study's settings. */
  @Test
  void indicatorRowAndBarDialogWriteTheirSettings() throws Exception {
    SettingsDescriptor d = new SettingsDescriptor();
    // White and black are the indicator's starting colors; only the label color and the show-line
    // box are changed below.
    IndicatorInfo ind = new IndicatorInfo("ma", Color.WHITE, Color.BLACK, null, false, null, false, true, null, 1f, null, true, false, null, null, null, true);
    d.addTab("TAB").add("", new IndicatorDescriptor("ind", "L", ind, true), new BarDescriptor("bars", "L", new BarInfo(Color.GREEN, 0, true), true));
    Settings s = new Settings(d);
    SettingsPane p = form(s);
    fx(() -> {
      // The row's first child is its color editor and its third the show-line check box; the
      // asserts read these back as getLabelColor and isShowLine.
      IndicatorSettingRow row = (IndicatorSettingRow)p.controls.get("ind");
      ((controls.ColorEditor)row.getChildren().get(0)).setColor(Color.RED);
      ((CheckBox)row.getChildren().get(2)).setSelected(false);

      // The dialog edits through a ConnectionListener on the bar descriptor and the same Settings,
      // so its OK writes into s.
      BarPropertiesDialog dlg = new BarPropertiesDialog(new ConnectionListener((BarDescriptor)d.getSetting("bars"), s));
      GridPane grid = (GridPane)dlg.getContent();
      ((ColorPickerButton)grid.getChildren().get(1)).setColor(Color.ORANGE);
      // okButton is a private field declared by BaseDialog, so it is fetched by reflection from
      // that class and not from the dialog's own class.
      java.lang.reflect.Field ok = BaseDialog.class.getDeclaredField("okButton");
      ok.setAccessible(true);
      ((Button)ok.get(dlg)).fire();
      return null;
    });
    assertEquals(Color.RED, s.getIndicator("ind").getLabelColor());
    assertFalse(s.getIndicator("ind").isShowLine());
    // The stored BarInfo equals the starting one except for the orange picked in the grid's second
    // child.
    assertEquals(new BarInfo(Color.ORANGE, 0, true), s.getBars("bars"));
  }

  /** An enum whose constant has its own body, as a study may declare. */
  enum Side {
    /**
     * A constant with a body is an instance of an anonymous subclass of Side, so BUY.getClass() is
     * not Side itself and lists no enum constants of its own.
     */
    BUY { @Override public String toString() { return "Buy"; } },
    SELL
  }

  /** An enum setting whose default constant has a body offers every constant of its enum. */
  @Test
  void enumWithConstantBodyOffersItsConstants() throws Exception {
    SettingsDescriptor d = new SettingsDescriptor();
    d.addTab("TAB").add("", new EnumDescriptor("side", "L", Side.BUY));
    SettingsPane p = form(new Settings(d));
    // The items follow declaration order, BUY then SELL.
    assertEquals(List.of(Side.BUY, Side.SELL), combo(p, "side").getItems().stream().map(LabeledValue::getValue).toList());
  }

  /** Ticking only the enabled box of a file row writes the setting. */
  @Test
  void fileRowEnabledBoxWritesTheSetting() throws Exception {
    SettingsDescriptor d = new SettingsDescriptor();
    // Only the path travels into FileInfo; the file is never opened.
    File file = new File("trades.csv");
    d.addTab("TAB").add("", new FileDesc("file", "L", new FileInfo(file, false), null, new ArrayList<>(), true));
    Settings s = new Settings(d);
    SettingsPane p = form(s);
    // The enabled box is the row's fourth child and the only control changed.
    fx(() -> { ((CheckBox)((FileSettingRow)p.controls.get("file")).getChildren().get(3)).setSelected(true); return null; });
    // The stored FileInfo keeps the same file, with its flag turned on.
    assertEquals(new FileInfo(file, true), s.get("file"));
  }

  /** With the default label color kept, OK in the indicator dialog stores no label color. */
  @Test
  void indicatorDialogKeepsTheDefaultLabelColor() throws Exception {
    ChartTheme.init(); // as the start does
    IndicatorInfo ind = new IndicatorInfo("ma", null, null, null, false, null, false, true, null, 1f, null, true, false, null, null, null, true);
    IndicatorInfo result = fx(() -> {
      IndicatorPropertiesDialog dlg = new IndicatorPropertiesDialog(ind, "MA");
      java.lang.reflect.Field ok = BaseDialog.class.getDeclaredField("okButton");
      ok.setAccessible(true);
      ((Button)ok.get(dlg)).fire();
      return dlg.getIndicator();
    });
    // The indicator came in with no label color, so OK with the default kept must leave it null
    // rather than storing a concrete color.
    assertNull(result.getLabelColor());
  }

  /** A moving-average row with no stored method shows SMA. */
  @Test
  void maMethodRowWithoutStoredMethodShowsSma() throws Exception {
    SettingsDescriptor d = new SettingsDescriptor();
    // No method is stored; the row's combo is its first child.
    d.addTab("TAB").add("", new MAMethodDesc("method", "L", null, true));
    SettingsPane p = form(new Settings(d));
    assertEquals(com.melsanex.platform.sdk.common.Enums.MAMethod.SMA, ((ComboBox<?>)((MAMethodPane)p.controls.get("method")).getChildren().get(0)).getValue());
  }

  /** A time changed in a time frame row is written to the setting. */
  @Test
  void timeFrameRowWritesTheChangedTime() throws Exception {
    SettingsDescriptor d = new SettingsDescriptor();
    d.addTab("TAB").add("", new TimeFrameDescriptor("session", "L", 34200000, 57600000, true, true));
    Settings s = new Settings(d);
    SettingsPane p = form(s);
    // The TimePicker is the editor's second child, and the assert below reads its change back as
    // the start time.
    fx(() -> { ((TimePicker)((TimeFrameEditor)p.controls.get("session")).getChildren().get(1)).valueProperty().set(LocalTime.of(10, 0)); return null; });
    // 36000000 is ten hours in milliseconds: 10:00 written back as milliseconds into the day.
    assertEquals(36000000, s.getTimeFrame("session").getStartTime());
  }
}
