/*
 * A chart tab for one bar size. A primary-button press switches the owner's chart to that size.
 * Its context menu offers configuration, removal of the size from the configured list, and the
 * next and previous bar size actions. Presses are ignored while the chart panel is locked.
 */
package chart;

import app.prefs.PreferencesDialog;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.fx.BaseTab;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.ui.draw.ChartPanel;

import cu.ConfigListener;

import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;

class BarSizeTab extends BaseTab {
    final ChartTabs owner;
    final BarSize barSize;

    public BarSizeTab(ChartTabs owner, BarSize barSize) {
        super(barSize.toString());
        this.owner = owner;
        getStyleClass().add("bar-size-tab");
        this.barSize = barSize;
    }

    @Override
    protected void onMousePressed(MouseEvent me) {
        ChartPanel cp = owner.chartPane.getChartPanel();
        // When the chart is locked, the handler returns before super runs, so neither the tab
        // selection nor the bar size changes.
        if (cp != null && cp.isLocked()) {
            return;
        }

        super.onMousePressed(me);
        // The selected tab stays selected while another size is shown (Bar Type): a press on it
        // goes back to its size.
        if (me.isPrimaryButtonDown()) owner.chartPane.setBarSize(barSize);
    }

    /** Opens the context menu */
    @Override
    protected void onContextMenu(ContextMenuEvent e) {
        ContextMenu menu = new ContextMenu();
        owner.addItem(menu, "LBL_CONFIGURE", evt -> {
            PreferencesDialog pd = new PreferencesDialog();;
            pd.selectPage();
            pd.show();
        });
        owner.addItem(menu, "REMOVE_BAR_SIZE", evt -> {
            // Removal edits the stored bar size list and writes the whole list back through
            // AppConfig.
            List<BarSize> bars = AppConfig.getBarSizes(null);
            bars.remove(barSize);
            AppConfig.setChartBarSizes(bars);
        });
        ((ConfigListener) owner).getMenuBuilder().addAction(menu, Enums.Action.NEXT_BAR_SIZE);
        ((ConfigListener) owner).getMenuBuilder().addAction(menu, Enums.Action.PREV_BAR_SIZE);
        // The two navigation actions come from the owner's menu builder, which needs the owner to
        // also be a ConfigListener; otherwise the casts fail.
        UIUtil.showContextMenu(menu,e);
    }


}
