/*
 * Tests watch lists: registering them in WatchListDirectory, saving and reloading them, and
 * showing them in WatchListView as a table or a quote-sheet tree. It also covers the new-list
 * wizard, the chooser dialog and the quote-sheet instruments panel. start() gives the run a
 * temporary home, starts JavaFX, keeps it running after windows close and starts UIUpdater before
 * any view exists. UI work runs through fx on the FX thread with a ten-second limit, and tickers
 * come from ticker() as NASDAQ stock instruments. Lists and tickers live in static directories
 * shared by all tests, and each test uses list names and symbols of its own.
 */
package com.melsanex.platform.ui.watchlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.Flag;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.databean.cell.TextRenderer;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.databean.cell.UpDownCellRenderer;
import com.melsanex.platform.service.TickType;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import controls.InstrumentSelector;

import listener.WatchListListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Watch lists: the directory and its file in the workspace, the live view and the wizard. */
class WatchListsTest {

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("wl-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // Without this, closing the last stage a test showed would end the JavaFX platform, and later
    // fx calls would never run.
    Platform.setImplicitExit(false);
    UIUpdater.start();
  }

  /**
   * The caller waits at most 10 s for the result and gets a TimeoutException instead of hanging.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get(10, TimeUnit.SECONDS);
  }

  /**
   * Calling this twice with one symbol must yield equal tickers. The list comparisons after a
   * reload depend on that.
   */
  static LiveTicker ticker(String symbol) {
    return LiveTicker.get(MWInstrument.create(new MWInstrument(symbol, InstrumentType.STOCK, "NASDAQ", "USD")));
  }

  @Test
  void listsAreToldToPanelsAndComeBackFromTheWorkspace() {
    List<String> added = new ArrayList<>();
    WatchListListener l = new WatchListListener() {
      @Override public void onWatchListAdded(WatchList wl) { added.add(wl.getName()); }
      @Override public void onWatchListUpdated(WatchList wl) {}
      @Override public void onWatchListChanged(WatchList wl) {}
    };
    WatchListDirectory.addListener(l);
    WatchList wl = new WatchList();
    // The name has spaces around it and AAPL is given twice. The listener must hear Tech trimmed,
    // and the reloaded list must hold AAPL only once.
    wl.setName(" Tech ");
    wl.addTickers(List.of(ticker("AAPL"), ticker("MSFT"), ticker("AAPL")));
    // A clone of the last-price column with width 123, so the width read back after reloading must
    // be this list's own.
    TableColumnInfo last = Columns.Ticker.LAST_PRICE.clone();
    last.setWidth(123);
    wl.updateColumns(List.of(last));
    WatchList qs = new WatchList();
    qs.setName("Sheet");
    qs.setType(WatchList.TYPE_QUOTE_SHEET);
    // NVDA goes into a group named Chips of the quote sheet.
    qs.addTickers(List.of(ticker("NVDA")), "Chips");
    WatchListDirectory.register(wl);
    WatchListDirectory.register(qs);
    // The listener is removed before the assertion, so only the two registrations here are
    // counted, in registration order.
    WatchListDirectory.removeListener(l);
    assertEquals(List.of("Tech", "Sheet"), added);

    // A round trip through the workspace file. find then reads the lists as load left them.
    WatchListDirectory.save();
    WatchListDirectory.load();
    WatchList tech = find("Tech"), sheet = find("Sheet");
    assertEquals(List.of(ticker("AAPL"), ticker("MSFT")), tech.getTickers());
    assertEquals(1, tech.getColumns().size());
    assertEquals("lastPrice", tech.getColumns().get(0).getProperty());
    assertEquals(123, tech.getColumns().get(0).getWidth());
    assertTrue(sheet.isQuoteSheet());
    assertEquals(List.of(ticker("NVDA")), sheet.getGroup("Chips").getTickers());
  }

