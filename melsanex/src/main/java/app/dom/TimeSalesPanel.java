/*
 * Shows a live time-and-sales table of trades for one instrument, with a toolbar above it. A panel
 * without an owner picks its instrument with its own selector and finds the ticker itself; a panel
 * with an owning DockPage binds both to the owner. Live ticks pass through an AggregateFilter into
 * a newest-first buffer under pendingLock, and a UIUpdater task, posted at most about once a
 * second while one is pending, moves the buffer into the table. reloadTicks refetches history on a
 * background thread, filters it with its own filter, replaces the rows and then resets the live
 * filter. destroy unhooks everything and nulls the fields, so it must be the last call.
 */
package app.dom;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.common.MWException;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.fx.DateTimePicker;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.InstrumentImpl;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.sdk.common.AggregateFilter;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.srvc.ServiceContext;

import controls.InstrumentSelector;
import cu.ConfigListener;
import chart.DockPage;
import feed.TickListener;
import bars.Tick2;

import java.awt.Font;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

public class TimeSalesPanel extends BorderPane implements ConfigurableComponent, SettingsProvider, RowFormatSource, ConfigListener, TickListener {
	private File gridStyleFile;

	/**
	 * The one task object that tick posts to UIUpdater; it moves the buffered ticks into the
	 * table.
	 */
	private UIUpdater.Task refreshTask = () -> flushPendingTicks();

	/**
	 * A per-panel copy of the app-wide time-and-sales settings, edited by the toolbar and
	 * preferences and destroyed with the panel.
	 */
	private TSSettings settings = (TSSettings) AppConfig.getTimeSalesSettings().clone();

	private InstrumentSelector instrumentSelector;
	private Spinner rowsSpinner;
	private ToolBar toolBar;
	private TableView table;
	private TableConfig tableConfig;
	
	/**
	 * Set while a reload runs, so a second reloadTicks call returns at once instead of
	 * overlapping.
	 */
	private boolean updatingTicks = false;
	/**
	 * True from the moment tick posts refreshTask until flushPendingTicks finishes.
	 */
	private boolean tickUpdatePending = false;
	/**
	 * Marks ticks that came in while a flush was pending, so the flush runs once more for them.
	 */
	private boolean tickUpdateRequeued = false;
	/**
	 * When tick last posted refreshTask; -1 until the first post.
	 */
	private long lastUpdateTime = -1;

	/**
	 * Newest-first buffer that the live filter's callback fills; flushPendingTicks and
	 * resetAggregateFilter swap in a new list under pendingLock.
	 */
	private List pendingTicks = new ArrayList();
	private final Object pendingLock = new Object();
	private DockPage owner;
	/**
	 * Stays null until resetAggregateFilter runs in the constructor; tick drops every tick while
	 * it is null.
	 */
	private AggregateFilter aggregateFilter = null;
	private RowFormat rowFormat;
	
	private ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
	private ObjectProperty<Ticker> ticker = new SimpleObjectProperty<>();
	private BooleanProperty gridVisible = new SimpleBooleanProperty(false);
	private BooleanProperty locked = new SimpleBooleanProperty(false);
	private BooleanProperty toolBarVisible = new SimpleBooleanProperty(true);
	/**
	 * The trade limits only reach a filter while their enabled flag is set; otherwise 0 is passed.
	 */
	private float minTrade = 0;
	private float maxTrade = 0;
	
	/**
	 * Reloads when an InstrumentImpl ticker's replay property changes; kept in a field so the same
	 * instance can be removed again.
	 */
	private ChangeListener<Boolean> replayListener = (ObservableValue<? extends Boolean> v, Boolean old, Boolean val) -> reloadTicks();
	
	private boolean destroyed = false;
	private boolean minFilterEnabled = false;
	private boolean maxFilterEnabled = false;

	/**
	 * Standalone panel: with no owner, the instrument listener derives the ticker from LiveTicker.
	 */
	public TimeSalesPanel(MWInstrument instrument) {
		this((DockPage) null);
		setInstrument(instrument);
	}
	
