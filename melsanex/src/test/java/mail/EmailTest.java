package mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.prefs.EmailPage;
import app.prefs.PreferencesDialog;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertCondition;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.rithmic.RithmicService;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Fills and alerts mailed through a local SMTP server once the preferences set it up. */
class EmailTest {
  @RegisterExtension
  static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());
  static RithmicService service;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("email-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // As the start does, before the preferences are read.
    ChartTheme.init();
    BarTheme.init();
    AppConfig.loadConfig();
    service = (RithmicService)ServiceManager.getConnection(ServiceType.RITHMIC);
    Request req = new Request();
    req.setUsername("demo");
    req.setPassword("secret");
    req.setSystem("Development");
    req.setLocation("Chicago");
    assertTrue(service.connect(req, false));
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get(10, TimeUnit.SECONDS);
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  /** Sets e-mail up in the preferences as the user does: the SMTP server, the recipients, fills and alerts mailed. */
  static void setUp(String recipients) throws Exception {
    fx(() -> {
      PreferencesDialog dlg = new PreferencesDialog();
      EmailPage page = (EmailPage)dlg.getTabs().stream().filter(t -> t instanceof EmailPage).findFirst().get();
      ((ComboBox)page.lookup(".combo-box")).setValue(Enums.EmailMethod.SMTP);
      List<Node> fields = page.lookupAll(".text-field").stream().filter(n -> !(n.getParent() instanceof Spinner)).toList();
      ((TextField)fields.get(0)).setText("localhost");
      ((Spinner<Integer>)page.lookup(".spinner")).getValueFactory().setValue(smtp.getSmtp().getPort());
      ((TextField)fields.get(3)).setText("platform@localhost");
      ((TextField)fields.get(4)).setText(recipients);
      // The pages of the tabs not shown are outside the scene: each is looked into.
      for (Node n : dlg.getTabs().stream().flatMap(t -> ((Node)t).lookupAll(".check-box").stream()).toList())
        if (Arrays.asList(dlg.getString("LBL_ORDER_EMAIL_ON_FILLED"), dlg.getString("LBL_SEND_EMAIL")).contains(((CheckBox)n).getText()))
          ((CheckBox)n).setSelected(true);
      for (Node n : dlg.getScene().getRoot().lookupAll(".button")) if (((Button)n).isDefaultButton()) ((Button)n).fire();
      return null;
    });
  }

  /** A market order that the stand-in fills, and an alert on a price that crosses its target. */
  static void fillAndAlert(float price) throws Exception {
    MWInstrument instr = (MWInstrument)service.findInstruments("ES", null).get(0);
    LiveTicker ticker = LiveTicker.get(instr);
    service.subscribe(ticker, true);
    await(() -> ticker.getAskPrice() > 0 && AppServices.getAccount("DEMO-SIM") != null);
    MWOrder order = OrderDirectory.createMarketOrder(AppServices.getAccount("DEMO-SIM"), ticker, OrderAction.BUY, TIF.DAY, 1);
    AppServices.sendOrder(order, null);
    await(() -> order.getStatus() == OrderStatus.FILLED);

    LiveTicker gc = LiveTicker.get(MWInstrument.create(new MWInstrument("GC" + price, InstrumentType.FUTURE, "COMEX", "USD")));
    gc.update(TickType.LAST_PRICE, price - 10);
    Alert a = new Alert();
    a.setInstrument(gc.getInstrument());
    AlertCondition c = new AlertCondition();
    c.setTargetValue(price);
    a.setConditions(List.of(c));
    a.updateName();
    AlertDirectory.update(a);
    gc.update(TickType.LAST_PRICE, price + 1);
    assertTrue(a.isTriggered());
  }

  @Test
  void aFillAndAnAlertAreMailedToTheRecipientsNothingWithoutOne() throws Exception {
    setUp("");
    fillAndAlert(2000);
    Thread.sleep(1500);
    assertEquals(0, smtp.getReceivedMessages().length);

    setUp("trader@localhost");
    fillAndAlert(2100);
    assertTrue(smtp.waitForIncomingEmail(10_000, 2));
    MimeMessage[] mails = smtp.getReceivedMessages();
    assertEquals(2, mails.length);
    List<String> subjects = Arrays.stream(mails).map(m -> { try { return m.getSubject(); } catch (Exception e) { return ""; } }).sorted().toList();
    assertTrue(subjects.get(0).startsWith("Alert triggered: GC2100"), subjects.toString());
    assertTrue(subjects.get(1).startsWith("Order filled: ES"), subjects.toString());
    assertEquals("trader@localhost", mails[0].getAllRecipients()[0].toString());
  }
}
