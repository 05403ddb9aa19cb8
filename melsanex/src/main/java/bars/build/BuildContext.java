/*
 * Bundles the fixed inputs a bar builder reads. All fields are final, so a change of bar size or
 * data needs a new context.
 */
package bars.build;

import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;

/**
 * What a bar builder builds for: the instrument, the bar size, the price data the bars follow
 * (trade, bid, ask or mid-point), how they are drawn, and whether only regular trading hours
 * count.
 */
public class BuildContext
{
  public BuildContext(MWInstrument instrument, BarSize barSize, BarData barData, BarType barType, boolean regularHours)
  {
    this.instrument = instrument;
    this.barSize = barSize;
    // A null bar data becomes PRICE, so getBarData never returns null and builders can hand it to
    // Tick2.priceFor directly.
    this.barData = barData == null ? BarData.PRICE : barData;
    this.barType = barType;
    this.regularHours = regularHours;
  }

  public MWInstrument getInstrument() { return instrument; }
  public BarSize getBarSize() { return barSize; }
  public BarData getBarData() { return barData; }
  public BarType getBarType() { return barType; }
  public boolean isRegularHours() { return regularHours; }

  /**
   * Returns the price unit that bar size intervals count in: the instrument's minimum tick.
   */
  public float getTickSize() { return instrument.getMinTickFloat(); }

  private final MWInstrument instrument;
  private final BarSize barSize;
  private final BarData barData;
  private final BarType barType;
  private final boolean regularHours;
}
