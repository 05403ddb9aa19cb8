/*
 * Pairs a follower account id with a quantity ratio. parse and toMap give the "account" and
 * "ratio" map form, and adjustQuantity turns the copier's order quantity into the follower's.
 */
package copier;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An account that follows the orders of a trade copier, with the ratio its quantities take to the
 * copier's (2 doubles them, 0.5 halves them).
 */
public class FollowerAccount
{
  private final String accountId;
  private final float ratio;

  public FollowerAccount(String accountId, float ratio)
  {
    this.accountId = accountId;
    this.ratio = ratio;
  }

  /** Reads the form written by toMap. */
  static FollowerAccount parse(Map<String, Object> m)
  {
    Object r = m.get("ratio");
    // A missing or non-number ratio reads as 1, so the follower copies quantities unchanged.
    return new FollowerAccount((String)m.get("account"), r instanceof Number ? ((Number)r).floatValue() : 1f);
  }

  Map<String, Object> toMap()
  {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("account", accountId);
    m.put("ratio", ratio);
    return m;
  }

  public String getAccountId() { return accountId; }

  /**
   * The quantity of the follower's order for the copier's quantity: scaled by the ratio and
   * rounded to the quantity step of the order's instrument, and never less than one step while
   * the copier's quantity is not zero.
   */
  public float adjustQuantity(float quantity, MWOrder order)
  {
    MWInstrument instr = order == null ? null : order.getInstrument();
    float step = instr == null || instr.getQuantityInc() <= 0 ? 1 : instr.getQuantityInc();
    // Rounds to the nearest whole number of steps: quantity 3, ratio 0.5 and step 1 give 1.5,
    // which rounds to 2.
    float q = Math.round(quantity * ratio / step) * step;
    // A result rounded to zero becomes one step with the copier's sign: quantity 1 at ratio 0.3
    // gives 0.3, then 0, then 1, and quantity -1 gives -1. A ratio of 0 also gives one step.
    if (q == 0 && quantity != 0) q = Math.signum(quantity) * step;
    return q;
  }
}
