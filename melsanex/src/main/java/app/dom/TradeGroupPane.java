package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.Ticker;

import config.BottomPanelData;
import chart.DockPage;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * One trade group's widgets and state. Quantity, TIF and exit strategy are written back into its
 * BottomPanelData group.
 */
public class TradeGroupPane extends VBox implements DomPanelState {
  BottomPanelData group;
  ObjectProperty exitStrategy = new SimpleObjectProperty<ExitStrategy>();
  ObjectProperty tif = new SimpleObjectProperty<TIF>();
  BooleanProperty bracketEnabled = new SimpleBooleanProperty(false);
  FloatProperty quantity = new SimpleFloatProperty();
  BooleanProperty entryEnabled = new SimpleBooleanProperty(true);
  final TradePanel panel;
  
  TradeGroupPane(TradePanel panel, BottomPanelData group) {
    super();
    this.panel = panel;
    setAlignment(Pos.TOP_CENTER);
    setSpacing(getDefaultSpacing());
    this.group = group;

    if (getInstrument() != null)
      quantity.set(getInstrument().getDefaultQuantity());
    // The strategy is stored by id, pushed to the host, and then the group's state is refreshed.
    exitStrategy.addListener((ob, oldStrat, newStrat) -> {
      ExitStrategy s = (ExitStrategy) newStrat;
      group.set("exitStrategy", (s == null) ? null : s.getId());
      panel.host.exitStrategyProperty().set(s);
      refreshState();
    });
    TIF savedTif = (TIF) group.get("tif");
    tif.set((savedTif == null) ? panel.getDefaultTif() : savedTif);
    // A stored quantity of 0 counts as unset and falls back to the instrument default.
    float savedQuant = (Float) group.get("quantity", 0.0f);
    quantity.set((savedQuant == 0) ? panel.getDefaultQuantity() : savedQuant);
    // These listeners are added after the initial values are set, so loaded defaults are not
    // written back into the group.
    quantity.addListener((ob, ov, nv) -> group.set("quantity", nv));
    tif.addListener((ob, ov, nv) -> group.set("tif", nv));
    // Set last so the exit listener above fires and syncs the host and the group's state.
    exitStrategy.set(ExitStrategy.getById((String) group.get("exitStrategy")));
  }

  @Override
  public void addNode(Node node) {
    panel.addNode(node);
  }

  @Override
  public DockPage getContext() {
    return panel.host;
  }

  @Override
  public ObjectProperty exitStrategyProperty() {
    return exitStrategy;
  }

  @Override
  public FloatProperty quantityProperty() {
    return quantity;
  }

  @Override
  public BooleanProperty bracketEnabledProperty() {
    return bracketEnabled;
  }

  @Override
  public ObjectProperty tifProperty() {
    return tif;
  }

  @Override
  public ObjectProperty selectedOrderProperty() {
    return panel.selectedOrder;
  }

  @Override
  public BooleanProperty entryEnabledProperty() {
    return entryEnabled;
  }

  @Override
  public DoubleProperty limitPriceProperty() {
    return (panel.host == null) ? null : panel.host.limitPriceProperty();
  }

  @Override
  public FloatProperty lastPriceProperty() {
    return (panel.host == null) ? null : panel.host.lastPriceProperty();
  }

  @Override
  public FloatProperty bidPriceProperty() {
    return (panel.host == null) ? null : panel.host.bidPriceProperty();
  }

  @Override
  public FloatProperty askPriceProperty() {
    return (panel.host == null) ? null : panel.host.askPriceProperty();
  }


  @Override
  public Settings getSettings() {
    return panel.settings;
  }
  
  @Override
  public ObjectProperty tickerProperty() {
    return (panel.host == null) ? null : panel.host.tickerProperty();
  }
  
  @Override
  public ObjectProperty instrumentProperty() {
    return (panel.host == null) ? null : panel.host.instrumentProperty();
  }

  @Override
  public ObjectProperty accountProperty() {
    return (panel.host == null) ? null : panel.host.accountProperty();
  }
  
  @Override
  public Ticker getTicker() {
    // The host's ticker wins. The lookup path only warns on an instrument mismatch and still
    // returns the ticker.
    if (panel.host != null) return panel.host.getTicker();
    Ticker t = lookupTicker();
    if (t == null) return t;
    MWInstrument instr = (instrumentProperty() == null) ? null : (MWInstrument)instrumentProperty().get();
    if (instr != null && !CommonUtil.isEqual(t.getKey(), instr.getKey())) {
      CommonUtil.logger.warning("Panel::getTradeTicker() instrument does not match trade instr: " + t.getKey() + " " + instr.getKey());    
    }
    return t;
  }
}