	/**
	 * A non-null owner binds instrument and ticker to it and adds a close button; null gives the
	 * standalone layout with a selector.
	 */
	public TimeSalesPanel(DockPage owner) {
		setMinWidth(175);
		this.owner = owner;
		if (owner != null) setPrefWidth(400);
		
		rowsSpinner = createSpinner(settings.get("rows", 0), 10, 99999, 1);
		rowsSpinner.setMinWidth(scale(50));
		rowsSpinner.setPrefWidth(scale(100));
		// Any change of row count refetches the whole table rather than trimming it.
		rowsSpinner.valueProperty().addListener((v, o, o1) -> reloadTicks());

		toolBar = new ToolBar();
		setTop(toolBar);
		
		tableConfig = new TableConfig(Columns.Tick.ALL);
		tableConfig.setVisibleColumns(getVisibleColumns());
		tableConfig.setBindWidth(false);
		
		table = createTable(false);
		table.getStyleClass().remove("hidden-hscroll");
		table.setFocusTraversable(false);
		
		table.setPlaceholder(new Label());
		table.setRowFactory(view -> {TableRow row = new TableRow(); row.getStyleClass().add("time-sales"); return row;});
		// A filter sees the scroll before the table does, so scrollHandler can consume a modified
		// scroll before it moves the rows.
		table.addEventFilter(ScrollEvent.ANY, scrollHandler);
		setCenter(table);
		
		toolBarVisible.addListener((v, old, val) -> UIUtil.runOnFxThread(() -> setTop(val ? toolBar : null)));
		gridVisible.addListener((v, old, val) -> updateGridStyle());

		instrument.addListener((v, old, val) -> {
			UIUtil.runOnFxThread(() -> {
				if (val != null) {
					// Columns are configured only for the first instrument; later changes keep
					// that layout.
					if (old == null) applyColumnConfig();
					if (owner == null) this.ticker.set(LiveTicker.get(val));
				}
				else {
					if (owner == null) this.ticker.set(null);
				}
			});
		});
		// Moves the tick and replay listeners from the old ticker to the new one, then reloads;
		// with an owner this fires whenever the owner's ticker changes.
		ticker.addListener((v, old, val) -> {
			if (old != null) {
				if (old instanceof InstrumentImpl) {
					((InstrumentImpl) old).replayProperty().removeListener(replayListener);
				}
				old.removeTickListener(this);
			}
			if (val != null) {
				if (val instanceof InstrumentImpl) {
					((InstrumentImpl) val).replayProperty().addListener(replayListener);
				}
				val.addTickListener(this);
			}
			reloadTicks();
		});
		
		// A bound JavaFX property can't be set, so setInstrument is only usable on standalone
		// panels.
		if (owner != null) {
			instrument.bind(owner.instrumentProperty());
			ticker.bind(owner.tickerProperty());
		}

		settings.bind("grid", gridVisible);
		settings.bind("locked", locked);
		settings.bind("rows", rowsSpinner.getValueFactory().valueProperty());

		// Applies preference changes to the table as they happen.
		settings.addPropertyChangeListener(e -> {
			switch(e.getPropertyName()) {
			case "colors":
				applyColumnConfig();
				break;
			case "tableFont":
			case "stripe":
				updateRowFormat();
				break;
			case "fixedRowHeight":
				if (settings.isFixedRowHeightEnabled()) {
					// A new height applies only while fixed height is on; otherwise it is stored
					// for later.
					table.setFixedCellSize(CommonUtil.toInt(e.getNewValue()));
				}
				break;
			case "fixedRowHeightEnabled":
				// Switching fixed height off hands row height back to the table's computed size.
				table.setFixedCellSize(CommonUtil.toBoolean(e.getNewValue()) ? settings.getFixedRowHeight() : Control.USE_COMPUTED_SIZE);
				break;
			case "loc":
				if (owner != null) UIUtil.runLater(() -> owner.updateLocation());
				break;
			}
		});
		
		// Order: grid style, theme listener, then the live filter, which must exist before tick
		// buffers anything, and last the toolbar.
		updateGridStyle();
		AppConfig.addSettingsListener(this);
		resetAggregateFilter();

		rebuildToolBar();
	}
	
