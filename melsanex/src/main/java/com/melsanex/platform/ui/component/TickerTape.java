/*
 * Horizontal strip that shows one item per configured live ticker in an HBox and scrolls them one
 * at a time. Each cycle waits a delay that depends on the speed setting, animates the box left by
 * the second item's offset, then moves the first item to the end and resets the box. The items
 * therefore keep rotating while there are at least two. A config change for the ticker tape
 * rebuilds the items and destroys the old ones.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.LiveTicker;

import cu.ConfigListener;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class TickerTape extends Pane implements ConfigurableComponent, ConfigListener {
    private List items = new ArrayList();
    private HBox box;
    private Timeline timeline;

    public TickerTape() {
        // Runs before the box exists, so setTickers skips updating the box children and the box is
        // built below from the new items.
        setTickers(AppConfig.getTickers());
        box = new HBox(5, (Node[]) items.toArray(new TickerItem[0]));
        getChildren().add(box);
        box.setLayoutY(4);
        timeline = new Timeline();
        setMinHeight(scale(22));
        AppConfig.addSettingsListener(this);
        // An empty list returns here, before the scroll is scheduled.
        if (CommonUtil.isEmpty(items)) return;
        UIUtil.runDelayed(() -> animateScroll(), getScrollDelay());
    }

    @Override
    public void updated(Enums.ConfigOption option) {
        if (option != Enums.ConfigOption.TICKER_TAPE) return;
        setTickers(AppConfig.getTickers());
    }

    @Override
    public void destroy() {
        for (TickerItem item : (List<TickerItem>) items) item.destroy();
        items.clear();
        AppConfig.removeSettingsListener(this);
    }

    private long getScrollDelay() {
        // Speeds map to delays in milliseconds, e.g. MEDIUM waits 4000; any speed not listed falls
        // through to 5000.
        switch (AppConfig.getTickerTapeSpeed()) {
            case VERY_SLOW:
                return 10000;
            case SLOW:
                return 7000;
            case MEDIUM:
                return 4000;
            case FAST:
                return 2000;
            case VERY_FAST:
                return 1000;
        }
        return 5000;
    }

    private void scrollNext() {
        // Rotates the list: items A, B, C become B, C, A. The box then snaps back to x = 2 and is
        // centered vertically.
        TickerItem item = (TickerItem) items.remove(0);
        items.add(item);
        box.getChildren().setAll(items);
        box.setLayoutX(2);
        box.setLayoutY((getHeight() - box.getHeight()) / 2);
        UIUtil.runDelayed(() -> animateScroll(), getScrollDelay());
    }

    private void animateScroll() {
        // Fewer than two items ends the chain here; it restarts only when setTickers or the
        // constructor schedules it again.
        if (CommonUtil.isEmpty(items) || items.size() < 2) return;
        // The target x is the negative of the second item's offset, so after 300 ms the second
        // item sits where the first began; the key frame's handler then calls scrollNext.
        KeyValue value = new KeyValue(box.layoutXProperty(), -((TickerItem) items.get(1)).getLayoutX());
        timeline.getKeyFrames().setAll(new KeyFrame(Duration.millis(300), (ActionEvent event) -> scrollNext(), value));
        timeline.play();
    }

    private void setTickers(List tickers) {
        List newItems = new ArrayList();
        for (LiveTicker ticker : (List<LiveTicker>) tickers) {
            newItems.add(new TickerItem(this, ticker));
        }
        List old = items;
        items = newItems;
        for (TickerItem ti : (List<TickerItem>) old) ti.destroy();
        if (box != null) box.getChildren().setAll(items);
        // Scheduling only when the old list had fewer than two items keeps a second scroll chain
        // from starting while one is already running.
        if (old.size() < 2) UIUtil.runDelayed(() -> animateScroll(), getScrollDelay());
    }
}
