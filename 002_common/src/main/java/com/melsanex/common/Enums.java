package com.melsanex.common;

import com.melsanex.common.ui.ImageLoader;
import javafx.scene.Node;
import javafx.scene.image.ImageView;

/**
 * Enumerations shared by the platform's windows and settings.
 */
public class Enums {
  /** The icons of buttons, menus and tabs. */
  public enum Icon {
    ACCOUNTS, ALERTS, ARROW_DOWN, ARROW_UP, BOOK, CANCEL_ALERT, CHART, CLEAR_ALERTS, CLOSE, COPY, DATABASE_PLUS,
    DELETE, DELETE_ALL, DOM, EXPORT_DATA, EXPORT_EXCEL, FILTER, GRID, IMPORT_DATA, KEY, LINK_DOCK, LOCK, LOG, MONEY,
    NEW_DOCUMENT, ORDERS, PENCIL, PLUS, POPOUT, POSITIONS, PREFERENCES, REFRESH, SEARCH_ADD, SHOW_FILLED_ORDERS,
    SMALL_PLUS, TRADES, TRADE_REPORT, TRASH_BIN, UNLOCK, WATCH_LIST;

    /** The icon's image at its usual size of 16 pixels. */
    public Node get() {
      return get(16);
    }

    /** The icon's image (images/icons/NAME.png) scaled to the size in pixels. */
    public Node get(int size) {
      ImageView view = new ImageView(ImageLoader.getImage("images/icons/" + name().toLowerCase() + ".png"));
      view.setFitWidth(size);
      view.setFitHeight(size);
      view.setPreserveRatio(true);
      return view;
    }
  }

  /** Days of the week, Monday first, as rules and reports name them. */
  public enum DayOfWeek {
    MON, TUE, WED, THU, FRI, SAT, SUN
  }

  /** Where the tabs of a dock station or its pages sit. */
  public enum TabLocation {
    TOP, BOTTOM
  }

  public static class Text {
    /** The frame drawn around a text box. */
    public enum Outline {
      NONE, RECTANGLE, ROUNDED
    }
  }
}
