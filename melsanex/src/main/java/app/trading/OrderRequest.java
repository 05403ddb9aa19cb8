/*
 * Holds five values fixed by the constructor and read back by the getters; nothing is checked, so
 * null ids or a zero position are kept as given.
 */
package app.trading;

/**
 * A broker's report of one open position (or a request to close it): its id, the trade it belongs
 * to, the account id, the instrument key and the signed size (positive long, negative short).
 */
public class OrderRequest {
  private final String id;
  private final String tradeId;
  private final String account;
  private final String instrument;
  private final float position;

  /**
   * Four String arguments in a row: swapping two of them, say account and instrument, still
   * compiles.
   */
  public OrderRequest(String id, String tradeId, String account, String instrument, float position) {
    this.id = id;
    this.tradeId = tradeId;
    this.account = account;
    this.instrument = instrument;
    this.position = position;
  }

  public String getId() { return id; }

  public String getTradeId() { return tradeId; }

  /** The account id. */
  public String getAccount() { return account; }

  /** The instrument key. */
  public String getInstrument() { return instrument; }

  public float getPosition() { return position; }
}
