/*
 * Exercises alerts from saving to firing. Each test builds a future ticker with a last price,
 * attaches an alert with one target condition, saves it through AlertDirectory.update, and then
 * pushes prices through LiveTicker.update. It then checks that the alert leaves the directory, is
 * marked triggered and leaves one AlertHistory entry. A shared listener writes every notification
 * as a string into told, so tests can compare both the order and the content of the callbacks.
 * JavaFX is started once for the dialog and table tests, which build and drive their controls on
 * the FX thread through fx.
 */
package com.melsanex.platform.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.service.TickType;

import dialogs.AlertDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import listeners.AlertListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Alerts: firing when the price crosses the target, and the dialog that edits one. */
class AlertsTest {
  /**
   * Notifications in the order they arrive. Only those after a test calls addListener land here,
   * so each test chooses which of its steps are recorded.
   */
  final List<String> told = new ArrayList<>();
  final AlertListener listener = new AlertListener() {
    @Override public void alertAdded(Alert a) { told.add("added " + a.getName()); }
    @Override public void alertRemoved(Alert a) { told.add("removed"); }
    @Override public void alertChanged(Alert a) { told.add("changed " + a.getName()); }
    @Override public void alertTriggered(Alert a, AlertHistory h) { told.add("triggered " + h.getValue()); }
    @Override public void historyChanged() {}
    @Override public void historyRemoved(AlertHistory h) {}
  };

  @BeforeAll
  static void start() throws Exception {
    // Points the program's home at a fresh temporary directory for this run.
    System.setProperty("melsanex.home", Files.createTempDirectory("alert-home").toString());
    // Platform.startup throws IllegalStateException when the toolkit is already running, for
    // instance when another test class in the same JVM started it; that case is ignored.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
  }

  @AfterEach
  void stopListening() {
    // AlertDirectory is reached through static calls and outlives each test, so without this a
    // listener from an earlier test would keep receiving later notifications.
    AlertDirectory.removeListener(listener);
  }

  /**
   * The last price is set before any alert exists, so an alert saved afterwards sees it as the
   * current price.
   */
  static LiveTicker ticker(String symbol, float last) {
    LiveTicker t = LiveTicker.get(MWInstrument.create(new MWInstrument(symbol, InstrumentType.FUTURE, "CME", "USD")));
    t.update(TickType.LAST_PRICE, last);
    return t;
  }

  /**
   * updateName runs after the condition is set, so the name reflects the target; the dialog test
   * relies on this when it checks the name prefix.
   */
  static Alert alert(LiveTicker t, double target) {
    Alert a = new Alert();
    a.setInstrument(t.getInstrument());
    AlertCondition c = new AlertCondition();
    c.setTargetValue(target);
    a.setConditions(List.of(c));
    a.updateName();
    return a;
  }

  @Test
  void anAlertFiresWhenThePriceCrossesItsTarget() {
    // Starts at 4490, below the 4500 target. The move to 4495 stays below, while 4502 crosses the
    // target and fires with value 4502.
    LiveTicker es = ticker("ES", 4490f);
    Alert a = alert(es, 4500);
    AlertDirectory.addListener(listener);
    AlertDirectory.update(a);
    // The history is shared across tests and may already hold entries, so the new entry is read at
    // this index.
    int history = AlertDirectory.getHistory().size();
    es.update(TickType.LAST_PRICE, 4495f);
    assertTrue(AlertDirectory.getAll().contains(a));
    es.update(TickType.LAST_PRICE, 4502f);
    assertFalse(AlertDirectory.getAll().contains(a));
    assertTrue(a.isTriggered());
    AlertHistory h = AlertDirectory.getHistory().get(history);
    assertEquals(4502.0, h.getValue());
    assertEquals(4500.0, h.getTarget());
    // The exact list shows that a firing alert leaves getAll without a "removed" notification.
    assertEquals(List.of("added " + a.getName(), "triggered 4502.0"), told);
    // Falling back to 4490 crosses the target again, yet the history grows by only one entry.
    es.update(TickType.LAST_PRICE, 4490f);
    assertEquals(history + 1, AlertDirectory.getHistory().size(), "a fired alert fires once");
  }

