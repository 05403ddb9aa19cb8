/*
 * Checks order presets and exit strategies on their way through the preset dialogs, the DOM and
 * order book windows, and the saved configuration. It reuses DomLadderTest's instrument, ticker
 * and FX helpers. Setup also loads the workspace and the configuration, so saving and reloading
 * work against the workspace's files. Tests that touch presets call OrderPresetStore.load(null)
 * first, so one test's preset does not carry into the next.
 */
package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.ExitStep;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OrderPreset;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.databean.cell.TextRenderer;
import com.melsanex.platform.service.MarketDepth;

import app.ui.totals.DomTotalsPane;

import controls.BaseDialog;

import dock.ExitStrategyPanel;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Spinner;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import presets.OrderPresetStore;

/** Order presets and exit strategies as the DOM uses them and the configuration keeps them. */
class DomPresetsTest {
  static MWInstrument instr;

  @BeforeAll
  static void setUp() throws Exception {
    DomLadderTest.setUp();
    // The workspace is loaded before the configuration is read from it.
    Workspace.load();
    AppConfig.loadConfig();
    instr = DomLadderTest.instr;
  }

  /** The Update or OK button of the window's buttons. */
  static Button button(Window w, String key) {
    // Throws instead of returning null, so a missing button fails with its key in the message.
    for (Node n : w.getScene().getRoot().lookupAll(".button"))
      if (n instanceof Button b && BaseDialog.getString(key).equals(b.getText())) return b;
    throw new AssertionError("no " + key);
  }

  /** Types the text in the preset dialog's quantity and presses Update. */
  static void update(OrderPresetsDialog2 dlg, String quantity) {
    // The first spinner of the dialog is taken as its quantity.
    Spinner qty = (Spinner)dlg.getScene().getRoot().lookupAll(".spinner").iterator().next();
    // Sets the editor's text rather than the spinner's value, so typed input, even an empty
    // string, reaches the dialog as the user would enter it.
    qty.getEditor().setText(quantity);
    button(dlg, "BTN_UPDATE").fire();
  }

