/*
 * Decides when one alert fires and what it does then. The directory calls updateLastValue when the
 * alert is added, then passes each ticker change through currentValue into test, and calls execute
 * when test returns true. lastValue is the state that test, updateName and reset share: it fixes
 * the side the alert watches from and the operator shown in the name. Drawing choices are copied
 * from the alert preferences when the alert is made, so later preference changes don't reach it.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.draw.Graph;
import com.melsanex.platform.ui.draw.component.ChartComponent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A price alert on an instrument: it fires when the watched value of the instrument's ticker (its
 * input: the last price by default) crosses the target of its first condition, from whichever side
 * it was on. When it fires it can submit an order or close the position of an account. An alert is
 * global until a chart shows it; from then on it belongs to that chart. Listeners hear of changes
 * to its conditions, name and state by property name.
 */
public class Alert extends ObservableBean
{
  private String name, chartKey, closeAcctId, targetOption;
  private MWInstrument instrument;
  private List<AlertCondition> conditions = new ArrayList<>();
  private BarInput input = BarInput.CLOSE;
  private Graph graph;
  private ChartComponent component;
  private Color color;
  private Align align;
  private boolean showBtn, showLabel, showLine, closePosition, orderSubmitted, triggered;
  private MWOrder order;
  /**
   * Null until a positive value is seen, and again after reset. While it is null, test only
   * records the value and cannot fire.
   */
  private Double lastValue;

  /** A new alert drawn as the alert preferences say. */
  public Alert()
  {
    AlertSettings s = AppConfig.getAlertSettings();
    align = (Align)s.get("align");
    showBtn = s.is("showBtns");
    showLabel = s.is("showLbls");
    showLine = s.is("showLines");
  }

  public String getName() { return name; }
  public MWInstrument getInstrument() { return instrument; }
  public void setInstrument(MWInstrument inst) { MWInstrument o = instrument; instrument = inst; firePropertyChange("instrument", o, inst); }
  public List<AlertCondition> getConditions() { return conditions; }

  public void setConditions(List<AlertCondition> list)
  {
    List<AlertCondition> o = conditions;
    // Copies the list so later edits to the caller's list don't reach the alert. Null gives an
    // empty list, which computeTargetValue reads as no target.
    conditions = list == null ? new ArrayList<>() : new ArrayList<>(list);
    firePropertyChange("conditions", o, conditions);
  }

  /** The chart the alert is drawn on; the first chart to show it takes it over. */
  public Graph getGraph() { return graph; }

  public void setGraph(Graph g)
  {
    graph = g;
    // The chart key comes from the first chart only. A later chart, or clearing the graph with
    // null, leaves the alert on that chart and not global.
    if (g != null && chartKey == null) chartKey = g.getChartKey();
  }

  /** The key of the chart the alert belongs to, or null for a global alert. */
  public String getChartKey() { return chartKey; }
  public boolean isGlobal() { return chartKey == null; }
  public boolean isReplay() { return graph != null && graph.isReplay(); }
  /** The chart component whose value the alert follows, or null when it follows the price. */
  public ChartComponent getComponent() { return component; }
  public String getTargetOption() { return targetOption; }
  public BarInput getInput() { return input; }
  public Color getColor() { return color; }
  public Align getAlign() { return align; }
  public boolean isShowBtn() { return showBtn; }
  public boolean isShowLabel() { return showLabel; }
  public boolean isShowLine() { return showLine; }
  /** The order submitted when the alert fires, or null. */
  public MWOrder getOrder() { return order; }
  public boolean isOrderSubmitted() { return orderSubmitted; }
  /** True when firing closes the position of the close account in the instrument. */
  public boolean isClosePosition() { return closePosition; }
  public String getCloseAcctId() { return closeAcctId; }
  public boolean isTriggered() { return triggered; }

  /** The target of the first condition, or null when there is none. */
  public Double computeTargetValue()
  {
    // test reads only this first target; further conditions are stored but not compared.
    return conditions.isEmpty() ? null : conditions.get(0).getTargetValue();
  }

  /** The value of the input on the instrument's ticker now, or null when there is none yet. */
  Double currentValue()
  {
    if (instrument == null) return null;
    LiveTicker t = LiveTicker.get(instrument);
    float v;
    switch (input)
    {
      case OPEN: v = t.getOpen(); break;
      case HIGH: v = t.getHigh(); break;
      case LOW: v = t.getLow(); break;
      case MIDPOINT: v = t.getMidpoint(); break;
      case VOLUME: v = t.getVolume(); break;
      default: v = t.getLastPrice();
    }
    // A value of zero or less counts as none, so a ticker that hasn't quoted yet, or zero volume,
    // gives null. The float is widened to double.
    return v > 0 ? (double)v : null;
  }

  /** Takes the current value as the side of the target the alert watches from. */
  public void updateLastValue()
  {
    Double v = currentValue();
    if (v != null) lastValue = v;
  }

  /** Arms the alert again: it has not fired, and it takes its side from the next value. */
  public void reset()
  {
    boolean o = triggered;
    triggered = false;
    // With lastValue cleared, the next test call only takes the side, so a value already past the
    // target doesn't fire at once.
    lastValue = null;
    firePropertyChange("triggered", o, false);
  }

  /** Names the alert by its symbol and the target it waits for, e.g. "ES >= 4500.25". */
  public void updateName()
  {
    String o = name;
    Double target = computeTargetValue();
    String symbol = instrument == null ? "" : instrument.getSymbolDisplay();
    if (target == null) name = symbol;
    else
    {
      // The operator points at the target from the side of lastValue. With last 4490 and target
      // 4500 it is ">=", with last 4510 it is "<=", and before any value it is "=".
      String op = lastValue == null ? "=" : lastValue < target ? ">=" : "<=";
      name = symbol + " " + op + " " + (instrument == null ? String.valueOf(target) : instrument.formatPrice(target.floatValue()));
    }
    firePropertyChange("name", o, name);
  }

  /**
   * Takes a new value of the input and returns true when it reached or crossed the target from
   * the side the last value was on; the alert is then triggered until it is reset.
   */
  boolean test(double value)
  {
    Double target = computeTargetValue();
    // A triggered alert stays silent until reset, and lastValue does not move meanwhile.
    if (triggered || target == null) return false;
    Double last = lastValue;
    // lastValue moves on every untriggered call, so the side follows the value even when nothing
    // fires.
    lastValue = value;
    if (last == null) return false;
    // With target 4500, last 4498 and value 4500, the alert fires from below; last 4502 and value
    // 4499.75 fire from above. A last value equal to the target matches neither side, so that call
    // only records the new value.
    if ((last < target && value >= target) || (last > target && value <= target))
    {
      triggered = true;
      firePropertyChange("triggered", false, true);
      return true;
    }
    return false;
  }

  /** Does what the alert is set to do when it fires: submit its order or close the position. */
  void execute()
  {
    // Closing the position wins over the order. When closePosition is set but no account id is,
    // the order branch runs instead.
    if (closePosition && closeAcctId != null)
    {
      Account acct = AppServices.getAccount(closeAcctId);
      if (acct != null) AppServices.flatten(acct, instrument, true, null);
    }
    else if (order != null && !orderSubmitted)
    {
      AppServices.submitOrders(List.of(order), null);
      // Set after submitting, so the same order doesn't go out twice if execute runs again.
      orderSubmitted = true;
      firePropertyChange("order", null, order);
    }
  }

  @Override
  public void destroy()
  {
    graph = null;
    component = null;
    super.destroy();
  }

  @Override
  public String toString() { return name; }
}