	/**
	 * While the grid is on, writes a temporary CSS rule from the grid widths and colour, adds it
	 * as a stylesheet and tags the panel with its class; with the grid off, removes only a sheet
	 * that was added.
	 */
	void updateGridStyle() {
		if (settings.isGrid()) {
			try {
				gridStyleFile = File.createTempFile("TV_TmpGridStyle", ".css");
				gridStyleFile.deleteOnExit();

				PrintWriter pw = new PrintWriter(gridStyleFile);
				// Borders go top, right, bottom, left, so gridV=1 and gridH=1 give "0 1 1 0": each
				// cell draws only its right and bottom edges.
				String css = ".tmp-grid-style .table-cell {" 
						 +" -fx-border-width: 0 "+settings.getGridV()+" "+settings.getGridH()+" 0;";
				css += " -fx-border-color: "+UIUtil.toCssColor(settings.getGridColor())+";";
				pw.println(css+" }");
				pw.flush();
				pw.close();

				getStylesheets().add(gridStyleFile.toURI().toString());
				// Removing before adding keeps a single copy of the class.
				getStyleClass().remove("tmp-grid-style");
				getStyleClass().add("tmp-grid-style");
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else if (gridStyleFile != null) {
			getStylesheets().remove(gridStyleFile.toURI().toString());
			getStyleClass().remove("tmp-grid-style");
			gridStyleFile = null;
		}
	}

	public void focusInstrumentSelector() {
		UIUtil.runOnFxThread(() -> {
			if (instrumentSelector != null) instrumentSelector.requestFocus();
		});
	}
	
	/**
	 * The layout depends on the owner and on whether an end time is on; a standalone panel gets a
	 * new InstrumentSelector on every call.
	 */
	public void rebuildToolBar() {
		List items = new ArrayList();

		items.add(createSpacer(2));
		if (owner == null) {
			instrumentSelector = new InstrumentSelector(instrument);
			items.add(instrumentSelector);
			items.add(createSpacer(5));
		}
		
		// With an end time, the rows label is dropped and a date-time picker follows the spinner.
		if (settings.isEndTimeEnabled()) {
			items.add(rowsSpinner);
			items.add(createSpacer(3));
			DateTimePicker endTimePicker = new DateTimePicker(settings.getEndTime(), true);
			endTimePicker.dateTimeProperty().addListener((v, old, val) -> {
				// Stores the picked time first, so the reload, run on a later FX pulse, reads it.
				settings.set("endTime", endTimePicker.getTimeMillis());
				UIUtil.runLater(() -> reloadTicks());
			});
			items.add(endTimePicker);
		}
		else {
			items.add(createLabel("LBL_ROWS"));
			items.add(createSpacer(3));
			items.add(rowsSpinner);
		}

		items.add(createSeparator());
		items.add(createIconButton(Enums.Icon.REFRESH, "REFRESH_TS", e -> reloadTicks()));
		items.add(createToggle(Enums.Icon.GRID, "SHOW_TS_GRID", gridVisible));
		items.add(createIconToggle(Enums.Icon.LOCK, Enums.Icon.UNLOCK, "LOCK_TS", locked));
		items.add(createIconButton(Enums.Icon.PREFERENCES, "TS_PREFERENCES", e -> new TsPreferencesDialog(this).show()));
		if (owner != null) {
			items.add(createIconButton(Enums.Icon.CLOSE, "CLOSE_PANEL", e -> owner.setPanelVisible(false)));
		}

		toolBar.getItems().setAll(items);
	}

	/**
	 * Runs once; after it, the properties, table and config are null and no other method may be
	 * called.
	 */
	@Override
	public void destroy() {
		if (destroyed) return;
		destroyed = true;
		
		AppConfig.removeSettingsListener(this);
		cleanupNode((Node) table);
		cleanupNode(this);

		settings.destroy();
		instrument.unbind();
		Ticker ticker = this.ticker.get();
		if (ticker != null) {
			if (ticker instanceof InstrumentImpl) {
				((InstrumentImpl) ticker).replayProperty().removeListener(replayListener);
			}
			ticker.removeTickListener(this);
		}
		
		// Detaches each column from this panel as its format source.
		for(Object o : tableConfig.getColumns()) {
			TableColumnInfo ci = (TableColumnInfo) o;
			ci.setConfig(null);
		}
		
		if (instrumentSelector != null) {
			instrument.unbindBidirectional(instrumentSelector.instrumentProperty());
			instrumentSelector.destroy();
		}
		gridVisible.unbind();
		toolBarVisible.unbind();
		this.ticker.unbind();
		locked.unbind();
		
		toolBar = null;
		table = null;
		instrumentSelector = null;
		rowsSpinner = null;
		pendingTicks.clear();

		instrument = null;
		this.ticker = null;
		gridVisible = null;
		toolBarVisible = null;
		locked = null;

		replayListener = null;
		tableConfig = null;
	}
	
	@Override
	public void updated(com.melsanex.platform.common.Enums.ConfigOption opt) {
		// Only theme changes affect this panel.
		if (opt != com.melsanex.platform.common.Enums.ConfigOption.THEMES) return;
		UIUtil.runOnFxThread(() -> {
			applyTheme(table);
		});
	}

	/** A table for the trades, themed as the other tables; the menu button picks columns. */
	private TableView createTable(boolean menuButton) {
		TableView t = new TableView();
		t.setTableMenuButtonVisible(menuButton);
		t.getStyleClass().add("hidden-hscroll");
		applyTheme(t);
		return t;
	}

	/** Gives the table the row colours of the theme preferences, as the order book does. */
	private void applyTheme(TableView t) {
		OrderBookPanel.applyTableStyle(t);
	}

	public DockPage getOwner() {
		return owner;
	}
	
	public TSSettings getTSSettings() {
		return settings;
	}
	
	@Override
	public RowFormat getFormat(TableRow row) {
		return rowFormat;
	}
	
	@Override
	public boolean isStripe() {
		return settings.isStripe();
	}

	/**
	 * Points each column at this panel for row formats, then lets the table config build the
	 * columns on the table.
	 */
	private void applyColumnConfig() {
		for(Object o : tableConfig.getColumns()) {
			TableColumnInfo ci = (TableColumnInfo) o;
			ci.setConfig(this);
		}
		tableConfig.configure(table, this);	
	}
	
	/**
	 * Uses the tick columns of the instrument's service context, else time, price and volume; the
	 * constructor runs before any instrument is set, so it gets the defaults.
	 */
	private List getVisibleColumns() {
		MWInstrument i = getInstrument();
		if (i != null) {
			ServiceContext ctx = AppServices.getServiceContext(i);
			if (ctx != null) {
				return CommonUtil.toList(ctx.getTickColumns());
			}
		}
		return CommonUtil.toList(new TableColumnInfo[] {Columns.Tick.TIME, Columns.Tick.PRICE, Columns.Tick.VOLUME});
	}
	
	/**
	 * Settings are read first, so the row format, fixed height, filter and grid built below use
	 * the restored values.
	 */
	@Override
	public void fromJSON(JSONObject json) {
		if (json == null) return;

		settings.fromJSON(json);
		
		// Missing keys give 0 and false, which leaves both trade filters off.
		setMinTrade(json.optFloat("minTrade", 0));
		setMaxTrade(json.optFloat("maxTrade", 0));
		setMinFilterEnabled(json.optBoolean("minFilterEnabled"));
		setMaxFilterEnabled(json.optBoolean("maxFilterEnabled"));
		
		// A saved layout replaces tableConfig only when one exists; otherwise the current columns
		// stay.
		TableConfig table = parseTableConfig(json.optJSONObject("table"), CommonUtil.toList(Columns.Tick.ALL), getVisibleColumns());
		if (table != null) {
			table.setBindWidth(false);
			for(Object o : table.getColumns()) {
				TableColumnInfo ci = (TableColumnInfo) o;
				ci.setConfig(this);
			}
			table.configure(this.table, this);
			table.configureSort(this.table);
			tableConfig = table;
		}
		
		// Rebuilt because the restored end-time option changes the toolbar's layout.
		rebuildToolBar();
		// optBoolean without a default returns false, so state without showToolBar hides the
		// toolbar.
		setToolBarVisible(json.optBoolean("showToolBar"));
		
		updateRowFormat();
		
		if (settings.isFixedRowHeightEnabled()) {
			this.table.setFixedCellSize(settings.getFixedRowHeight());
		}
		else {
			this.table.setFixedCellSize(Control.USE_COMPUTED_SIZE);
		}
		
		// The live filter is rebuilt only after the limits and aggregation settings are restored.
		resetAggregateFilter();
		updateGridStyle();
	}

	/**
	 * The table layout saved under "table" (see SettingsProvider.readTableConfig), or null when none
	 * was saved. Columns that came after the layout was saved are added at the end, shown when
	 * they are among the visible ones.
	 */
	private TableConfig parseTableConfig(JSONObject json, List<TableColumnInfo> columns, List visible) {
		// If, for example, the layout saved TIME and PRICE and VOLUME has been added since, a copy
		// of VOLUME is appended, visible only if it is among the visible columns.
		TableConfig config = readTableConfig(json, columns);
		if (config == null) return null;
		for (TableColumnInfo ci : columns) {
			if (config.getColumns().stream().anyMatch(o -> ((TableColumnInfo) o).hasProperty(ci.getProperty()))) continue;
			TableColumnInfo copy = ci.clone();
			copy.setVisible(visible.stream().anyMatch(o -> ((TableColumnInfo) o).hasProperty(ci.getProperty())));
			config.getColumns().add(copy);
		}
		return config;
	}

	/** The pairs as the one JSON object they are saved as. */
	private String describe(List nvps) {
		return nvp((String[]) nvps.toArray(new String[0]));
	}

	/**
	 * Null when there is no font and striping is on; otherwise a format with the font, which may
	 * be null, and the stripe flag. getFormat returns this same value for every row.
	 */
	private void updateRowFormat() {
		Font f = settings.getTableFont();
		if (f == null && settings.isStripe()) rowFormat = null;
		else rowFormat = new RowFormat(f, settings.isStripe());
	}

	@Override
	public List getNVPs() {
		List nvps = settings.getNVPs();
		String[] own = new String[] {
				nvp("showToolBar", isToolBarVisible()),
				nvp("table", table),
				nvp("minTrade", minTrade),
				nvp("minFilterEnabled", minFilterEnabled),
				nvp("maxTrade", maxTrade),
				nvp("maxFilterEnabled", maxFilterEnabled)
		};
		// fromJSON hands these values to the settings as well; they are written once, as the panel's.
		for (String p : own) nvps.removeIf(n -> ((String) n).startsWith(p.substring(0, p.indexOf(':') + 1)));
		CommonUtil.addAll(nvps, own);
		// Writes the combined object to standard error on each call.
		System.err.println("nvps: "+describe(nvps));
		return nvps;
	}

	public void setToolBarVisible(boolean visible) { toolBarVisible.set(visible); }
	public boolean isToolBarVisible() { return toolBarVisible.get(); }
	public BooleanProperty toolBarVisibleProperty() { return toolBarVisible; }

	public void setMinTrade(float minTrade) {
		this.minTrade = minTrade;
	}
	public float getMinTrade() {
		return minTrade;
	}

	public void setMaxTrade(float maxTrade) {
		this.maxTrade = maxTrade;
	}
	public float getMaxTrade() {
		return maxTrade;
	}
	
	public boolean isMinFilterEnabled() {
		return minFilterEnabled;
	}
	
	public void setMinFilterEnabled(boolean minFilterEnabled) {
		this.minFilterEnabled = minFilterEnabled;
	}

	public boolean isMaxFilterEnabled() {
		return maxFilterEnabled;
	}
	
	public void setMaxFilterEnabled(boolean maxFilterEnabled) {
		this.maxFilterEnabled = maxFilterEnabled;
	}
	
	public MWInstrument getInstrument() {
		return instrument.get();
	}
	
	public void setInstrument(MWInstrument instrument) {
		this.instrument.set(instrument);
	}
	
	public ObjectProperty instrumentProperty() {
		return instrument;
	}
	
	/**
	 * Only a modified scroll resizes rows, by one pixel per event, starting from the fixed height
	 * or, when that is off, from the measured row height.
	 */
	EventHandler scrollHandler = rawEvent -> {
		ScrollEvent e = (ScrollEvent) rawEvent;
		if (!UIUtil.isModifiedScroll(e)) return;
		e.consume();
		int delta = 0;
		if (e.getDeltaY() > 0) delta = 1;
		else if (e.getDeltaY() < 0) delta = -1;
		if (delta == 0) return;
		
		int height = settings.getFixedRowHeight();
		if (!settings.isFixedRowHeightEnabled()) height = UIUtil.getRowHeight(table);
		
		int newHeight = height+delta;
		// Heights stay within 12 to 99: a measured 24 scrolled up becomes 25, while 99 scrolled up
		// is ignored.
		if (newHeight < 12 || newHeight >= 100) return;
		// The height is set before fixed height is switched on, so the enable handler reads the
		// new value and applies 25 at once.
		settings.set("fixedRowHeight", newHeight);
		if (!settings.isFixedRowHeightEnabled()) settings.set("fixedRowHeightEnabled", true);
	};

	/**
	 * Drops ticks while locked or after the end time, feeds the rest to the live filter, and posts
	 * refreshTask unless a flush is pending and the last post was under 1000 ms ago.
	 */
	@Override
	public void tick(Tick2 bcTick) {
		if (settings.isLocked() || aggregateFilter == null) return;

		// We want to save on CPU usage during tick storms, so we keep a list of ticks and update them after a delay.
		// We want to update the time&sales panel immediately for the first data packet, for a more responsive feel.
		
		if (settings.isEndTimeEnabled() && bcTick.getTime() > settings.getEndTime()) return;
		
		// The filter's callback writes into pendingTicks, so it runs under the same lock as the
		// buffer swap.
		synchronized(pendingLock) {
			aggregateFilter.onTick(bcTick);
		}
		
		long curTime = System.currentTimeMillis();
		long diff = curTime-lastUpdateTime;
		// A tick at 0 ms posts; one at 300 ms, with that flush still pending, only sets
		// tickUpdateRequeued; after 1000 ms a new post goes out even if one is pending.
		if (tickUpdatePending && diff < 1000) {
			tickUpdateRequeued = true;
			return;
		}
		tickUpdatePending = true;
		lastUpdateTime = System.currentTimeMillis();
		UIUpdater.postAndReplace(refreshTask);
	}
	
	/**
	 * Swaps the buffer under the lock so the filter keeps filling a fresh list, prepends the
	 * newest-first batch and trims to the row count.
	 */
	private void flushPendingTicks() {
		try {
			if (destroyed) return;
			List ticks = null;
			synchronized(pendingLock) {
				ticks = pendingTicks;
				pendingTicks = new ArrayList();
				tickUpdateRequeued = false;
			}
			if(!CommonUtil.isEmpty(ticks)) {
				table.getItems().addAll(0, ticks);
			}
			
			int rows = settings.get("rows", 0);
			// With 100 rows, 95 shown and 10 new, the 105 items lose the last 5, the oldest.
			if (table.getItems().size() > rows) {
				table.getItems().remove(rows, table.getItems().size());
			}
		}
		finally {
			tickUpdatePending = false;
		}
		// Do we have to reprocess for more ticks
		if (tickUpdateRequeued) flushPendingTicks();
	}
	
	/**
	 * Captures the active trade limits now, then fetches, filters and shows history on an
	 * AsyncRunner thread; a call made while a reload runs is dropped.
	 */
	public void reloadTicks() {
		if (updatingTicks) return;
		updatingTicks = true;
		final float minTrade = minFilterEnabled ? this.minTrade : 0;
		final float maxTrade = maxFilterEnabled ? this.maxTrade : 0;

		AsyncRunner.execute(() -> {
			try {
				TableView table = this.table;
				if (table == null || destroyed) return;
				UIUtil.runAndWait(() -> table.getItems().clear());
				Ticker ticker = this.ticker.get();
				if (ticker == null) return;
				int records = settings.get("rows", 0);
				
				// We increase the number of records, in case the aggregation or min trades will drop some records
				if (settings.isAggregate() || settings.isAggOid() || minTrade > 0 || maxTrade > 0) {
					// With 100 rows, 1000 ticks are fetched; records stays at 1000 for the tail
					// cut below.
					records *= 10;
				}
				LiveTicker lt = LiveTicker.get(ticker.getInstrument());
				// Without an end time, the fetch runs up to one minute past the current time; a
				// replaying ticker is capped at its last timestamp.
				long endTime = AppServices.getCurrentTime()+60000L;
				if (settings.isEndTimeEnabled()) endTime = settings.getEndTime();
				if (ticker.isReplay()) {
					long ts = ticker.getLastTimestamp();
					if (ts < endTime) endTime = ts;
				}

				List ticksList = lt.getTicksByCount(endTime, records, false);
				// destroy may run during the fetch, so it is checked before touching the table
				// again.
				if (destroyed) return;

				if (CommonUtil.isEmpty(ticksList)) {
					UIUtil.runOnFxThread(() -> table.getItems().clear());
					return;
				}
				
				// The tail kept below and the reverse after it treat this order as oldest first.
				CommonUtil.sort(ticksList);

				final List filteredTicks = new ArrayList();
				// A fresh filter, with the same rules as the live one, collects into a local list
				// so the live buffer isn't touched.
				final AggregateFilter filter = new AggregateFilter(settings.isAggOid(), settings.isAggregate() ? settings.getAggPeriod() : 0, minTrade, maxTrade, tk -> {
					filteredTicks.add(tk);
				});

				for(Object o : ticksList) {
					Tick2 t = (Tick2) o;
					filter.onTick(t);
				}
				ticksList = filteredTicks;
				// When the filter drops every tick, the table stays as cleared above.
				if (CommonUtil.isEmpty(ticksList)) return;

				// Keep only the last 'records' ticks
				if (ticksList.size() > records) {
					int x = ticksList.size()-records;
					ticksList = CommonUtil.subList(ticksList, x, x+records);
				}
				Collections.reverse(ticksList);	// latest first
				
				final List finalList = ticksList;
				UIUtil.runAndWait(() -> {
					table.getItems().setAll(finalList);
					UIUtil.refreshTable(table);
				});
			}
			catch(MWException e) {
				// Load errors are shown only through an owner; a standalone panel shows nothing.
				if (getOwner() != null) getOwner().showError("TITLE_ERROR_LOAD_TICKS", e.getMessage());
			}
			finally {
				// Runs on every exit: ticks buffered during the reload are discarded with a new
				// filter, and the guard is cleared.
				resetAggregateFilter();
				updatingTicks = false;
			}
		});
	}
	
	/**
	 * Builds an empty buffer and a live filter from the current settings: an aggregation period of
	 * 0 when aggregation is off, and limits of 0 when their filter is off.
	 */
	private void resetAggregateFilter() {
		synchronized(pendingLock) { 
			pendingTicks = new ArrayList();
			float minTrade = minFilterEnabled ? this.minTrade : 0;
			float maxTrade = maxFilterEnabled ? this.maxTrade : 0;
			// The callback prepends, keeping the buffer newest first for flushPendingTicks.
			aggregateFilter = new AggregateFilter(settings.isAggOid(), settings.isAggregate() ? settings.getAggPeriod() : 0, minTrade, maxTrade, tk -> { pendingTicks.add(0, tk);});
		}
	}
	
	@Override
	public Settings getSettings() {
		return getTSSettings();
	}
	
	
}
