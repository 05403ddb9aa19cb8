/*
 * Hosts the trade report view: a top row picks the account, instrument and time range, and five
 * tabs show the current report. The generate button builds a TradeReport on AsyncRunner and stores
 * it in reportProperty, whose listener calculates the report and redraws the tabs while the
 * controls are locked. Trade history updates refresh the instrument list and regenerate a report
 * that is on show. Settings persist as name-value pairs through getNVPs and are restored by
 * fromJSON, which builds each tab before configuring its table.
 */
package app.strategy.report;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.LabeledValue;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.fx.DateTimePicker;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.TradeReport;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.console.dock.TradeReportDock;

import app.dom.AccountComboBox;
import controls.BaseDialog;

import cu.ConfigListener;
import listeners.TradeHistoryListener;

import com.melsanex.common.util.Persistable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.json.JSONObject;

public class TradeReportPanel extends BorderPane implements SettingsProvider, ConfigListener, Persistable, TradeHistoryListener {

  public TradeReportPanel() {
    accountBox.setReplayOnly(true);
    // All trades starts checked, so enableFields leaves both date pickers disabled and a first
    // report covers the whole history.
    allTradesBox = createCheckBox("LBL_ALL_TRADES", true);
    // default range: 14 days back until one day ahead
    startPicker = new DateTimePicker(CommonUtil.startOfDay(System.currentTimeMillis()-1209600000L));
    endPicker = new DateTimePicker(CommonUtil.startOfDay(System.currentTimeMillis()+86400000L));
    instrumentBox = createInstrumentBox();
    // With all trades checked both times are passed as -1, otherwise the picker times in
    // milliseconds; account and instrument are read when the background task runs, and
    // getSelectedInstrument gives null for the All entry.
    generateButton = createButton("BTN_GENERATE_REPORT", e->runInBackground(()->
        setReport(new TradeReport(getSelectedAccount(), getSelectedInstrument(),
                                allTradesBox.isSelected()?-1:startPicker.getTimeMillis(), allTradesBox.isSelected()?-1:endPicker.getTimeMillis()))));

    // Running this before the row is built means the instrument box already holds at least the All
    // entry and has a value.
    refreshInstruments();
    HBox topRow = createRow(
        createLabel("LBL_ACCOUNT"), accountBox,
        createLabel("LBL_INSTRUMENT"), instrumentBox,
        createLabel("LBL_START_TIME"), startPicker,
        createLabel("LBL_END_TIME"), endPicker,
        allTradesBox, generateButton
    );
    topRow.setPadding(createInsets(5));
    setTop(topRow);

    metricsTab = new MetricsTab(this);
    periodsTab = new PeriodsTab(this);
    tradesTab = new TradesTab(this);
    executionsTab = new ExecutionsTab(this);

    // The reports tab is kept in no field; every tab's content is a ReportTab, as refreshTabs and
    // refreshSelectedTab cast it.
    tabs = new TabPane(createTab("LBL_METRICS", metricsTab), createTab("LBL_REPORTS", new ReportsTab(this)), createTab("LBL_PERIODS", periodsTab), createTab("LBL_TRADES", tradesTab), createTab("LBL_EXECUTIONS", executionsTab));
    tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
    setCenter(tabs);

    // Switching tabs builds the newly selected tab on demand and refreshes it against the current
    // report.
    tabs.getSelectionModel().selectedItemProperty().addListener((ChangeListener<Tab>) (observable, oldValue, newValue) -> refreshSelectedTab());
    // A null report just redraws the tabs. Otherwise the panel is locked on the FX thread,
    // calculate() runs on the setter's thread, and the redraw runs later on the FX thread. The
    // finally block unlocks the panel even if a redraw throws.
    reportProperty.addListener((ChangeListener<TradeReport>) (observable, oldValue, newValue) -> {
      if(newValue == null) {
        refreshSelectedTab();
        refreshTabs();
        return;
      }
      UIUtil.runLater(() -> {
        setBusy(true);
        setDisable(true);
        enableFields();
      });
      newValue.calculate();
      UIUtil.runLater(() -> {
        try {
          refreshSelectedTab();
          refreshTabs();
        } finally {
          setBusy(false);
          setDisable(false);
          enableFields();
          // Trades that came in while the report was calculated are taken in now.
          if (tradesUpdatedWhileBusy) {
            tradesUpdatedWhileBusy = false;
            generateButton.fire();
          }
        }
      });
    });

    enableFields();
    refreshSelectedTab();
    accountBox.valueProperty().addListener((ChangeListener<Account>) (observable, oldValue, newValue) -> refreshInstruments());
    // Registering last means onTradesUpdated can only arrive once every control and tab exists.
    TradeHistoryDirectory.addListener(this);
  }