  /**
   * Returns the first registered list with exactly that name, and fails the test when there is
   * none.
   */
  static WatchList find(String name) {
    for (WatchList wl : WatchListDirectory.getWatchLists()) if (name.equals(wl.getName())) return wl;
    throw new AssertionError("no list " + name);
  }

  @Test
  void theViewShowsTheTickersAsRowsAndTheirNewQuotes() throws Exception {
    LiveTicker ibm = ticker("IBM"), orcl = ticker("ORCL");
    WatchList wl = new WatchList();
    wl.setName("Rows");
    wl.addTickers(List.of(ibm, orcl));
    wl.updateColumns(List.of(Columns.Instrument.SYMBOL.clone(), Columns.Ticker.LAST_PRICE.clone()));
    WatchListView view = fx(() -> {
      WatchListView v = new WatchListView(wl);
      Stage stage = new Stage();
      stage.setScene(new Scene(v, 600, 300));
      stage.show();
      return v;
    });
    // The rows are the two tickers in list order.
    assertEquals(List.of(ibm, orcl), fx(() -> new ArrayList<>(view.tableView.getItems())));
    // The defaults the list already shows (in copies, as a loaded list has them) are not added twice.
    List<String> props = fx(() -> view.tableView.getColumns().stream().map(c -> ((TableColumnInfo)((TableColumn)c).getUserData()).getProperty()).toList());
    // Each column property must appear once: the symbol and last-price copies must not be doubled
    // by the view's defaults.
    assertEquals(props.stream().distinct().toList(), props);
    ibm.update(TickType.LAST_PRICE, 101.25f);
    // The last price of IBM is updated, and the test waits 2.2 s before reading the cells so the
    // view has time to redraw.
    Thread.sleep(2200);
    String text = fx(() -> {
      view.layout();
      // Lays out the view and returns the renderer text of row 0, which is IBM, in the column
      // whose info has the lastPrice property.
      for (Object n : view.lookupAll(".table-cell")) {
        TableCell c = (TableCell)n;
        if (c.getIndex() == 0 && c.getTableColumn() != null && ((TableColumnInfo)c.getTableColumn().getUserData()).hasProperty("lastPrice"))
          return ((TextRenderer)c.getGraphic()).getText();
      }
      return null;
    });
    assertNotNull(text);
    assertTrue(text.contains("101.25"), text);
  }

  @Test
  void theTableTakesTheThemesRowColoursUnlessTheDefaultIsChosen() throws Exception {
    AppConfig.setBackgroundColor(new java.awt.Color(1, 2, 3));
    AppConfig.setPanelColor(new java.awt.Color(4, 5, 6));
    AppConfig.setShowAxes(false);
    WatchList wl = new WatchList();
    wl.setName("Colours");
    WatchListView view = fx(() -> new WatchListView(wl));
    // With background 1,2,3, panel 4,5,6 and axes off, the table's inline style must use the
    // background's rgba.
    assertTrue(fx(() -> view.tableView.getStyle()).contains("rgba(1,2,3"));
    AppConfig.setShowAxes(true);
    AppConfig.fireConfigUpdated(Enums.ConfigOption.THEMES);
    // With axes on and a THEMES update fired, the inline style must be cleared to empty.
    assertEquals("", fx(() -> view.tableView.getStyle()));
    fx(() -> { view.destroy(); return null; });
    // AppConfig is shared across tests, so both colours are reset to null.
    AppConfig.setBackgroundColor(null);
    AppConfig.setPanelColor(null);
  }

  @Test
  void theWizardRegistersTheNewListWithTheChosenColumnsAndTickers() throws Exception {
    WatchList wl = fx(() -> {
      // The name is typed on the intro panel, and the columns and instruments panels are shown in
      // turn. finish must then register a watch list with the name and a non-empty set of columns.
      NewWatchListWizard w = new NewWatchListWizard();
      ((javafx.scene.control.TextField)w.getPanel(NewWatchListWizard.Panel.INTRO).lookup(".text-field")).setText("Wizard list");
      w.showPanel(NewWatchListWizard.Panel.CHOOSE_COLUMNS);
      w.showPanel(NewWatchListWizard.Panel.CHOOSE_INSTRUMENTS);
      w.finish();
      return w.getWatchList();
    });
    assertTrue(WatchListDirectory.getWatchLists().contains(wl));
    assertEquals("Wizard list", wl.getName());
    assertTrue(wl.isWatchList());
    assertTrue(!wl.getColumns().isEmpty(), "the chosen columns are kept");
  }

