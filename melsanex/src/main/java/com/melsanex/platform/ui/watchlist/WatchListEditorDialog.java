/*
 * Dialog for editing an existing watch list or quote sheet: its name, its visible columns and its
 * instruments. buildUi fills a configuration tab with the name and column selector. It also adds
 * an instruments tab that holds either quote sheet groups or a ticker selector, depending on
 * whether the list is a quote sheet. Listeners on each editor call enableFields, which enables OK
 * only when something differs from the stored list and the result is still valid. OK runs
 * saveChanges, which writes columns, name and instruments back to the list, passes the columns to
 * the source view if one was given, and updates the directory.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.service.AppServices;

import controls.BaseDialog;
import components.ColumnSelector;
import controls.InstrumentSelector;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class WatchListEditorDialog extends BaseDialog
{
  private ColumnSelector columnSelector;
  private InstrumentSelector instrumentSelector;
  private QuoteSheetInstrumentsPanel quoteSheetPanel;
  private TextField nameField;
  private WatchList watchList;
  /**
   * Set only by the view-based constructor; when present, its visible columns seed the selector
   * and it receives the saved columns.
   */
  private WatchListView sourceItem;
  private Button saveDefaultsButton;

  public WatchListEditorDialog(WatchList list)
  {
    super(UIUtil.getActiveWindow());
    watchList = list;
    buildUi();
  }

  public WatchListEditorDialog(WatchListView item)
  {
    super(UIUtil.getActiveWindow());
    watchList = item.getWatchList();
    sourceItem = item;
    buildUi();
  }

  @Override
  public void destroy() {
    columnSelector.destroy();
  }

  @SuppressWarnings("unchecked")
  protected void buildUi()
  {
    // Only one of quoteSheetPanel and instrumentSelector is created here, and the other stays
    // null; enableFields and saveChanges choose between them with the same isQuoteSheet test.
    boolean isQS = watchList.isQuoteSheet();
    setTitle(isQS ? getString("TITLE_EDIT_QUOTE_SHEET") : getString("TITLE_EDIT_WATCH_LIST"));
    setIcon(Enums.Icon.WATCH_LIST);
    setMessage(isQS ? "MSG_QUOTE_SHEET" : "MSG_EDIT_WATCH_LIST", 700);

    // Stores the current column choice as the application default, then re-runs enableFields so
    // this button disables once the defaults match.
    saveDefaultsButton = createButton("BTN_SAVE_COLUMN_DEFAULTS", event -> {
      AppConfig.setTableColumns(columnSelector.getColumns());
      enableFields();
    });
    setButtons(createOkButton((EventHandler)event -> {
      saveChanges();
      close(false);
    }), saveDefaultsButton, createCancelButton());

    TabPane tabbedPane = new TabPane();
    tabbedPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
    setContent(tabbedPane);

    nameField = createTextField("", 350, true);
    if (watchList != null) nameField.setText(watchList.getName());
    else if (sourceItem != null) nameField.setText(sourceItem.getWatchList().getName());
    nameField.setPromptText(getString(isQS ? "LBL_ENTER_QUOTESHEET_NAME" : "LBL_ENTER_WATCHLIST_NAME"));
    // The list's own name is removed so that keeping the current name is not reported as a
    // duplicate.
    List otherNames = WatchListDirectory.getNames();
    if (watchList != null) otherNames.remove(watchList.getName());
    validateName(nameField, otherNames, "E_WATCHLIST_EXISTS");
    HBox nameBox = createRow(createLabel("LBL_NAME"), nameField);

    // Setup column selector
    List<TableColumnInfo> selectedColumns = new ArrayList<>();
    // A source view supplies its currently visible columns; otherwise the stored columns flagged
    // visible are used.
    if (sourceItem != null)
      selectedColumns = sourceItem.getVisibleColumns();
    else if (watchList != null) {
      for(TableColumnInfo col : watchList.getColumns())
        if (col.isVisible()) selectedColumns.add(col);
    }
    columnSelector = new ColumnSelector(selectedColumns, AppServices.getDefaultColumns());
    VBox.setVgrow(columnSelector, Priority.ALWAYS);
    tabbedPane.getTabs().add(new Tab(getString("TAB_CONFIGURATION"), createPane(nameBox, columnSelector)));

    if (isQS) { // Setup quotesheet groups selector
      quoteSheetPanel = new QuoteSheetInstrumentsPanel();
      quoteSheetPanel.loadWatchList(watchList);
      tabbedPane.getTabs().add(new Tab(getString("TAB_INSTRUMENTS"), quoteSheetPanel));
      quoteSheetPanel.addSettingsListener(panel -> enableFields());
    }
    else {
      instrumentSelector = new InstrumentSelector();
      if (watchList != null) instrumentSelector.setTickers(watchList.getTickers());
      tabbedPane.getTabs().add(new Tab(getString("TAB_INSTRUMENTS"), instrumentSelector));
    }

    columnSelector.addSettingsListener(selector -> enableFields());
    // Re-validates on every key so OK tracks the typed name; Enter submits only while OK is
    // enabled, and Escape cancels.
    nameField.setOnKeyReleased(event -> {
      enableFields();
      if (!okButton.isDisable() && event.getCode().equals(KeyCode.ENTER)) okButton.fire();
      else if (event.getCode().equals(KeyCode.ESCAPE)) { setCancelled(true); close(); }
    });
    // For quote sheets, instrumentSelector is null and no tab's content equals it, so refresh is
    // only called for plain lists.
    tabbedPane.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue.getContent() == instrumentSelector) instrumentSelector.refresh();
    });
    setHeight(scale(550));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void enableFields()
  {
    // dirty means the trimmed name or the column list differs from the stored list; for example,
    // typing "Tech " over a stored "Tech" with unchanged columns is not dirty.
    boolean dirty = !(CommonUtil.isEqual(watchList.getName(), CommonUtil.trim(nameField.getText()))
        && CommonUtil.isSameList(watchList.getColumns(), columnSelector.getColumns()));
    boolean valid;
    if (watchList.isQuoteSheet()) {
      // For quote sheets, OK needs a change to the name, columns or groups, at least one group,
      // and at least one group with tickers; the non-short-circuit operators evaluate every part.
      valid = (dirty | !CommonUtil.isSameList(watchList.getGroups(), quoteSheetPanel.getGroups()))
          & !CommonUtil.isEmpty(quoteSheetPanel.getGroups());
      boolean tickersDefined = false;
      for(GroupInfo group : quoteSheetPanel.getGroups())
        if (!CommonUtil.isEmpty(group.getTickers())) tickersDefined = true;
      valid &= tickersDefined;
    }
    else
      valid = dirty | !CommonUtil.isSameList(watchList.getTickers(), instrumentSelector.getTickers());
    // Whatever changed, OK also needs at least one column and a non-blank name.
    valid &= !CommonUtil.isEmpty(columnSelector.getColumns()) && !CommonUtil.isBlank(nameField.getText());
    List otherNames = WatchListDirectory.getNames();
    if (watchList != null) otherNames.remove(watchList.getName());
    // The untrimmed text is compared here, unlike the trimmed comparison in the dirty check.
    if (CommonUtil.isOneOf(nameField.getText(), otherNames)) valid = false;
    // Save-defaults is disabled when no columns are chosen or the choice already equals the stored
    // defaults.
    saveDefaultsButton.setDisable(CommonUtil.isEmpty(columnSelector.getColumns()) || CommonUtil.isSameList(columnSelector.getColumns(), AppConfig.getTableColumns()));
    okButton.setDisable(!valid);
  }

  private void saveChanges()
  {
    // Builds one column list: the selected columns as clones marked visible, followed by the
    // hidden ones as clones marked not visible; for example, selected [Last, Change] and hidden
    // [Volume] give Last, Change visible and then Volume hidden.
    List<TableColumnInfo> newCols = new ArrayList<>();
    for(TableColumnInfo c : columnSelector.getColumns()) {
      TableColumnInfo col = c.clone();
      col.setVisible(true);
      newCols.add(col);
    }
    for(TableColumnInfo c : columnSelector.getHiddenColumns()) {
      TableColumnInfo col = c.clone();
      col.setVisible(false);
      newCols.add(col);
    }
    watchList.updateColumns(newCols);
    watchList.setName(nameField.getText());
    if (watchList.isQuoteSheet())
      quoteSheetPanel.applyTo(watchList);
    else
      watchList.setTickers(instrumentSelector.getTickers());
    // The source view gets the same column list so its columns match the saved watch list.
    if (sourceItem != null) {
      sourceItem.setColumns(newCols);
    }
    // The directory is updated last, once the list holds all the edits.
    WatchListDirectory.updateInline(watchList);
  }

  public WatchList getWatchList() { return watchList; }
}
