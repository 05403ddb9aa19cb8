/*
 * Holds the trading state that an order entry surface shares with its widgets, exposed as JavaFX
 * properties that the widgets bind to and write. An implementation must supply the core properties
 * (ticker, instrument, account, quantity, TIF, exit strategy, selected order, entry enabled); the
 * rest default to null. The default getters unwrap those properties, and some guard against a
 * missing property while others do not. refreshState derives the bracket and entry flags from the
 * current exit strategy and account, so it has to run again after either of them changes.
 */
package app.dom;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.Ticker;

import chart.DockPage;
import cu.ConfigListener;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

/**
 * The trading state behind an order entry surface (the order book, a trade group of the trade
 * panel): instrument, account, quantity, TIF, exit strategy and the selected order. The order
 * widgets read and write it, and register their nodes with it so it can enable and dispose them.
 * A state that keeps no value for a property returns null for it.
 */
public interface DomPanelState extends ConfigListener {
  /** Registers a trade widget so that the state enables, disables and disposes it. */
  void addNode(Node node);

  /** The dock page that hosts this state, or null when it stands alone. */
  DockPage getContext();

  Ticker getTicker();

  Settings getSettings();

  ObjectProperty tickerProperty();

  ObjectProperty instrumentProperty();

  ObjectProperty accountProperty();

  ObjectProperty exitStrategyProperty();

  FloatProperty quantityProperty();

  ObjectProperty tifProperty();

  ObjectProperty selectedOrderProperty();

  BooleanProperty entryEnabledProperty();

  default BooleanProperty bracketEnabledProperty() { return null; }

  default BooleanProperty reduceOnlyProperty() { return null; }

  default FloatProperty positionProperty() { return null; }

  default FloatProperty avgPriceProperty() { return null; }

  default DoubleProperty plProperty() { return null; }

  default FloatProperty priceMovementProperty() { return null; }

  default DoubleProperty limitPriceProperty() { return null; }

  /** The expiry that GTD orders of this state take. */
  default Enums.OrderExpiry getOrderExpiry() { return null; }

  default FloatProperty lastPriceProperty() { return null; }

  default FloatProperty bidPriceProperty() { return null; }

  default FloatProperty askPriceProperty() { return null; }

  /** The instrument that is active on the host; the state's own instrument by default. */
  default ObjectProperty activeInstrumentProperty() { return instrumentProperty(); }

  /** The entry price that exit strategies attach to: the position's average price. */
  default FloatProperty priceProperty() { return avgPriceProperty(); }

  /**
   * tifProperty() is read twice, and a state with no instrument property gets null instead of an
   * exception.
   */
  default MWInstrument getInstrument() { return instrumentProperty() == null ? null : (MWInstrument) instrumentProperty().get(); }

  default Account getAccount() {
    ObjectProperty acct = accountProperty();
    return acct == null ? null : (Account) acct.get();
  }

  default Account getSelectedAccount() { return getAccount(); }

  /**
   * There is no null guard here, unlike getAccount, so the state must supply a quantity property.
   * The same holds for the TIF and exit strategy getters below.
   */
  default float getQuantity() { return quantityProperty().get(); }

  default TIF getTif() { return (TIF) tifProperty().get(); }

  default ExitStrategy getExitStrategy() { return (ExitStrategy) exitStrategyProperty().get(); }

  /** The ticker whose prices are used to price orders. */
  default Ticker getPricingTicker() { return getTicker(); }

  /** The quote used for mid and last prices. */
  default Ticker getQuote() { return getPricingTicker(); }

  /** Looks up the live ticker of the state's instrument. */
  default Ticker lookupTicker() {
    // A value held in the ticker property wins, provided it is a Ticker. If the property is
    // absent, empty or holds some other type, the live ticker is fetched for the instrument, and
    // without an instrument the result is null.
    Object t = tickerProperty() == null ? null : tickerProperty().get();
    if (t instanceof Ticker) return (Ticker) t;
    MWInstrument instr = getInstrument();
    return instr == null ? null : LiveTicker.get(instr);
  }

  /**
   * Recomputes the flags the trade widgets follow: brackets are on while an exit strategy is
   * chosen, and entries are enabled while an account is known (or the state has no account).
   */
  default void refreshState() {
    BooleanProperty bracket = bracketEnabledProperty();
    // If the state has no bracket property, this step is skipped.
    if (bracket != null) bracket.set(getExitStrategy() != null);
    BooleanProperty entry = entryEnabledProperty();
    // Suppose the state has an account property whose value is null: entries are disabled. If the
    // state has no account property at all, entries stay enabled.
    if (entry != null) entry.set(accountProperty() == null || getAccount() != null);
  }
}
