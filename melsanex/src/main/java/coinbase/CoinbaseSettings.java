/*
 * Describes the Coinbase service to the platform through ServiceContext's overrides: one
 * instrument type, selectable environments, password use, refresh needs and the order features
 * allowed. No state changes here. The environment list is built once and shared, while getSystems
 * and getInstrumentTypes build new containers on each call.
 */
package coinbase;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.LabeledValue;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.srvc.ServiceContext;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Coinbase service offers: crypto-currency products, a login by API key, secret and
 * passphrase (the login's password field), a live and a sandbox environment offered as the
 * login's systems (CoinbaseService picks the hosts by it), and the exchange's time-in-force values;
 * the exchange has no OCO or bracket orders.
 */
public class CoinbaseSettings extends ServiceContext
{
  /**
   * A modifiable list built once; getEnvironments hands out this same object on every call, so a
   * change a caller makes is seen by all.
   */
  private final List environments = CommonUtil.toList(new LabeledValue[] {
      new LabeledValue("Production", "PRODUCTION"),
      new LabeledValue("Sandbox", "SANDBOX")
  });

  public CoinbaseSettings()
  {
    super(ServiceType.COINBASE, "Coinbase", "CB", "MSG_LOGIN_DESC", null, null, true);
  }

  @Override
  public InstrumentType[] getInstrumentTypes() { return new InstrumentType[] { InstrumentType.CRYPTO_CURRENCY }; }

  @Override
  public boolean supportsEnvironmentSelection() { return true; }

  @Override
  public List getEnvironments() { return environments; }

  /** The API key's passphrase is entered as the password. */
  @Override
  public boolean usesPassword() { return true; }

  /** The environments by name, for the login's system choice. */
  @Override
  public List getSystems()
  {
    List list = new ArrayList();
    // Each environment becomes its toString text; the raw List gives its items as Object.
    for (Object o : environments) list.add(o.toString());
    return list;
  }

  /** An environment is reached at one place, so its one location is the environment itself. */
  @Override
  public List getLocations(String system) { return CommonUtil.toList(system); }

  /**
   * The feed tells of orders, not of the fills' trades and balances: after a fill the platform
   * loads the orders, trades and balances again.
   */
  @Override
  public boolean needsOrderRefresh() { return true; }

  @Override
  public boolean needsPositionRefresh() { return true; }

  @Override
  public boolean supportsOcoOrders() { return false; }

  @Override
  public boolean supportsBracketOrders() { return false; }

  /**
   * The values CoinbaseService.tifToString can send.
   */
  @Override
  public Enums.TIF[] getSupportedTimeInForce(MWInstrument instr, Enums.OrderType type)
  {
    // The same four values for every instrument and order type; both arguments are ignored.
    return new Enums.TIF[] { Enums.TIF.GTC, Enums.TIF.GTD, Enums.TIF.IOC, Enums.TIF.FOK };
  }
}
