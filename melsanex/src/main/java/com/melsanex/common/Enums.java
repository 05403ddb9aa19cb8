package com.melsanex.common;

import com.melsanex.common.ui.ImageLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.effect.Blend;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.ColorInput;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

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

    /**
     * The icon drawn in the fill colour on a square of the background colour with a border of the
     * stroke colour; a null colour leaves that part out.
     */
    public Node createGraphic(Color fill, Color stroke, Color background, int size) {
      ImageView view = (ImageView)get(size);
      if (fill != null) {
        // The fill colour is kept where the image is drawn: its alpha masks a plain colour.
        view.setEffect(new Blend(BlendMode.SRC_ATOP, null, new ColorInput(0, 0, size, size, fill)));
      }
      StackPane pane = new StackPane(view);
      pane.setPadding(new Insets(1));
      if (background != null) pane.setBackground(new Background(new BackgroundFill(background, new CornerRadii(2), Insets.EMPTY)));
      if (stroke != null) pane.setBorder(new Border(new BorderStroke(stroke, BorderStrokeStyle.SOLID, new CornerRadii(2), BorderWidths.DEFAULT)));
      return pane;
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