  @Override
  public void onTradesUpdated(List invalidated) {
    // Refreshing edits the combo box, so it is moved onto the FX thread. A report on show is
    // generated again, so it follows each fill; while one is calculated, it is generated again
    // when it is done.
    UIUtil.runOnFxThread(() -> {
      refreshInstruments();
      if (getReport() == null) return;
      // The button is disabled while the panel is locked for a calculation, so the flag defers the
      // regeneration to the redraw's finally block.
      if (generateButton.isDisabled()) tradesUpdatedWhileBusy = true;
      else generateButton.fire();
    });
  }

  @Override
  public void destroy() {
    // Unregisters from the trade history directory so it stops calling this panel, then releases
    // the account box.
    TradeHistoryDirectory.removeListener(this);
    accountBox.destroy();
  }

  public void addRefreshListeners(final TradeReportDock panel) {
    // A null dock is ignored; otherwise the dock's title is updated on each account or instrument
    // change.
    if(panel == null) return;
    accountBox.valueProperty().addListener((ChangeListener<Account>) (observable, oldValue, newValue) -> panel.updateTitle());
    instrumentBox.valueProperty().addListener((ChangeListener<LabeledValue>) (observable, oldValue, newValue) -> panel.updateTitle());
  }

  /**
   * Collects the distinct instruments from the valid trade history and compares them with the
   * box's instrument entries, leaving out the All entry. When they match, the box is left alone,
   * apart from seeding All into an empty box. Otherwise the box is rebuilt with All first and the
   * previous selection is kept if its instrument is still listed. For example, with no trades and
   * an empty box on the first call, both lists are empty, so the box gets only All, selected.
   */
  private void refreshInstruments() {
    List<MWInstrument> insts = new ArrayList<>();
    List<TradeHistory> list = TradeHistoryDirectory.getAllValid();
    for (TradeHistory th : list)
      if (!insts.contains(th.getMWInstrument()))
        insts.add(th.getMWInstrument());
    List<MWInstrument> boxInsts = new ArrayList<>();
    for(Object item:instrumentBox.getItems()) {
      LabeledValue wb = (LabeledValue) item;
      if(wb.getValue() instanceof MWInstrument)
        boxInsts.add((MWInstrument) wb.getValue());
    }
    LabeledValue all = new LabeledValue(translate("LBL_ALL"), "ALL");
    if(CommonUtil.sameElements(insts, boxInsts)) {
      if(CommonUtil.isEmpty((Collection) instrumentBox.getItems())) {
        instrumentBox.getItems().setAll(CommonUtil.toList(all));
        instrumentBox.setValue(all);
      }
      return;
    }
    LabeledValue selected = (LabeledValue) instrumentBox.getValue();
    List<LabeledValue> boxes = new ArrayList<>();
    boxes.add(all);
    for(MWInstrument inst:insts)
      boxes.add(new LabeledValue(inst.getSymbolDisplay(), inst));

    instrumentBox.getItems().setAll(boxes);

    if(selected != null) {
      for(LabeledValue box:boxes) {
        // Values are compared by reference; the "ALL" literal is the same interned string in both
        // entries, so an earlier All selection also matches.
        if (selected.getValue() == box.getValue()) {
          instrumentBox.setValue(box);
          break;
        }
      }
    }
    // Falls back to All when the previous instrument has no trades left or nothing was selected.
    if(instrumentBox.getValue() == null) {
      instrumentBox.setValue(all);
    }
  }

