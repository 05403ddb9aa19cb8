/*
 * Builds a dialog that either creates a new order or edits an existing MWOrder. When no order is
 * given, an instrument selector and an account box feed getInstrument and getAccount; otherwise
 * both come from the order. Changes to the instrument, account or type re-run refreshTifs, which
 * refills the TIF choices. A refresh action enables or disables fields by order state and type,
 * and blocks OK until an instrument and an account are known. OK calls submit, which creates and
 * registers the order if needed, copies the enabled fields into it and transmits it.
 */
package app.dom;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.service.AppServices;

import chart.DockPage;
import controls.BaseDialog;
import controls.InstrumentSelector;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

/**
 * Enters a new order or changes a working one: side, type, quantity, limit and stop prices and
 * time in force. For a working order only the quantity and the prices can change; they are sent
 * as adjustments. Without an order the dialog also asks for the instrument and the account, and
 * starts from the page's when one is given.
 */
public class OrderEntryDialog extends BaseDialog {
  private final MWOrder order;
  private InstrumentSelector instrumentSelector;
  private AccountComboBox accountBox;
  private final ComboBox<OrderAction> actionCombo = new ComboBox<>();
  private final ComboBox<OrderType> typeCombo = new ComboBox<>();
  private final ComboBox<TIF> tifCombo = new ComboBox<>();
  private final Spinner<Double> quantitySpinner;
  private final Spinner<Double> limitSpinner;
  private final Spinner<Double> stopSpinner;

  public OrderEntryDialog(MWOrder order) {
    // Without a page, a new order starts with no instrument and no account.
    this(order, null);
  }

  public OrderEntryDialog(MWOrder order, DockPage page) {
    super(false);
    this.order = order;
    setIcon(Icon.PENCIL);
    // An order that exists but is still new gets the "new" title.
    setTitle(getString(order == null || order.isNew() ? "TITLE_NEW_ORDER" : "TITLE_EDIT_ORDER"));

    GridPane grid = createGridPane();
    int r = 0;
    if (order == null) {
      // The selector and the account box share this one property, so choosing an instrument also
      // drives the account box.
      SimpleObjectProperty instrument = new SimpleObjectProperty(page == null ? null : page.getInstrument());
      instrumentSelector = new InstrumentSelector(instrument);
      accountBox = new AccountComboBox(instrument);
      if (page != null && page.getAccount() != null) accountBox.setAccount(page.getAccount());
      instrument.addListener(o -> refreshTifs());
      accountBox.valueProperty().addListener(o -> refreshTifs());
      grid.addRow(r++, createLabel("LBL_INSTRUMENT"), instrumentSelector);
      grid.addRow(r++, createLabel("LBL_ACCOUNT"), accountBox);
    }
    actionCombo.getItems().setAll(OrderAction.BUY, OrderAction.SELL);
    actionCombo.setValue(order == null ? OrderAction.BUY : order.getAction());
    typeCombo.getItems().setAll(OrderType.values());
    typeCombo.setValue(order == null ? OrderType.LMT : order.getType());
    // A new order defaults to a quantity of 1, a BUY action and the LMT type.
    float qty = order == null ? 1 : order.getAdjustedQuantity();
    // Quantity cannot go below 0. The price spinners accept any value down to -Double.MAX_VALUE,
    // and all three step by 1.0.
    quantitySpinner = priceSpinner(qty, 0);
    limitSpinner = priceSpinner(order == null ? 0 : order.getAdjustedLimitPrice(), -Double.MAX_VALUE);
    stopSpinner = priceSpinner(order == null ? 0 : order.getAdjustedAuxPrice(), -Double.MAX_VALUE);
    grid.addRow(r++, createLabel("LBL_ACTION"), actionCombo);
    grid.addRow(r++, createLabel("LBL_ORDER_TYPE"), typeCombo);
    grid.addRow(r++, createLabel("LBL_QUANTITY"), quantitySpinner);
    grid.addRow(r++, createLabel("LBL_LIMIT_PRICE"), limitSpinner);
    grid.addRow(r++, createLabel("LBL_STOP_PRICE"), stopSpinner);
    grid.addRow(r++, createLabel("LBL_TIF"), tifCombo);
    setContent(grid);
    // refreshTifs runs before the order's own TIF is applied, so that TIF replaces the first
    // option it picks. The order's TIF is set even if it is not among the offered options.
    refreshTifs();
    if (order != null && order.getTif() != null) tifCombo.setValue(order.getTif());
    typeCombo.valueProperty().addListener(o -> { refreshTifs(); enableFields(); });

    // The side, type and TIF of a working order are fixed; its prices show only where its type
    // uses them.
    addRefreshAction(() -> {
      boolean fixed = order != null && !order.isNew();
      OrderType type = typeCombo.getValue();
      actionCombo.setDisable(fixed);
      typeCombo.setDisable(fixed);
      tifCombo.setDisable(fixed);
      // A disabled price spinner is also skipped by submit, so the order keeps its existing price
      // there.
      limitSpinner.setDisable(type == null || !(type.isLimit() || type == OrderType.STPLMT));
      stopSpinner.setDisable(type == null || !(type.isStop() || type.isTrail()));
      // The null check covers a refresh that runs before setButtons has created the OK button.
      if (okButton != null) okButton.setDisable(getInstrument() == null || getAccount() == null);
    });
    setButtons(createOkButton(e -> {
      // The OK button is disabled until an instrument and an account exist, so submit can build a
      // new order from them.
      submit();
      close(false);
    }), createCancelButton());
    enableFields();
  }

