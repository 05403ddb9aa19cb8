/*
 * Opens DomPreferencesDialog for a DOMPanel built without a window. It checks that the price
 * column tab shows the stored time in minutes or seconds, that OK writes the edits from the price
 * column and order tabs into the panel's DOMSettings, and that a reopened dialog keeps the chosen
 * unit. It has its own setup and fx helper, so it needs nothing from the other classes.
 */
package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.MWInstrument;

import controls.BaseDialog;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cv.SettingsTab;

/** The DOM preferences' price column and order tabs as a DOM opens them, applied by OK. */
class DomSettingsTabsTest {
  @BeforeAll
  static void setUp() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("dom-settings-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  /**
   * Picks a settings tab by its class.
   */
  static SettingsTab tab(DomPreferencesDialog dlg, Class<?> type) {
    return dlg.getTabs().stream().filter(type::isInstance).findFirst().get();
  }

  /**
   * okButton is a private field of BaseDialog. It is read by reflection so OK can be fired without
   * matching a label.
   */
  static void ok(DomPreferencesDialog dlg) throws Exception {
    java.lang.reflect.Field f = BaseDialog.class.getDeclaredField("okButton");
    f.setAccessible(true);
    ((Button)f.get(dlg)).fire();
  }

  @Test
  void priceColumnAndOrderTabsApplyTheirEdits() throws Exception {
    DOMPanel dom = fx(() -> new DOMPanel(new MWInstrument("NQZ5", InstrumentType.FUTURE, "CME", "USD", ServiceType.COINBASE)));
    DOMSettings ds = dom.getDomSettings();
    // The default of 300000 ms is 5 minutes.
    assertEquals(300000, ds.getOrMillis());
    fx(() -> {
      DomPreferencesDialog dlg = new DomPreferencesDialog(dom);
      SettingsTab price = tab(dlg, PriceColumnSettings.class);
      Spinner<Integer> range = (Spinner<Integer>)price.lookup(".spinner");
      assertEquals(5, range.getValue(), "300000 ms shows as 5 minutes");
      // 90 with the second unit chosen saves as 90000 ms, so that unit is seconds.
      range.getValueFactory().setValue(90);
      // The unit combo box is the second child of the spinner's parent.
      Node unit = range.getParent().getChildrenUnmodifiable().get(1);
      ComboBox<String> units = (ComboBox<String>)unit;
      units.setValue(units.getItems().get(1));

      SettingsTab order = tab(dlg, OrderTabSettings.class);
      String label = BaseDialog.getString("LBL_ORDER_TICKET");
      // The order ticket check box is found by its localized label.
      order.lookupAll(".check-box").stream().map(n -> (CheckBox)n).filter(c -> label.equals(c.getText())).findFirst().get().setSelected(true);
      ok(dlg);
      return null;
    });
    assertEquals(90000, ds.getOrMillis());
    assertEquals(Boolean.TRUE, ds.get("orderTicket"));
    fx(() -> {
      Spinner<Integer> range = (Spinner<Integer>)tab(new DomPreferencesDialog(dom), PriceColumnSettings.class).lookup(".spinner");
      // 90000 ms reopens as 90 seconds rather than 1.5 minutes.
      assertEquals(90, range.getValue(), "a time of seconds reopens in seconds");
      return null;
    });
  }
}