  @Override
  public void enableFields() {
    // Every control follows the panel's disabled state, and the pickers are also disabled while
    // all trades is checked.
    accountBox.setDisable(isDisable());
    instrumentBox.setDisable(isDisable());
    startPicker.setDisable(isDisable() || allTradesBox.isSelected());
    endPicker.setDisable(isDisable() || allTradesBox.isSelected());
    allTradesBox.setDisable(isDisable());
    generateButton.setDisable(isDisable());
  }

  public Account getSelectedAccount() {
    return (Account) accountBox.getValue();
  }

  public MWInstrument getSelectedInstrument() {
    LabeledValue box = (LabeledValue) instrumentBox.getValue();
    // Null both when nothing is selected and when the All entry is selected, since that entry's
    // value is the string "ALL".
    if(box == null) return null;
    if(box.getValue() instanceof MWInstrument) {
      return (MWInstrument)box.getValue();
    } else return null;
  }

  @Override
  public List getNVPs() {
    boolean all = allTradesBox.isSelected();
    long endTime = endPicker.getTimeMillis();
    // an end time later than one hour ago is saved as open-ended (-1)
    if(endTime >= System.currentTimeMillis()-3600000L)
      endTime = -1;
    // With all trades checked, start and end are saved as null.
    return CommonUtil.toList(
        nvp("acctId", accountBox.getValue() == null ? null : ((Account) accountBox.getValue()).getAccountID()),
        nvp("instrument", getSelectedInstrument() == null ? null : getSelectedInstrument()),
        nvp("start", all ? null : startPicker.getTimeMillis()),
        nvp("end", all ? null : endTime),
        nvp("all", all),
        nvp("metricsTable", metricsTab.metricsTable),
        nvp("periodTable", periodsTab.periodsTable),
        nvp("tradesTable", tradesTab.table),
        nvp("executionsTable", executionsTab.table)
        );
  }

  @Override
  public void fromJSON(JSONObject obj) {
    // Any exception ends the restore at that step, and settings applied before it stay in place.
    try {
      TableConfig tableConfig;
      if (obj.has("acctId")) {
        // An account ID the services do not return leaves the box on its current account.
        Account acct = AppServices.getAccount(obj.optString("acctId"));
        if (acct != null)
          accountBox.setValue(acct);
      }
      if (obj.has("instrument")) {
        MWInstrument inst = parseInstrument(obj.optString("instrument"));
        if (inst != null)
          instrumentBox.setValue(new LabeledValue(inst.getSymbolDisplay(), inst));
      }
      // optBoolean gives false when "all" is absent.
      allTradesBox.setSelected(obj.optBoolean("all"));
      if (obj.has("start")) {
        startPicker.setTime(obj.getLong("start"));
      }
      if (obj.has("end")) {
        long time = obj.getLong("end");
        // An open-ended end becomes exactly now plus one day, not the start of a day as in the
        // constructor.
        if (time == -1)
          endPicker.setTime(System.currentTimeMillis() + 86400000L);
        else
          endPicker.setTime(time);
      }
      if (obj.has("metricsTable")) {
        tableConfig = parseTableConfig(obj.optJSONObject("metricsTable"), Columns.StrategyMetrics.ALL);
        if (tableConfig != null) {
          // Tabs are built on demand, so each tab is built before its table is configured.
          metricsTab.ensureBuilt();
          tableConfig.configure(metricsTab.metricsTable);
        }
      }
      if (obj.has("periodTable")) {
        tableConfig = parseTableConfig(obj.optJSONObject("periodTable"), Columns.Period.ALL);
        if (tableConfig != null) {
          periodsTab.ensureBuilt();
          tableConfig.configure(periodsTab.periodsTable);
        }
      }
      if (obj.has("tradesTable")) {
        tableConfig = parseTableConfig(obj.optJSONObject("tradesTable"), Columns.Trade.TRADE_REPORT);
        if (tableConfig != null) {
          tradesTab.ensureBuilt();
          tableConfig.configure(tradesTab.table);
        }
      }
      if (obj.has("executionsTable")) {
        tableConfig = parseTableConfig(obj.optJSONObject("executionsTable"), Columns.Execution.ALL);
        if (tableConfig != null) {
          executionsTab.ensureBuilt();
          tableConfig.configure(executionsTab.table);
        }
      }
    } catch(Exception exc) {}
  }