  private Spinner<Double> priceSpinner(double value, double min) {
    Spinner<Double> s = new Spinner<>(min, Double.MAX_VALUE, value, 1.0);
    s.setEditable(true);
    return s;
  }

  private MWInstrument getInstrument() {
    if (order != null) return order.getInstrument();
    return (MWInstrument) instrumentSelector.instrumentProperty().get();
  }

  private Account getAccount() {
    return order != null ? order.getAccount() : accountBox.getAccount();
  }

  /** Offers the TIFs that the account allows for the instrument and the chosen type. */
  private void refreshTifs() {
    TIF tif = tifCombo.getValue();
    // With no instrument, every TIF is offered.
    List tifs = getInstrument() == null ? Arrays.asList(TIF.values())
        : AppServices.getTifOptions(getAccount(), getInstrument(), typeCombo.getValue());
    tifCombo.getItems().setAll(tifs);
    // Suppose the previous TIF, e.g. DAY, is still offered: it stays selected. Otherwise the first
    // option is chosen. If the list is empty, the combo's value is left as it was.
    if (tifs.contains(tif)) tifCombo.setValue(tif);
    else if (!tifs.isEmpty()) tifCombo.setValue((TIF) tifs.get(0));
    enableFields();
  }

  /** Writes the fields into the order (a new one when the dialog has none) and sends it. */
  private void submit() {
    MWOrder o = order;
    if (o == null) {
      // The new order is registered with OrderDirectory before its fields are filled in and before
      // it is transmitted.
      o = new MWOrder(getAccount().getAccountID(), LiveTicker.get(getInstrument()), actionCombo.getValue(), typeCombo.getValue());
      OrderDirectory.createOrder(o);
    }
    // Side, type and TIF are written only for orders that are new. A working order keeps its own
    // and is sent only quantity and price adjustments.
    if (o.isNew()) {
      o.setAction(actionCombo.getValue());
      o.setType(typeCombo.getValue());
      o.setTif(tifCombo.getValue());
    }
    o.setAdjustedQuantity(quantitySpinner.getValue().floatValue());
    if (!limitSpinner.isDisable()) o.setAdjustedLimitPrice(limitSpinner.getValue().floatValue());
    if (!stopSpinner.isDisable()) o.setAdjustedAuxPrice(stopSpinner.getValue().floatValue());
    OrderUtil.transmitOrder(o);
  }
}
