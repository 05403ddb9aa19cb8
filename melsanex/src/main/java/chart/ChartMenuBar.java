/*
 * Builds the menu bar of a chart window: the constructor creates one DynamicMenu per top-level
 * menu, each given a fill method that receives that menu's item list and adds actions or items to
 * it. Feature checks in DataFeatures decide whether the strategy menu, the template submenu and
 * the analysis-pack items appear, and ServiceManager state decides which connection entries the
 * File menu gets. The File menu works on the chart panel held by the inherited context, and
 * hasActiveChart reports whether that context currently has an active chart.
 */
package chart;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.ui.util.DynamicMenu;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.service.DataSourceEntry;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.draw.ChartPanel;

import ui.BaseMenuBar;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

class ChartMenuBar extends BaseMenuBar {
    /**
     * The window is passed to the base class along with its own menu title, and the fill methods
     * reach it through the inherited window reference.
     */
    public ChartMenuBar(ChartFrame uihost, ChartFrame window) {
        super(window, window.getMenuTitle());

        // Each menu's items come from its fill method below.
        DynamicMenu fileMenu = new DynamicMenu(getString("LBL_FILE"), (list) -> fillFileMenu(list));
        DynamicMenu editMenu = new DynamicMenu(getString("LBL_EDIT"), (list) -> fillEditMenu(list));
        DynamicMenu viewMenu = new DynamicMenu(getString("LBL_VIEW"), (list) -> fillViewMenu(list));
        DynamicMenu studyMenu = new DynamicMenu(getString("LBL_STUDY"), (list) -> fillStudyMenu(list));
        DynamicMenu strategyMenu = new DynamicMenu(getString("LBL_STRATEGY"), (list) -> fillStrategyMenu(list));
        DynamicMenu formatMenu = new DynamicMenu(getString("LBL_FORMAT"), (list) -> fillFormatMenu(list));
        DynamicMenu windowMenu = new DynamicMenu(getString("LBL_WINDOW"), (list) -> fillWindowMenu(list));
        DynamicMenu helpMenu = new DynamicMenu(getString("LBL_HELP"), (list) -> fillHelpMenu(list));

        // The menus keep the same order in both cases; only the strategy menu is added when
        // strategies are enabled.
        if (!DataFeatures.isStrategyEnabled())
            getMenus().setAll(fileMenu, editMenu, viewMenu, studyMenu, formatMenu, windowMenu, helpMenu);
        else
            getMenus().setAll(fileMenu, editMenu, viewMenu, studyMenu, strategyMenu, formatMenu, windowMenu, helpMenu);
    }

    protected void fillFileMenu(ObservableList children) {
        // Actions are passed in the order they should appear, with TB_SEPARATOR entries placed
        // between the groups.
        addActions(children, Enums.Action.NEW_CHART_WINDOW, Enums.Action.NEW_DOM_WINDOW, Enums.Action.NEW_ORDER_BOOK_WINDOW,
            Enums.Action.NEW_TS_WINDOW, Enums.Action.NEW_CHART_TAB, Enums.Action.TB_SEPARATOR, Enums.Action.NEW_ANALYSIS,
            Enums.Action.NEW_UNTITLED, Enums.Action.MANAGE_ANALYSES, Enums.Action.TB_SEPARATOR, Enums.Action.SAVE, Enums.Action.SAVE_ALL, Enums.Action.SAVE_AS);
        // Adds menu items for the current chart panel; the same call fills the template submenu
        // when templates are enabled.
        ActionDispatcher.addMenuItems(children, (ChartPanel) context.chartPanelProperty().get());
        if (DataFeatures.isTemplateEnabled())
            ActionDispatcher.addMenuItems(addSubMenu(children, "LBL_TEMPLATE").getItems(), (ChartPanel) context.chartPanelProperty().get());
        addActions(children, Enums.Action.TB_SEPARATOR, Enums.Action.IMPORT_DATA);
        addActions(children, Enums.Action.IMPORT_TICK_DATA);
        addActions(children, Enums.Action.EXPORT_DATA, Enums.Action.IMPORT_ANALYSIS, Enums.Action.EXPORT_ANALYSIS);
        // Pack export and import are offered only when the ANALYSIS_PACK feature is enabled; the
        // analysis import and export above are always added.
        if (DataFeatures.isEnabled(Enums.Feature.ANALYSIS_PACK))
            addActions(children, Enums.Action.EXPORT_PACK, Enums.Action.IMPORT_PACK);
        addActions(children, Enums.Action.TB_SEPARATOR, Enums.Action.SAVE_AS_IMAGE);

        // The branch below depends on how many services are available: with two or more, the two
        // submenus are added; with one or none, an available connection gives a DISCONNECT item, a
        // possible connection gives a CONNECT item, and otherwise no connection entry is added and
        // EXIT follows directly.
        List<DataSourceEntry> available = ServiceManager.getAvailableServices();
        // With more than one available service, connection choices go into Connect and Disconnect
        // submenus instead of a single item.
        if (available.size() > 1) {
            Menu connect = createMenu("LBL_CONNECT");
            Menu disconnect = createMenu("LBL_DISCONNECT");
            for (DataSourceEntry entry : available) {
            }
            children.add(connect);
            children.add(disconnect);
        }
        else if (ServiceManager.isConnected()) {
            // Disconnect runs inside the click handler; the finally block clears the busy state
            // even when it fails, and failures are shown as an error dialog.
            addCheckItem(children, ServiceManager.isConnected(), "DISCONNECT", null, evt -> {
                // The ticker tape panel is marked busy before the disconnect call so the
                // disconnect is visible while it runs.
                Console.getTickerTapePanel().setBusy(true);
                try {
                    ServiceManager.disconnect();
                } catch (Exception e) {
                    getDialogs().showError("TITLE_CONNECTION_ERROR", e.getMessage());
                }
                finally {
                    Console.getTickerTapePanel().setBusy(false);
                }
            });
        }
        else if (ServiceManager.canConnect()) {
            // This branch is reached only when there are fewer than two available services and
            // ServiceManager reports no current connection.
            addItem(children, "CONNECT", evt -> {
                // Connecting is handed to AsyncRunner.execute instead of running inside the click
                // handler, unlike disconnect above.
                AsyncRunner.execute(()-> Console.getTickerTapePanel().connect());
            });
        }

        // EXIT closes the window this menu bar belongs to, through window.close().
        addItem(children, "EXIT", evt -> window.close());
    }

