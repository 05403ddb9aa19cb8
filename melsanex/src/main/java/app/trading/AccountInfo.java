/*
 * Mutable holder for one account's snapshot: identity, status, currency, profit and loss figures,
 * funds, and the instrument types the account supports. AccountUpdateAction reads these values and
 * copies them into a platform Account. The fields have package access, so code in app.trading can
 * set them without using the setters.
 */
package app.trading;

import com.melsanex.platform.common.Enums;

import java.util.ArrayList;
import java.util.List;

public class AccountInfo {
  String id;
  String name;
  String type;
  String status;
  String fcmId;
  String baseCurrency;
  String group;
  /**
   * Monetary figures start at 0 until a setter runs, so an unset value looks the same as a real
   * zero.
   */
  double totalPL;
  double sessionPL;
  double balance;
  double availableFunds;
  double marginUsed;
  double buyingPower;
  double equity;
  double marketValue;
  double unclearedDeposit;
  boolean hedging = false;
  boolean netOrders = false;
  /**
   * Starts as an empty list in the constructor, and no setter replaces it.
   */
  List supportedTypes;

  /**
   * The id is the value AccountUpdateAction passes to the Account constructor.
   */
  public AccountInfo(String accountId) {
    supportedTypes = new ArrayList();
    id = accountId;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public double getBalance() {
    return balance;
  }

  public void setBalance(double balance) {
    this.balance = balance;
  }

  public double getAvailableFunds() {
    return availableFunds;
  }

  public void setAvailableFunds(double availableFunds) {
    this.availableFunds = availableFunds;
  }

  public double getMarginUsed() {
    return marginUsed;
  }

  public void setMarginUsed(double marginUsed) {
    this.marginUsed = marginUsed;
  }

  public double getBuyingPower() {
    return buyingPower;
  }

  public void setBuyingPower(double buyingPower) {
    this.buyingPower = buyingPower;
  }

  public double getEquity()
  {
    return equity;
  }

  public void setEquity(double equity) {
    this.equity = equity;
  }

  public double getMarketValue()
  {
    return marketValue;
  }

  public void setMarketValue(double marketValue) {
    this.marketValue = marketValue;
  }

  public double getUnclearedDeposit()
  {
    return unclearedDeposit;
  }

  public void setUnclearedDeposit(double val)
  {
    this.unclearedDeposit = val;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getFcmId() {
    return fcmId;
  }

  public void setFcmId(String fcmId) {
    this.fcmId = fcmId;
  }

  public String getBaseCurrency() {
    return baseCurrency;
  }

  public void setBaseCurrency(String baseCurrency) {
    this.baseCurrency = baseCurrency;
  }

  /**
   * The group is stored here, but AccountUpdateAction does not copy it to the Account.
   */
  public String getGroup()
  {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public double getTotalPL() {
    return totalPL;
  }

  public void setTotalPL(double totalPL) {
    this.totalPL = totalPL;
  }

  public double getSessionPL() {
    return sessionPL;
  }

  public void setSessionPL(double sessionPL) {
    this.sessionPL = sessionPL;
  }

  public boolean getHedging() {
    return hedging;
  }

  public void setHedging(boolean hedging) {
    this.hedging = hedging;
  }

  public boolean getNetOrders() {
    return netOrders;
  }

  public void setNetOrders(boolean netOrders) {
    this.netOrders = netOrders;
  }

  /**
   * Returns the live list, so a caller that adds to it directly bypasses the duplicate check in
   * addSupportedType.
   */
  public List getSupportedTypes()
  {
    return supportedTypes;
  }

  /**
   * For example, adding the same type twice leaves only one entry, because the list is checked
   * before each add.
   */
  public void addSupportedType(Enums.InstrumentType type) {
    if (!supportedTypes.contains(type))
      supportedTypes.add(type);
  }

  public String toString()
  {
    return "AccountInfo() $id $name type: $type status: $status baseCurrency: $baseCurrency";
  }
}
