/*
 * Builds a TradeReportPanel in its own window, sets its account and fires its Generate button,
 * with two trades already registered in TradeHistoryDirectory. It then registers two more and
 * checks that the report's trade count follows. The metrics and the count change some time after
 * the action that causes them. Both checks therefore poll for up to five seconds before asserting.
 */
package app.strategy.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.TradingService;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** The trade report panel as the console docks it: Generate fills the metrics from the trade history, and they follow new fills. */
class TradeReportPanelTest {

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  @Test
  void generateFillsTheMetricsOfTheAccountsTrades() throws Exception {
    // A fresh temporary home directory for this run, set before the toolkit starts or any data is
    // created.
    System.setProperty("melsanex.home", Files.createTempDirectory("report-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // The account is added to the COINBASE trading service; every trade below carries its id,
    // REPORT-1.
    Account account = new Account("REPORT-1");
    ((TradingService)ServiceManager.getConnection(ServiceType.COINBASE)).addAccount(account);
    MWInstrument inst = MWInstrument.create(new MWInstrument("RPZ6", InstrumentType.FUTURE, "CME", "USD"));
    inst.setMinTick(0.25);
    // Trades are stamped from one minute ago, one second apart.
    long t = System.currentTimeMillis() - 60000;
    // Buy 2 at 100, then sell 2 at 101: one round trip, hence one trade in the report.
    TradeHistoryDirectory.register(inst, "RP1", null, "REPORT-1", null, null, "RP1", t, "CME", OrderAction.BUY, 2, 100, 0, true, 0);
    TradeHistoryDirectory.register(inst, "RP2", null, "REPORT-1", null, null, "RP2", t + 1000, "CME", OrderAction.SELL, 2, 101, 0, false, 0);
    // The first combo box in the panel is the account choice, and Generate reports on the account
    // set there.
    TradeReportPanel panel = fx(() -> {
      TradeReportPanel p = new TradeReportPanel();
      Stage stage = new Stage();
      stage.setScene(new Scene(p, 900, 500));
      stage.show();
      // The first combo box is the account's.
      ((ComboBox)p.lookup(".combo-box")).setValue(account);
      return p;
    });
    fx(() -> {
      // Generate is found by the panel's own string for its label, not by fixed text.
      for (Node n : panel.lookupAll(".button"))
        if (n instanceof Button b && b.getText().equals(panel.getString("BTN_GENERATE_REPORT"))) b.fire();
      return null;
    });
    // The metrics tab is the one shown first.
    TableView metrics = fx(() -> (TableView)panel.lookup(".table-view"));
    // Up to 50 polls 100 ms apart, about five seconds; each read of the table's items runs on the
    // JavaFX thread.
    for (int i = 0; i < 50 && fx(() -> metrics.getItems().isEmpty()); i++) Thread.sleep(100);
    assertTrue(fx(() -> !metrics.getItems().isEmpty()));
    assertEquals(1, panel.getReport().getTotalTrades());
    // The report follows the next round trip.
    TradeHistoryDirectory.register(inst, "RP3", null, "REPORT-1", null, null, "RP3", t + 2000, "CME", OrderAction.SELL, 1, 102, 0, true, 0);
    // Sell 1 at 102, then buy 1 at 101: a second round trip, so the count reaches two without
    // pressing Generate again.
    TradeHistoryDirectory.register(inst, "RP4", null, "REPORT-1", null, null, "RP4", t + 3000, "CME", OrderAction.BUY, 1, 101, 0, false, 0);
    // getReport is read from the test thread while polling for the update.
    for (int i = 0; i < 50 && panel.getReport().getTotalTrades() != 2; i++) Thread.sleep(100);
    assertEquals(2, panel.getReport().getTotalTrades());
  }
}