  /**
   * Updates every tab's title, including tabs that are not selected.
   */
  private void refreshTabs() {
    for(Tab tab: tabs.getTabs()) {
      ReportTab rt = (ReportTab) tab.getContent();
      rt.refreshTitle();
    }
  }

  /**
   * Only the selected tab is built and refreshed; other tabs catch up when they are selected.
   */
  private void refreshSelectedTab() {
    Tab tab = tabs.getSelectionModel().getSelectedItem();
    ReportTab rt = (ReportTab)tab.getContent();
    rt.ensureBuilt();
    rt.refresh();
  }

  /**
   * Setting the property runs its listener on the caller's thread; from the generate button that
   * is the AsyncRunner task, so calculate() runs off the FX thread.
   */
  public void setReport(TradeReport report) {
    reportProperty.set(report);
  }

  public TradeReport getReport() {
    return (TradeReport) reportProperty.get();
  }

  public ObjectProperty reportProperty() {
    return reportProperty;
  }

  /**
   * Factories for the column converters used by the report tabs.
   */
  static StringConverter doubleFormatConverter(final String format) {
    return new DoubleFormatConverter(format);
  }

  private static StringConverter integerFormatConverter(final int decp) {
    return new IntegerFormatConverter(decp);
  }

  static StringConverter formatConverter(final String format) {
    return new DateTimeConverter(format);
  }

  // Helpers the panel builds its controls with.

  String translate(String key) {
    return BaseDialog.getString(key);
  }

  private CheckBox createCheckBox(String key, boolean selected) {
    CheckBox box = new CheckBox(translate(key));
    box.setSelected(selected);
    box.selectedProperty().addListener((o, oldVal, newVal) -> enableFields());
    return box;
  }

  private Insets createInsets(int size) {
    return new Insets(size);
  }

  /** The instrument choice; refreshInstruments fills it with "All" and the traded instruments. */
  private ComboBox createInstrumentBox() {
    return new ComboBox();
  }

  private Tab createTab(String key, ReportTab content) {
    Tab tab = new Tab(translate(key), content);
    tab.setClosable(false);
    return tab;
  }

  /**
   * Report generation is handed to AsyncRunner.execute instead of running in the click handler.
   */
  private void runInBackground(Runnable r) {
    AsyncRunner.execute(r);
  }

  /** The instrument that getNVPs saved by its symbol. */
  private MWInstrument parseInstrument(String symbol) {
    return CommonUtil.isBlank(symbol) ? null : MWInstrument.get(symbol, (String) null);
  }

  /**
   * Turns the column array into a list for readTableConfig.
   */
  private TableConfig parseTableConfig(JSONObject json, TableColumnInfo[] columns) {
    return readTableConfig(json, Arrays.asList(columns));
  }

  TabPane tabs;
  private ObjectProperty reportProperty = new SimpleObjectProperty();
  private MetricsTab metricsTab;
  private PeriodsTab periodsTab;
  private TradesTab tradesTab;
  private ExecutionsTab executionsTab;

  private ComboBox instrumentBox;
  private AccountComboBox accountBox = new AccountComboBox();
  private DateTimePicker startPicker, endPicker;
  private CheckBox allTradesBox;
  private Button generateButton;
  /**
   * Set in onTradesUpdated and cleared in the redraw callback, both on the FX thread.
   */
  private boolean tradesUpdatedWhileBusy;
}
