/*
 * Holds the account, time-in-force and quantity controls above the content and reads them back as
 * plain values for orders. destroy hands off to the account box so that its listeners go away with
 * the pane.
 */
package order;

import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.Account;

import app.dom.AccountComboBox;

import cu.ConfigListener;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.BorderPane;

/**
 * A pane of order fields over a table whose cells place orders (the option chain's buy and sell
 * cells): the account, time in force and quantity that those orders take. The cells find the pane
 * among their parents.
 */
public class OrderPanel extends BorderPane implements ConfigListener {
  private final AccountComboBox accountBox = new AccountComboBox();
  private final ComboBox<TIF> tifCombo;
  /**
   * Minimum 0, starting at 1, step 1, with no upper bound in practice; because 0 is allowed, a
   * caller may get a zero quantity.
   */
  private final Spinner<Double> quantitySpinner = new Spinner<>(0, Double.MAX_VALUE, 1, 1);

  /** The pane with the fields above the content. */
  public OrderPanel(Node content) {
    tifCombo = createComboBox(TIF.values());
    // Editable, so the user can type a quantity instead of stepping to it.
    quantitySpinner.setEditable(true);
    setTop(createRow(createLabel("LBL_ACCOUNT"), accountBox, createLabel("LBL_TIF"), tifCombo, createLabel("LBL_QUANTITY"), quantitySpinner));
    setCenter(content);
  }

  /** The id of the chosen account, or null. */
  public String getAccount() {
    Account a = accountBox.getAccount();
    return a == null ? null : a.getAccountID();
  }

  public TIF getTif() {
    return tifCombo.getValue();
  }

  public float getQuantity() {
    // Narrowed to float; values beyond the float range become infinity.
    return quantitySpinner.getValue().floatValue();
  }

  /** Lets go of the account list's listeners. */
  @Override
  public void destroy() {
    accountBox.destroy();
  }
}