  @Test
  void theChoosersOkFollowsTheSelectionFromTheMomentItShows() throws Exception {
    WatchList wl = new WatchList();
    wl.setName("Chosen");
    // Registered so that the chooser lists it for selection.
    WatchListDirectory.register(wl);
    fx(() -> {
      WatchListChooserDialog dlg = new WatchListChooserDialog();
      dlg.show();
      javafx.scene.control.Button ok = (javafx.scene.control.Button)dlg.getScene().getRoot().lookupAll(".button").stream()
          .filter(b -> ((javafx.scene.control.Button)b).getText().equals(dlg.getString("BTN_OK"))).findFirst().get();
      // OK starts disabled with nothing selected, is enabled once the list is selected, and is
      // disabled again when the selection is cleared.
      assertTrue(ok.isDisable(), "nothing is selected");
      javafx.scene.control.ListView list = (javafx.scene.control.ListView)dlg.getScene().getRoot().lookup(".list-view");
      list.getSelectionModel().select(wl);
      assertTrue(!ok.isDisable());
      list.getSelectionModel().clearSelection();
      assertTrue(ok.isDisable());
      dlg.hide();
      return null;
    });
  }

  @Test
  void typedLettersSelectTheFirstRowWhoseSymbolStartsWithThem() throws Exception {
    LiveTicker kna = ticker("KNA"), knb = ticker("KNB");
    WatchList wl = new WatchList();
    wl.setName("Keys");
    wl.addTickers(List.of(ticker("AKN"), kna, knb));
    WatchListView view = fx(() -> new WatchListView(wl));
    Object selected = fx(() -> {
      for (String k : List.of("K", "N", "B"))
        view.tableView.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, k, k, KeyCode.valueOf(k), false, false, false, false));
      return view.tableView.getSelectionModel().getSelectedItem();
    });
    assertEquals(knb, selected);
    fx(() -> { view.destroy(); return null; });
  }

  @Test
  void theFlagFilterNeedsNoTableAndHidesRowsWithoutDroppingThem() throws Exception {
    Flag red = Flag.get("flag-red");
    LiveTicker a = ticker("FLA"), b = ticker("FLB"), c = ticker("FLC");
    // FLA and FLC carry the red flag, while FLB has none.
    a.getInstrument().setFlag(red);
    c.getInstrument().setFlag(red);
    WatchList wl = new WatchList();
    wl.setName("Flags");
    wl.addTickers(List.of(a, b, c));
    // A quote sheet restored as a board takes its saved filter before its table exists, and
    // still shows its filtered rows once switched to the table.
    WatchList qs = new WatchList();
    qs.setName("Flag sheet");
    qs.setType(WatchList.TYPE_QUOTE_SHEET);
    qs.addTickers(List.of(a, b), "G");
    qs.addGroup(new com.melsanex.platform.databean.GroupInfo("Empty", new ArrayList<>()));
    WatchListView board = fx(() -> new WatchListView(qs, null, Enums.WatchListType.QUOTE_BOARD));
    Object rows = fx(() -> {
      // The filter is set while the view is a board, before its tree table exists. After switching
      // to TABLE, the first group's children must be only a, since b has no flag.
      board.setFlagFilter(red);
      board.typeProperty().set(Enums.WatchListType.TABLE);
      var root = board.quoteSheetTable.getRoot();
      return root == null ? null : ((javafx.scene.control.TreeItem<?>)root.getChildren().get(0)).getChildren().stream().map(t -> t.getValue()).toList();
    });
    assertEquals(List.of(a), rows);
    // Saving the shown order after a row drag (the drop's callback) keeps the tickers the filter
    // hides, and an empty group stays empty.
    java.lang.reflect.Method save = WatchListView.class.getDeclaredMethod("saveTickers");
    save.setAccessible(true);
    fx(() -> save.invoke(board));
    // Saving must keep b, which the filter hid, in group G, and the Empty group must stay empty.
    assertEquals(List.of(a, b), qs.getGroup("G").getTickers());
    assertEquals(List.of(), qs.getGroup("Empty").getTickers());
    fx(() -> { board.destroy(); return null; });

    WatchListView view = fx(() -> new WatchListView(wl));
    fx(() -> { view.setFlagFilter(red); return null; });
    assertEquals(List.of(a, c), fx(() -> new ArrayList<>(view.tableView.getItems())));
    // The filtered rows a, c held slots 0 and 2 of a, b, c. Reordering them to c, a and saving
    // puts them back into those slots while b keeps its middle place, giving c, b, a.
    fx(() -> { view.tableView.getItems().setAll(c, a); return save.invoke(view); });
    assertEquals(List.of(c, b, a), wl.getTickers());
    fx(() -> { view.destroy(); return null; });
  }

  @Test
  void aGroupMovedRightAfterItsInstrumentsChangedKeepsThem() throws Exception {
    LiveTicker a = ticker("QSA"), b = ticker("QSB"), c = ticker("QSC");
    WatchList qs = new WatchList();
    qs.setName("Moved");
    qs.setType(WatchList.TYPE_QUOTE_SHEET);
    // Two groups: One holding QSA and Two holding QSB. The panel starts with One selected.
    qs.addTickers(List.of(a), "One");
    qs.addTickers(List.of(b), "Two");
    List<GroupInfo> groups = fx(() -> {
      QuoteSheetInstrumentsPanel p = new QuoteSheetInstrumentsPanel();
      p.loadWatchList(qs);
      // The first group is selected: its instruments change, then it moves down.
      ((InstrumentSelector)p.getCenter()).setTickers(List.of(a, c));
      for (Node n : p.lookupAll(".button"))
        if (WatchListStrings.get("LBL_MOVE_DOWN").equals(((Button)n).getText())) ((Button)n).fire();
      return p.getGroups();
    });
    assertEquals(List.of("Two", "One"), groups.stream().map(GroupInfo::getName).toList());
    assertEquals(List.of(a, c), groups.get(1).getTickers());
  }

  @Test
  void aQuoteSheetShowsAnUnchangedTickerNeitherUpNorDown() throws Exception {
    LiveTicker a = ticker("QSZ");
    WatchList qs = new WatchList();
    qs.setName("Unchanged");
    qs.setType(WatchList.TYPE_QUOTE_SHEET);
    qs.addTickers(List.of(a), "G");
    // Only the symbol and change columns are shown. No update reaches QSZ, so its change stays 0.
    qs.updateColumns(List.of(Columns.Instrument.SYMBOL.clone(), Columns.Ticker.CHANGE.clone()));
    List<Boolean> directions = fx(() -> {
      WatchListView v = new WatchListView(qs, null, Enums.WatchListType.TABLE);
      Stage stage = new Stage();
      stage.setScene(new Scene(v, 600, 300));
      stage.show();
      v.layout();
      List<Boolean> list = new ArrayList<>();
      // Collects the direction of every up/down renderer in the tree row holding a. Exactly one
      // cell, with a null direction, is expected.
      for (Node n : v.lookupAll(".tree-table-cell")) {
        TreeTableCell c = (TreeTableCell)n;
        if (c.getTableRow().getTreeItem() != null && c.getTableRow().getTreeItem().getValue() == a && c.getGraphic() instanceof UpDownCellRenderer)
          list.add(((UpDownCellRenderer)c.getGraphic()).getDirection());
      }
      return list;
    });
    // A change of 0 is neutral in the tree, as in the table.
    assertEquals(java.util.Collections.singletonList(null), directions);
  }
}
