/*
 * Builds a small form from either a Position or a PositionSummary and, on OK, sends one order that
 * closes part or all of it. getTicker, getAccount and getPositionSize pick the position when there
 * is one and the summary otherwise. The chosen order type decides both the starting price
 * (loadPrice) and whether an existing order is changed instead of a new one (getExistingOrder,
 * submit).
 */
package app.dom;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionSummary;
import com.melsanex.platform.databean.Ticker;

import controls.BaseDialog;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

/**
 * Closes a position, or the net position of an account (a PositionSummary), with a market, limit
 * or stop order on the opposite side. A limit or stop close order that the position already has is
 * changed instead of adding another.
 */
public class ClosePositionDialog extends BaseDialog {
  private final Position position;
  private final PositionSummary summary;
  private final ComboBox<OrderType> typeCombo = new ComboBox<>();
  private final Spinner<Double> quantitySpinner;
  private final Spinner<Double> priceSpinner;

  public ClosePositionDialog(Position position, OrderType type) {
    this(position, null, type);
  }

  public ClosePositionDialog(PositionSummary summary, OrderType type) {
    this(null, summary, type);
  }

  private ClosePositionDialog(Position position, PositionSummary summary, OrderType type) {
    super(false);
    this.position = position;
    this.summary = summary;
    setIcon(Icon.PENCIL);
    setTitle(getString("TITLE_CLOSE_POSITION", getTicker().getInstrument().getSymbolDisplay()));

    // The form works with the absolute size, and the sign only decides the side, so a short of -3
    // lets the user close 0 to 3.
    float size = Math.abs(getPositionSize());
    typeCombo.getItems().setAll(OrderType.MKT, OrderType.LMT, OrderType.STP);
    // A null type, or one other than market, limit or stop, starts the dialog on market.
    typeCombo.setValue(type == null || !typeCombo.getItems().contains(type) ? OrderType.MKT : type);
    quantitySpinner = new Spinner<>(0.0, Math.max(size, 0.0), size, 1.0);
    quantitySpinner.setEditable(true);
    // The price has no bounds, since it is only sent for limit and stop orders.
    priceSpinner = new Spinner<>(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0, 1.0);
    priceSpinner.setEditable(true);
    // A type change reloads the price and drops what was typed, because each type can have its own
    // existing order.
    typeCombo.valueProperty().addListener(o -> { loadPrice(); enableFields(); });
    loadPrice();

    GridPane grid = createGridPane();
    int r = 0;
    grid.addRow(r++, createLabel("LBL_POSITION"), new Label(String.valueOf(getPositionSize())));
    grid.addRow(r++, createLabel("LBL_ORDER_TYPE"), typeCombo);
    grid.addRow(r++, createLabel("LBL_QUANTITY"), quantitySpinner);
    grid.addRow(r++, createLabel("LBL_PRICE"), priceSpinner);
    setContent(grid);

    addRefreshAction(() -> {
      priceSpinner.setDisable(typeCombo.getValue() == OrderType.MKT);
      // okButton is null until setButtons runs, hence the check; a flat position leaves OK
      // disabled.
      if (okButton != null) okButton.setDisable(size == 0);
    });
    setButtons(createOkButton(e -> {
      submit();
      close(false);
    }), createCancelButton());
    // Runs once the OK button exists, so the first refresh reaches it too.
    enableFields();
  }

  private Ticker getTicker() { return position != null ? position.getTicker() : summary.getTicker(); }

  private Account getAccount() { return position != null ? position.getAccount() : summary.getAccount(); }

  /** Positive when long, negative when short. */
  private float getPositionSize() { return position != null ? position.getQuantity() : summary.getQuantity(); }

  /** The close order of the chosen type that the position already has, or null. */
  private MWOrder getExistingOrder() {
    OrderType type = typeCombo.getValue();
    // Only limit and stop have a close order to reuse; a market close always creates a new order.
    if (type == OrderType.LMT) return position != null ? position.getLimitOrder() : summary.getNetLimitOrder();
    if (type == OrderType.STP) return position != null ? position.getStopTrailOrder() : summary.getNetStopTrailOrder();
    return null;
  }

  /** Starts from the existing order's price, else from the quote on the closing side. */
  private void loadPrice() {
    MWOrder existing = getExistingOrder();
    Ticker t = getTicker();
    double price;
    if (existing != null) price = typeCombo.getValue() == OrderType.LMT ? existing.getAdjustedLimitPrice() : existing.getAdjustedAuxPrice();
    else price = getPositionSize() > 0 ? t.getBidPrice() : t.getAskPrice();
    priceSpinner.getValueFactory().setValue(price);
  }

  private void submit() {
    OrderType type = typeCombo.getValue();
    float qty = quantitySpinner.getValue().floatValue();
    float price = priceSpinner.getValue().floatValue();
    MWOrder o = getExistingOrder();
    if (o == null) {
      // The close goes the other way: a long sells and anything else buys.
      OrderAction action = getPositionSize() > 0 ? OrderAction.SELL : OrderAction.BUY;
      o = new MWOrder(getAccount().getAccountID(), getTicker(), action, type);
      // Ties the new order to the single position, or marks it as a net close for the summary.
      if (position != null) o.setPosition(position);
      else o.setNetClose(true);
      OrderDirectory.createOrder(o);
    }
    // An existing order takes the new quantity in place of its old one; the two are not added.
    o.setAdjustedQuantity(qty);
    // A market order gets no price, so the price field is ignored for it.
    if (type == OrderType.LMT) o.setAdjustedLimitPrice(price);
    else if (type == OrderType.STP) o.setAdjustedAuxPrice(price);
    OrderUtil.transmitOrder(o);
  }
}