    protected void fillEditMenu(ObservableList<MenuItem> children) {
        // The Edit menu is a fixed list of actions with no feature or connection checks.
        addActions(children, Enums.Action.UNDO, Enums.Action.REDO, Enums.Action.TB_SEPARATOR, Enums.Action.MOVE_FRONT,
            Enums.Action.MOVE_BACK, Enums.Action.TB_SEPARATOR, Enums.Action.LOCK_COMPONENTS, Enums.Action.LOCK_STUDIES,
            Enums.Action.LOCK_SCROLL, Enums.Action.TB_SEPARATOR, Enums.Action.SEARCH_INSTRUMENT, Enums.Action.CHANGE_INTERVAL);
    }

    protected void fillViewMenu(ObservableList<MenuItem> children) {
        // The View menu adds every panel and display action unconditionally, in three
        // separator-divided groups followed by the menu-bar and status-bar toggles.
        addActions(children, Enums.Action.SHOW_TABS, Enums.Action.SHOW_GRID, Enums.Action.SHOW_VOLUME, Enums.Action.SHOW_CROSS_HAIR,
            Enums.Action.SHOW_CURSOR_DATA, Enums.Action.SHOW_COMPONENT_PANEL, Enums.Action.SHOW_OBJECT_VIEWER,
            Enums.Action.SHOW_BIRDS_EYE_VIEW, Enums.Action.TB_SEPARATOR, Enums.Action.SHOW_TRADE_PANEL, Enums.Action.SHOW_DOM_PANEL,
            Enums.Action.SHOW_ORDER_BOOK, Enums.Action.SHOW_TS_PANEL, Enums.Action.TB_SEPARATOR, Enums.Action.AUTO_SCALE,
            Enums.Action.SEMI_LOG, Enums.Action.ZOOM_OUT, Enums.Action.GOTO_DATE, Enums.Action.TIME_SPAN,
            Enums.Action.SHOW_REPLAY_MODE, Enums.Action.TB_SEPARATOR, Enums.Action.SHOW_MENU_BAR, Enums.Action.SHOW_STATUS_BAR);
    }

    protected void fillStudyMenu(ObservableList<MenuItem> children) {
        addActions(children, Enums.Action.ADD_STUDY, Enums.Action.STUDY_EDITOR, Enums.Action.TB_SEPARATOR,
            Enums.Action.AUTO_ANALYZE, Enums.Action.APPLY_TEMPLATE);
    }

    /**
     * Only reached through strategyMenu, which the constructor adds only when strategies are
     * enabled; NEW_ANALYSIS and MANAGE_ANALYSES also appear in the File menu, so both menus offer
     * them.
     */
    protected void fillStrategyMenu(ObservableList<MenuItem> children) {
        addActions(children, Enums.Action.NEW_ANALYSIS, Enums.Action.OPEN_ANALYSIS, Enums.Action.MANAGE_ANALYSES,
            Enums.Action.TB_SEPARATOR, Enums.Action.OFA_MODE, Enums.Action.SHOW_OFA_ALGOX);
    }

    protected void fillFormatMenu(ObservableList<MenuItem> children) {
        // Colour, line and font actions come before PREFERENCES, which sits alone after the last
        // separator.
        addActions(children, Enums.Action.SET_LINE_COLOR, Enums.Action.SET_FILL_COLOR, Enums.Action.SET_TEXT_COLOR,
            Enums.Action.SET_LINE_WIDTH, Enums.Action.SET_LINE_DASH, Enums.Action.TB_SEPARATOR, Enums.Action.INCREASE_FONT,
            Enums.Action.DECREASE_FONT, Enums.Action.TB_SEPARATOR, Enums.Action.PREFERENCES);
    }

    @Override
    protected boolean hasActiveChart() {
        // A chart counts as active whenever the context's active chart property holds any non-null
        // value.
        return context.activeChartProperty().get() != null;
    }
}
