/*
 * Drives LoginDialog on the FX thread for two services, one saving its password and one not. It
 * then reads the saved connections file from the workspace. Next it disconnects, runs
 * AppServices.connect on its own thread, and answers the password prompt that connect raises for
 * the service whose password was not saved. The login helpers find controls by style class and the
 * Connect button by its localized text.
 */
package com.melsanex.platform.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Workspace;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The login dialog keeps each service's login in the workspace, the password only when asked to; File > Connect asks for one not kept. */
class LoginDialogTest {

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("login-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // Keeps the toolkit running after the last window closes, so later dialogs can still be shown
    // and fx calls still run.
    Platform.setImplicitExit(false);
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get(10, TimeUnit.SECONDS);
  }

  /** The dialog's user name and password fields. */
  static List<TextField> fields(LoginDialog dlg) {
    // Both fields match the text-field style class; the user name comes first and the password
    // second.
    return dlg.getScene().getRoot().lookupAll(".text-field").stream().map(n -> (TextField)n).toList();
  }

  /** Logs in through the dialog as the user does: types the details, ticks Save Password or not, presses Connect. */
  static void login(ServiceType type, String user, String password, boolean save) throws Exception {
    // The dialog is built, filled and submitted in one FX call, and the test thread then waits for
    // it to close.
    LoginDialog dlg = fx(() -> {
      LoginDialog d = new LoginDialog(null, ServiceManager.getConnection(type), false);
      d.show();
      fields(d).get(0).setText(user);
      fields(d).get(1).setText(password);
      ((CheckBox)d.getScene().getRoot().lookup(".check-box")).setSelected(save);
      for (Node n : d.getScene().getRoot().lookupAll(".text, .label"))
        assertFalse((n instanceof Text ? ((Text)n).getText() : ((Labeled)n).getText()).matches(".*(MSG|LBL|TITLE|BTN)_.*"), "a text key is shown");
      d.getScene().getRoot().lookupAll(".button").stream().map(b -> (Button)b).filter(b -> b.getText().equals(d.getString("BTN_CONNECT"))).findFirst().get().fire();
      return d;
    });
    // Polls for up to 100 × 100 ms for the dialog to close.
    for (int i = 0; i < 100 && dlg.isShowing(); i++) Thread.sleep(100);
    assertTrue(dlg.isLoggedIn());
  }

  @Test
  void loginsAreKeptThePasswordOnlyWhenSavedAndFileConnectAsksForIt() throws Exception {
    login(ServiceType.RITHMIC, "demo", "secret", true);
    login(ServiceType.MES_CAPITAL, "trader", "other", false);
    JSONObject saved = new JSONObject(CommonUtil.readFile(Workspace.findFile("connections")));
    assertTrue(saved.getJSONObject("RITHMIC").getString("password").startsWith("enc:"), "kept encrypted");
    assertFalse(saved.getJSONObject("MES_CAPITAL").has("password"));

    // Disconnect, then File > Connect: a saved login the engine now refuses does not stop the next
    // service, whose password was not saved and is asked for; the refusal is thrown last, for the console to show.
    ServiceManager.disconnect();
    // The RITHMIC password is replaced by an encrypted blank, so its saved login now fails.
    ServiceManager.getConnection(ServiceType.RITHMIC).getConnectionInfo().setPassword(CommonUtil.encrypt(" "));
    // connect runs off both the test thread and the FX thread because it waits for an answer in a
    // dialog; the FutureTask keeps whatever it throws.
    FutureTask<Void> connect = new FutureTask<>(() -> AppServices.connect(c -> {}), null);
    new Thread(connect).start();
    // Looks for a showing LoginDialog on the FX thread, where the window list is read.
    Callable<LoginDialog> asked = () -> fx(() -> (LoginDialog)Window.getWindows().stream().filter(w -> w instanceof LoginDialog && w.isShowing()).findFirst().orElse(null));
    for (int i = 0; i < 100 && asked.call() == null; i++) Thread.sleep(100);
    LoginDialog dlg = asked.call();
    fx(() -> {
      // The MES_CAPITAL dialog comes filled with its saved user name and an empty password.
      assertEquals(List.of("trader", ""), fields(dlg).stream().map(TextField::getText).toList());
      fields(dlg).get(1).setText("other");
      dlg.getScene().getRoot().lookupAll(".button").stream().map(b -> (Button)b).filter(b -> b.getText().equals(dlg.getString("BTN_CONNECT"))).findFirst().get().fire();
      return null;
    });
    // connect ends by throwing the RITHMIC refusal, wrapped in an ExecutionException, only after
    // MES_CAPITAL has connected.
    ExecutionException refused = assertThrows(ExecutionException.class, () -> connect.get(20, TimeUnit.SECONDS));
    assertTrue(refused.getCause().getMessage().contains("required"));
    assertTrue(ServiceManager.getConnection(ServiceType.MES_CAPITAL).isConnected());
  }
}
