/*
 * Wraps one TPWidget type, which is all it stores and all toJSON writes. Each call to createNode
 * builds a new node from that type and ties it to the DomPanelState. Entry buttons call
 * AppServices with values read from the state at click time. The quantity spinner, quantity
 * buttons and combo boxes read and write the state's properties. Static helpers build each kind of
 * node.
 */
package config;

import app.dom.DomPanelState;

import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.Enums.TPWidget;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.AppServices;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

/**
 * One widget of a custom trade panel. It builds its node for the trading state of the panel it is
 * shown in: an entry button places its order with the state's instrument, account, quantity, TIF
 * and exit strategy, and the choosers edit those values of the state.
 */
public class WidgetEntry
{
  /** The quantities the quantity selector offers as buttons. */
  private static final float[] QUICK_QUANTITIES = { 1, 2, 5, 10 };

  private final TPWidget type;

  public WidgetEntry(TPWidget type)
  {
    this.type = type;
  }

  /** Reads the form written by toJSON. */
  public WidgetEntry(JSONObject obj)
  {
    // org.json's getString throws when the key is missing, and valueOf throws
    // IllegalArgumentException for a name that is not a TPWidget constant.
    this(TPWidget.valueOf(obj.getString("type")));
  }

  public boolean hasType(TPWidget t)
  {
    return type == t;
  }

  /**
   * A new node of the widget working on the state. Entry buttons are registered with the state,
   * which enables them while entries are allowed.
   */
  public Node createNode(DomPanelState state)
  {
    switch (type) {
      case BUY_MARKET:
        // The lambda reads the ticker, account, quantity, TIF and exit strategy only when clicked,
        // so changes made in the choosers after the node was built are used.
        return entryButton(state, "Buy Mkt", () -> AppServices.buyMarket(state.getPricingTicker(), state.getSelectedAccount(), state.getQuantity(), state.getTif(), state.getExitStrategy(), state));
      case SELL_MARKET:
        return entryButton(state, "Sell Mkt", () -> AppServices.sellMarket(state.getPricingTicker(), state.getSelectedAccount(), state.getQuantity(), state.getTif(), state.getExitStrategy(), state));
      case BUY_LIMIT:
        return entryButton(state, "Buy Bid", () -> AppServices.buyAtBid(state.getPricingTicker(), state.getSelectedAccount(), state.getQuantity(), state.getTif(), 0, state.getExitStrategy(), state));
      case SELL_LIMIT:
        return entryButton(state, "Sell Ask", () -> AppServices.sellAtAsk(state.getPricingTicker(), state.getSelectedAccount(), state.getQuantity(), state.getTif(), 0, state.getExitStrategy(), state));
      case QUANTITY_CHOOSER:
        return quantitySpinner(state);
      case QUANTITY_SELECTOR: {
        HBox box = new HBox(2);
        for (float q : QUICK_QUANTITIES) {
          // Whole quantities show without a decimal point: 5.0 shows as 5.
          Button b = new Button(q == (int)q ? String.valueOf((int)q) : String.valueOf(q));
          b.setOnAction(e -> state.quantityProperty().set(q));
          box.getChildren().add(b);
        }
        return box;
      }
      case TIF_CHOOSER:
        return chooser(state.tifProperty(), TIF.values());
      case EXIT_STRATEGY:
        return chooser(state.exitStrategyProperty(), ExitStrategy.getAll().toArray());
      // Types with no node give null, which callers must skip.
      default:
        return null;
    }
  }

  private static Button entryButton(DomPanelState state, String text, Runnable action)
  {
    Button b = new Button(text);
    b.setMaxWidth(Double.MAX_VALUE);
    b.setOnAction(e -> {
      // Without a pricing ticker the click does nothing.
      if (state.getPricingTicker() != null) action.run();
    });
    // The button is disabled while the state's property is false. When the state has no such
    // property, the button is never disabled by it.
    if (state.entryEnabledProperty() != null) b.disableProperty().bind(state.entryEnabledProperty().not());
    state.addNode(b);
    return b;
  }

  /** A spinner of the state's quantity, stepping by the quantity increment of its instrument. */
  private static Spinner<Double> quantitySpinner(DomPanelState state)
  {
    FloatProperty qty = state.quantityProperty();
    MWInstrument instr = state.getInstrument();
    // The step is read once, when the node is built.
    double step = instr == null ? 1 : instr.getQuantityInc();
    // The minimum is one step, and the start is at least one step. Example: a step of 0.5 and a
    // state quantity of 0 start the spinner at 0.5, while the state keeps 0 until the spinner's
    // value changes.
    Spinner<Double> s = new Spinner<>(new SpinnerValueFactory.DoubleSpinnerValueFactory(step, 1_000_000, Math.max(step, qty.get()), step));
    s.setEditable(true);
    // This listener and the next keep the spinner and the state in step. Each writes only when the
    // values differ, so a change does not bounce back and forth.
    s.valueProperty().addListener((o, ov, nv) -> { if (nv != null && nv.floatValue() != qty.get()) qty.set(nv.floatValue()); });
    qty.addListener((o, ov, nv) -> { if (nv.doubleValue() != s.getValue()) s.getValueFactory().setValue(nv.doubleValue()); });
    return s;
  }

  /** A combo box showing and setting the property. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static ComboBox chooser(ObjectProperty prop, Object[] items)
  {
    ComboBox box = new ComboBox();
    box.getItems().setAll(items);
    // Binding first gives the box the property's value, then keeps the two in step in both
    // directions.
    box.valueProperty().bindBidirectional(prop);
    return box;
  }

  public JSONObject toJSON()
  {
    return new JSONObject().put("type", type.name());
  }
}