  @Test
  void theSideIsTakenFromThePriceWhenTheAlertIsSaved() {
    // Above the target it waits for the price to fall to it; the first price reaching the target
    // from above fires it.
    LiveTicker nq = ticker("NQ", 15100f);
    // 15100 is above the 15000 target, so the alert waits for a fall. 15050 does not fire it;
    // 15000, equal to the target, does.
    Alert down = alert(nq, 15000);
    AlertDirectory.update(down);
    nq.update(TickType.LAST_PRICE, 15050f);
    assertFalse(down.isTriggered());
    nq.update(TickType.LAST_PRICE, 15000f);
    assertTrue(down.isTriggered());
    // Without a price yet the first price only sets the side.
    LiveTicker cl = LiveTicker.get(MWInstrument.create(new MWInstrument("CL", InstrumentType.FUTURE, "NYMEX", "USD")));
    // CL has no price yet. The first price, 81, puts the side above 80, and 79.5 then crosses the
    // target.
    Alert fresh = alert(cl, 80);
    AlertDirectory.update(fresh);
    cl.update(TickType.LAST_PRICE, 81f);
    assertFalse(fresh.isTriggered());
    cl.update(TickType.LAST_PRICE, 79.5f);
    assertTrue(fresh.isTriggered());
  }

  /**
   * Runs the callable on the FX thread and waits at most 10 seconds. A failure inside comes back
   * as an ExecutionException, and a timeout as a TimeoutException, either of which fails the test.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get(10, TimeUnit.SECONDS);
  }

  @Test
  void theDialogWritesTheEditedTargetAndTellsTheListeners() throws Exception {
    LiveTicker gc = ticker("GC", 1990f);
    Alert a = alert(gc, 2000);
    AlertDirectory.update(a);
    // The listener is added after the save, so told holds only what the dialog causes.
    AlertDirectory.addListener(listener);
    fx(() -> {
      // The dialog is built and driven inside fx because JavaFX controls must be touched on the FX
      // thread.
      AlertDialog dlg = new AlertDialog(a, false, false);
      Node root = dlg.getScene().getRoot();
      ((TextField)root.lookup(".text-field")).setText("1980.5");
      // Firing the default button is what applies the typed target.
      for (Node n : root.lookupAll(".button")) if (((Button)n).isDefaultButton()) ((Button)n).fire();
      return null;
    });
    assertEquals(1980.5, a.computeTargetValue());
    assertEquals(List.of("changed " + a.getName()), told);
    assertTrue(a.getName().startsWith("GC <= 1980"), a.getName());
    // The last price was 1990, above the target, so 1980, at or below 1980.5, fires.
    gc.update(TickType.LAST_PRICE, 1980f);
    assertTrue(a.isTriggered());
  }

  @Test
  void theCancelButtonOfTheAlertsTableCancelsTheRowsAlert() throws Exception {
    Alert a = alert(ticker("YM", 39000f), 39500);
    AlertDirectory.update(a);
    Button cancel = fx(() -> {
      // The table as the alerts panel builds it from its columns.
      javafx.scene.control.TableView<Alert> table = new javafx.scene.control.TableView<>(javafx.collections.FXCollections.observableArrayList(a));
      new TableConfig(Columns.Alert.ALL).configure(table);
      // The stage is shown and the table laid out so that the cell buttons exist before they are
      // looked up.
      javafx.stage.Stage stage = new javafx.stage.Stage();
      stage.setScene(new javafx.scene.Scene(table, 700, 200));
      stage.show();
      table.layout();
      return (Button)table.lookupAll(".button").stream().filter(b -> ((Button)b).getText().equals("C")).findFirst().get();
    });
    fx(() -> { cancel.fire(); return null; });
    // Cancelling may finish after fire returns, so this polls for up to 50 × 100 ms.
    for (int i = 0; i < 50 && AlertDirectory.getAll().contains(a); i++) Thread.sleep(100);
    assertFalse(AlertDirectory.getAll().contains(a));
  }
}