  @Test
  void anEmptiedQuantityIsRefusedAndAnUpdatedPresetGivesTheDomAndBookTheirQuantity() throws Exception {
    OrderPresetStore.load(null);
    OrderPresetsDialog2 dlg = DomLadderTest.fx(() -> { OrderPresetsDialog2 d = new OrderPresetsDialog2(instr); d.show(); return d; });
    // The refusal waits for the user, so the button is pressed on its own turn of the FX thread.
    Platform.runLater(() -> update(dlg, ""));
    // A one-element array lets the polling lambda hand back the window it found.
    Window[] alert = new Window[1];
    DomLadderTest.await(() -> {
      try {
        // The alert is recognized as a showing window whose root is a DialogPane.
        alert[0] = DomLadderTest.fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane).findFirst().orElse(null));
        return alert[0] != null;
      }
      catch (Exception e) { return false; }
    });
    // Fires every button of the alert, which dismisses it whatever buttons it has.
    DomLadderTest.fx(() -> { ((DialogPane)alert[0].getScene().getRoot()).lookupAll(".button").forEach(b -> ((Button)b).fire()); return null; });
    // The refused update saved no preset and left the dialog open.
    assertNull(OrderPresetStore.find(instr));
    assertTrue(DomLadderTest.fx(dlg::isShowing));

    // fx is fine here: a valid quantity brings up no alert that would block.
    DomLadderTest.fx(() -> { update(dlg, "3"); return null; });
    assertEquals(3f, OrderPresetStore.find(instr).getQuantity());
    DomWindow w = DomLadderTest.fx(() -> { DomWindow d = new DomWindow(instr); d.show(); return d; });
    // Windows opened after the update take the quantity of 3.
    assertEquals(3f, w.getDomPanel().getQuantity());
    OrderBookWindow b = DomLadderTest.fx(() -> { OrderBookWindow o = new OrderBookWindow(instr); o.show(); return o; });
    assertEquals(3f, b.getOrderBook().getQuantity());
    DomLadderTest.fx(() -> { w.destroy(); b.destroy(); return null; });
  }

  @Test
  void theGeneralPresetOpenedFromTheDomMenuGivesADomWithoutPresetsItsQuantity() throws Exception {
    OrderPresetStore.load(null);
    DomWindow w = DomLadderTest.fx(() -> { DomWindow d = new DomWindow(instr); d.show(); return d; });
    OrderPresetsDialog dlg = DomLadderTest.fx(() -> {
      // Menu index 1 is the options menu. Its onShowing handler is run by hand, as opening the
      // menu would run it, before its items are searched.
      Menu options = ((MenuBar)w.getScene().getRoot().lookup(".menu-bar")).getMenus().get(1);
      options.getOnShowing().handle(null);
      options.getItems().stream().filter(i -> w.getString("LBL_GENERAL_ORDER_PRESETS").equals(i.getText())).findFirst().get().fire();
      // The dialog opened by the menu item is found among the open windows by its type.
      return (OrderPresetsDialog)Window.getWindows().stream().filter(x -> x instanceof OrderPresetsDialog).findFirst().get();
    });
    // The connected service trades crypto currencies only, so the dialog has their tab.
    MWInstrument coin = new MWInstrument("BTC-USD", InstrumentType.CRYPTO_CURRENCY, "COINBASE", "USD", ServiceType.COINBASE);
    DomLadderTest.fx(() -> {
      Tab tab = ((TabPane)dlg.getScene().getRoot().lookup(".tab-pane")).getTabs().get(0);
      assertEquals(coin.getType().toString(), tab.getText());
      ((Spinner)tab.getContent().lookupAll(".spinner").iterator().next()).getEditor().setText("5");
      button(dlg, "BTN_UPDATE").fire();
      return null;
    });
    // The quantity is not stored as a preset of the coin instrument itself, yet a DOM opened on
    // the coin takes its 5.
    assertNull(OrderPresetStore.find(coin));
    DomWindow w2 = DomLadderTest.fx(() -> { DomWindow d = new DomWindow(coin); d.show(); return d; });
    assertEquals(5f, w2.getDomPanel().getQuantity());
    DomLadderTest.fx(() -> { w.destroy(); w2.destroy(); return null; });
    // Clears the presets again so the general preset does not reach later tests.
    OrderPresetStore.load(null);
  }

  @Test
  void strategiesAndPresetsAreKeptWithTheConfiguration() throws Exception {
    ExitStrategy s = new ExitStrategy();
    s.set("name", "Scalp");
    // The 8 in this step is read back later as its target offset.
    s.set("steps", List.of(new ExitStep(100, 4, 8)));
    ExitStrategy.setAll(List.of(s));
    OrderPreset p = new OrderPreset(instr);
    p.setQuantity(4);
    OrderPresetStore.save(p);
    AppConfig.saveConfig();
    // Clears strategies and presets in memory, so whatever loadConfig restores can only come from
    // the saved configuration.
    ExitStrategy.setAll(List.of());
    OrderPresetStore.load(null);

    AppConfig.loadConfig();
    ExitStrategy back = ExitStrategy.getById(s.getId());
    assertEquals("Scalp", back.getName());
    assertEquals(8, back.getSteps().get(0).getTargetOffset());
    assertEquals(4f, OrderPresetStore.find(instr).getQuantity());
    // Loading the configuration also sets the instrument's default quantity from the preset.
    assertEquals(4f, instr.getDefaultQuantity());
    OrderPresetStore.load(null);
  }

  @Test
  void domShowsItsPricesTotalsAndTheExitStrategyChoice() throws Exception {
    ExitStrategy s = new ExitStrategy();
    s.set("name", "Swing");
    ExitStrategy.setAll(List.of(s));
    // Installs a new DOMSettings built from a JSON copy of the current settings, rather than the
    // same object, before the window opens.
    AppConfig.setDomSettings(new com.melsanex.platform.databean.DOMSettings(new org.json.JSONObject(AppConfig.getDomSettings().toJSON())));
    DomWindow w = DomLadderTest.fx(() -> { DomWindow d = new DomWindow(instr); d.show(); return d; });
    DOMPanel dom = w.getDomPanel();
    MarketDepth book = DomLadderTest.ticker.getDepthBook();
    book.setBidSize(100f, 7);
    book.setBidSize(99.75f, 12);
    book.setAskSize(100.25f, 5);
    DomLadderTest.ticker.notifyBookUpdate(book);
    // The totals pane is the panel's bottom node.
    DomTotalsPane totals = DomLadderTest.fx(() -> (DomTotalsPane)dom.getBottom());
    DomLadderTest.await(() -> {
      // 19 is the sum of the bid sizes, 7 + 12.
      try { return DomLadderTest.fx(() -> totals.lookupAll(".label").stream().anyMatch(l -> "19".equals(((Label)l).getText()))); }
      catch (Exception e) { return false; }
    });
    TableCell price = DomLadderTest.cell(dom, 99.75f, "price");
    // The price cell draws its text through a TextRenderer graphic, so 99.75 shows as "99.75".
    assertEquals("99.75", DomLadderTest.fx(() -> ((TextRenderer)price.getGraphic()).getText()));

    DomLadderTest.fx(() -> {
      // The strategy choice is the ExitStrategyPanel inside the panel's top VBox. Its second child
      // is the combo box.
      ExitStrategyPanel choice = (ExitStrategyPanel)((VBox)dom.getTop()).getChildren().stream().filter(n -> n instanceof ExitStrategyPanel).findFirst().get();
      ((ComboBox)choice.getChildren().get(1)).setValue(s);
      return null;
    });
    // Choosing in the combo box sets the panel's exit strategy to that same object.
    assertSame(s, dom.getExitStrategy());
    DomLadderTest.fx(() -> { dom.getSettings().set("totals", false); return null; });
    // With "totals" off, the panel drops its bottom pane.
    DomLadderTest.await(() -> { try { return DomLadderTest.fx(() -> dom.getBottom() == null); } catch (Exception e) { return false; } });
    DomLadderTest.fx(() -> { w.destroy(); return null; });
  }
}
