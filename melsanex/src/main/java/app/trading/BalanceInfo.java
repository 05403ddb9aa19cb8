/*
 * Mutable holder for one account's balance in one currency: held, available and total amounts,
 * profit and loss, commissions and margin figures. BalanceUpdateAction uses the account id and
 * currency to find a matching directory balance. It then either updates that balance from this
 * object or registers a new Balance built from it.
 */
package app.trading;

public class BalanceInfo {
  /**
   * The account id and currency have no setters, so through the public methods only the
   * constructor assigns the pair that serves as the lookup key.
   */
  String accountId;
  String currency;
  /**
   * The label is optional and stays null until setLabel is called; every figure below starts at 0.
   */
  String label;
  double held;
  double available;
  double totalValue;
  double openTradeEquity;
  double realizedPL;
  double unrealizedPL;
  double commissions;
  double dayPL;
  double marginRequirement;
  double excessLiquidity;
  double maintenanceMargin;
  double initialMargin;
  double netLiquidation;
  double cushion;

  public BalanceInfo(String accountId, String currency) {
    this.accountId = accountId;
    this.currency = currency; }

  public String getAccountId() {
    return accountId;
  }

  public String getCurrency() {
    return currency;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public double getHeld() {
    return held;
  }

  public void setHeld(double held) {
    this.held = held;
  }

  public double getAvailable()
  {
    return available;
  }

  public void setAvailable(double available) {
    this.available = available;
  }

  public double getTotalValue() {
    return totalValue;
  }

  public void setTotalValue(double totalValue) {
    this.totalValue = totalValue;
  }

  public double getOpenTradeEquity() {
    return openTradeEquity;
  }

  public void setOpenTradeEquity(double openTradeEquity) {
    this.openTradeEquity = openTradeEquity;
  }

  public double getRealizedPL() {
    return realizedPL;
  }

  public void setRealizedPL(double realizedPL) {
    this.realizedPL = realizedPL;
  }

  public double getUnrealizedPL() {
    return unrealizedPL;
  }

  public void setUnrealizedPL(double unrealizedPL) {
    this.unrealizedPL = unrealizedPL;
  }

  public double getCommissions() {
    return commissions;
  }

  public void setCommissions(double commissions) {
    this.commissions = commissions;
  }

  public double getDayPL() {
    return dayPL;
  }

  public void setDayPL(double dayPL) {
    this.dayPL = dayPL;
  }

  public double getMarginRequirement() {
    return marginRequirement;
  }

  public void setMarginRequirement(double marginRequirement) {
    this.marginRequirement = marginRequirement;
  }

  public double getExcessLiquidity() {
    return excessLiquidity;
  }

  public void setExcessLiquidity(double excessLiquidity) {
    this.excessLiquidity = excessLiquidity;
  }

  public double getMaintenanceMargin() {
    return maintenanceMargin;
  }

  public void setMaintenanceMargin(double maintenanceMargin) {
    this.maintenanceMargin = maintenanceMargin;
  }

  public double getInitialMargin() {
    return initialMargin;
  }

  public void setInitialMargin(double initialMargin) {
    this.initialMargin = initialMargin;
  }

  public double getNetLiquidation() {
    return netLiquidation;
  }

  public void setNetLiquidation(double netLiquidation) {
    this.netLiquidation = netLiquidation;
  }

  public double getCushion() {
    return cushion;
  }

  public void setCushion(double cushion) {
    this.cushion = cushion;
  }

  public String toString()
  {
    // For example, account A1 in USD with no label, available 100 and the rest unset gives
    // "BalanceInfo() A1 USD null available: 100.0 held: 0.0 totalValue: 0.0 OTE: 0.0", where OTE
    // is the open trade equity.
    return "BalanceInfo() %s %s %s available: %s held: %s totalValue: %s OTE: %s"
        .formatted(accountId, currency, label, available, held, totalValue, openTradeEquity);
  }
}
