/*
 * Checks that a time and sales panel lists the trades recorded on a ticker newest first. It also
 * checks that a minimum trade size, set and enabled on the filter page of the preferences dialog,
 * hides the smaller trades. Setup, fx and await come from DomLadderTest, so the FX toolkit and
 * platform state are the ones it starts; this class adds only its own instrument with a 0.01 tick.
 * rows reads the panel's table on the FX thread and joins the trade volumes into one string that
 * the awaits compare.
 */
package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import bars.Tick2;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.ui.console.dock.TimeSalesDockable;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import controls.BaseDialog;


import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Time and sales as ActionDispatcher.openTimeSales opens it, and its preferences dialog. */
class TimeSalesTest {
  static MWInstrument instr;
  static LiveTicker ticker;

  @BeforeAll
  static void setUp() throws Exception {
    DomLadderTest.setUp();
    instr = new MWInstrument("CLZ5", InstrumentType.FUTURE, "NYMEX", "USD");
    instr.setMinTick(0.01);
    ticker = LiveTicker.get(instr);
  }

  static String rows(TimeSalesPanel ts) throws Exception {
    return DomLadderTest.fx(() -> {
      StringBuilder sb = new StringBuilder();
      // Volumes are appended as floats, so sizes read as 5.0, 1.0 and so on.
      for (Object o : ((TableView)ts.getCenter()).getItems()) sb.append(((Tick2)o).getVolumeAsFloat()).append(' ');
      return sb.toString().trim();
    });
  }

  @Test
  void ticksShowNewestFirstAndTheMinimumSizeFilterAppliesFromThePreferences() throws Exception {
    long now = System.currentTimeMillis();
    // Both trades are recorded before the panel exists, so the panel must show them from history:
    // 5, then 1, newest first.
    ticker.recordTick(new Tick2(now - 3000, 60.01f, 1));
    ticker.recordTick(new Tick2(now - 2000, 60.02f, 5));
    TimeSalesPanel ts = DomLadderTest.fx(() -> {
      TimeSalesPanel p = new TimeSalesPanel(instr);
      new TabbedStationPanel(new TimeSalesDockable(p)).show();
      return p;
    });
    // rows throws a checked exception, so a failure inside the condition counts as not ready yet
    // instead of escaping await.
    DomLadderTest.await(() -> { try { return rows(ts).equals("5.0 1.0"); } catch (Exception e) { return false; } });
    ticker.recordTick(new Tick2(now - 1000, 60.03f, 2));
    DomLadderTest.await(() -> { try { return rows(ts).equals("2.0 5.0 1.0"); } catch (Exception e) { return false; } });
    // The size column reads the newest trade's volume.
    assertEquals("2", DomLadderTest.fx(() -> {
      for (Object c : ((TableView)ts.getCenter()).getColumns())
        if ("volume".equals(((TableColumnInfo)((TableColumn)c).getUserData()).getProperty())) return String.valueOf(((TableColumn)c).getCellData(0));
      return null;
    }));

    // The filter page: a minimum trade size of 3, enabled, applied with OK.
    TsPreferencesDialog dlg = DomLadderTest.fx(() -> { TsPreferencesDialog d = new TsPreferencesDialog(ts); d.show(); return d; });
    DomLadderTest.fx(() -> {
      // The third tab is the filter page.
      Node filter = dlg.getTabs().get(2);
      ((Spinner)filter.lookup(".spinner")).getValueFactory().setValue(3.0);
      ((CheckBox)filter.lookup(".check-box")).setSelected(true);
      for (Node n : dlg.getScene().getRoot().lookupAll(".button"))
        if (n instanceof Button b && BaseDialog.getString("BTN_OK").equals(b.getText())) b.fire();
      return null;
    });
    // With a minimum of 3, the trades of 1 and 2 drop out and only 5 remains; OK also closes the
    // dialog.
    DomLadderTest.await(() -> { try { return rows(ts).equals("5.0"); } catch (Exception e) { return false; } });
    assertFalse(dlg.isShowing());
  }
}
