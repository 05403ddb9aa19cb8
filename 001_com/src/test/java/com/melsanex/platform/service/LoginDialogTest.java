package com.melsanex.platform.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.srvc.ServiceConnection;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The login dialog keeps each service's login in the workspace, the password only when asked to. */
class LoginDialogTest {

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("login-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    Platform.setImplicitExit(false);
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get(10, TimeUnit.SECONDS);
  }

  /** The dialog's user name and password fields. */
  static List<TextField> fields(LoginDialog dlg) {
    return dlg.getScene().getRoot().lookupAll(".text-field").stream().map(n -> (TextField)n).toList();
  }

  /** Logs in through the dialog as the user does: types the details, ticks Save Password or not, presses Connect. */
  static void login(ServiceType type, String user, String password, boolean save) throws Exception {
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
    for (int i = 0; i < 100 && dlg.isShowing(); i++) Thread.sleep(100);
    assertTrue(dlg.isLoggedIn());
  }

  @Test
  void loginsAreKeptForTheNextStartThePasswordOnlyWhenSaved() throws Exception {
    login(ServiceType.RITHMIC, "demo", "secret", true);
    login(ServiceType.MES_CAPITAL, "trader", "other", false);
    JSONObject saved = new JSONObject(CommonUtil.readFile(Workspace.findFile("connections")));
    assertTrue(saved.getJSONObject("RITHMIC").getString("password").startsWith("enc:"), "kept encrypted");
    assertFalse(saved.getJSONObject("MES_CAPITAL").has("password"));

    // The next start creates the connections again, from the workspace.
    java.lang.reflect.Field entries = ServiceManager.class.getDeclaredField("entries");
    entries.setAccessible(true);
    ((List<?>)entries.get(null)).clear();
    fx(() -> {
      for (ServiceType type : List.of(ServiceType.RITHMIC, ServiceType.MES_CAPITAL)) {
        ServiceConnection conn = ServiceManager.getConnection(type);
        List<TextField> f = fields(new LoginDialog(null, conn, false));
        assertEquals(type == ServiceType.RITHMIC ? List.of("demo", "secret") : List.of("trader", ""), List.of(f.get(0).getText(), f.get(1).getText()));
      }
      return null;
    });
  }
}
