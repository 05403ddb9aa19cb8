/*
 * Exposes one trade history record to the report as named properties. getProperty returns raw
 * values, while format returns display strings built with the instrument's price format, the
 * configured time zone and the account currency. Several names map to the same field, such as
 * avgPrice and entryPrice to the price, and action and type to the action. Names that format does
 * not handle fall back to getProperty's value converted to a string.
 */
package app.strategy.report;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.service.AppServices;

public class TradeHistoryProperties implements PropertyHolder {

  public TradeHistoryProperties(TradeHistory th) {
    this.th = th;
  }

  @Override
  public Object getProperty(String name) {
    // Null or empty names return null before the switch, which would otherwise throw on a null
    // string.
    if (CommonUtil.isEmpty(name)) return null;
    switch (name) {
      case "symbol": return th.getMWInstrument().getSymbol();
      case "accountId": return th.getAccountId();
      case "id": return th.getId();
      case "instrument": return th.getMWInstrument();
      case "referenceId": return th.getId();
      case "time": return th.getTime();
      case "action": return th.getAction();
      case "quantity": return th.getQuantity();
      case "avgPrice": return th.getPrice();
      case "entryPrice": return th.getPrice();
      case "type": return th.getAction();
      case "pnl": return th.getPnl();
      case "commission": return th.getCommission();
      // Net P&L is P&L less commission; for example, a P&L of 150.0 with a commission of 4.5 gives
      // 145.5.
      case "netPnl": return th.getPnl() - th.getCommission();
      default:
        // An unknown name is logged, then falls out of the switch and returns null.
        CommonUtil.logger.warning("ExecBean::getProperty() unknown property: " + name);
    }
    return null;
  }

  @Override
  public boolean hasProperty(String name) {
    return CommonUtil.isOneOf(name, new String[]{"accountId", "id", "instrument", "referenceId", "time", "action", "quantity", "avgPrice",
                "entryPrice", "type", "pnl", "commission", "netPnl",
                "pips", "position", "bar", "maxPriceReached", "minPriceReached"});
  }

  /**
   * Formats a property
   *
   * @param name The property name
   * @return The formatted value
   */
  @Override
  public String format(String name) {
    if(CommonUtil.isEmpty(name)) return null;
    switch (name) {
      case "symbol": return th.getMWInstrument().getSymbol();
      case "accountId": return th.getAccountId();
      case "id": return th.getId();
      case "time": return TimeFormatter.formatTime(th.getTime(), AppConfig.getTimeZone());
      case "action": return CommonUtil.asString(th.getAction());
      // Quantity is shown as its absolute value, so a short quantity of -3 displays as 3.
      case "quantity": return TimeFormatter.formatQuantity(Math.abs(th.getQuantity()));
      case "avgPrice": return th.getMWInstrument().formatPrice(th.getPrice());
      case "entryPrice": return th.getMWInstrument().formatPrice(th.getPrice());
      case "type": return th.getAction().toString();
      case "pnl": return CommonUtil.format(th.getPnl(), AppServices.getCurrency());
      case "commission": return CommonUtil.format(th.getCommission(), AppServices.getCurrency());
      case "netPnl": return CommonUtil.format(th.getPnl() - th.getCommission(), AppServices.getCurrency());
      default:
        return CommonUtil.asString(getProperty(name));
    }
  }

  private TradeHistory th;
}
