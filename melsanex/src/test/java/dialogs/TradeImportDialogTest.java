package dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import controls.BaseDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/** Importing trades from a file: lines that are no trade count as skipped. */
class TradeImportDialogTest {

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  @Test
  void linesThatAreNoTradeAreSkipped() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("import-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    Path file = Files.createTempFile("trades", ".csv");
    Files.writeString(file, "not,a,trade\n###\n");
    String status = fx(() -> {
      TradeImportDialog d = new TradeImportDialog(null);
      ((TextField)d.getScene().getRoot().lookup(".text-field")).setText(file.toString());
      for (Node n : d.getScene().getRoot().lookupAll(".button"))
        if (n instanceof Button b && b.getText().equals(BaseDialog.getString("BTN_IMPORT"))) b.fire();
      for (Node n : d.getScene().getRoot().lookupAll(".label"))
        if (n instanceof Label l && l.getText().startsWith("Imported")) return l.getText();
      return null;
    });
    assertEquals(BaseDialog.getString("MSG_TRADES_IMPORTED", 0, 2), status);
  }
}
