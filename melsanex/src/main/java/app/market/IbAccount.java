/*
 * Extends the base account with four broker-specific values: equity with loan, excess liquidity,
 * allocation method and account type. Each value is reachable by its own getter and also by a
 * string key through getProperty. Each setter stores the new value and then passes the old and new
 * values to firePropertyChange under that same key. format turns four monetary keys into display
 * text, and the account type decides whether the account counts as a group.
 */
package app.market;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.IBAccountType;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.Account;

public class IbAccount extends Account {

  public IbAccount(String id) {
    super(id);
  }

  @Override
  public Object getProperty(String key) {
    // The four keys here match the names passed to firePropertyChange by the setters; any other
    // key goes to the base class.
    switch (key) {
      case "equityWithLoanValue":
        return getEquityWithLoanValue();
      case "excessLiquidity":
        return getExcessLiquidity();
      case "allocationMethod":
        return getAllocationMethod();
      case "iBAccountType":
        return getIBAccountType();
      default:
        return super.getProperty(key);
    }
  }

  @Override
  public String format(String key) {
    // The value for these four keys comes from getField, not from the fields below; a null or zero
    // value gives an empty string instead of a formatted zero.
    if (CommonUtil.isOneOf(key, new String[]{"netLiquidationValue", "equityWithLoanValue", "excessLiquidity", "maintenanceMargin"})) {
      Double val = getField(key);
      if (val == null || val == 0)
        return "";
      return TimeFormatter.format(val.doubleValue());
    }
    return super.format(key);
  }

  public double getEquityWithLoanValue() {
    return equityWithLoanValue;
  }

  public void setEquityWithLoanValue(double equityWithLoanValue) {
    // The old value is read before the assignment so the change event carries both values.
    double old = this.equityWithLoanValue;
    this.equityWithLoanValue = equityWithLoanValue;
    firePropertyChange("equityWithLoanValue", old, this.equityWithLoanValue);
  }

  public double getExcessLiquidity() {
    return excessLiquidity;
  }

  public void setExcessLiquidity(double excessLiquidity) {
    double old = this.excessLiquidity;
    this.excessLiquidity = excessLiquidity;
    firePropertyChange("excessLiquidity", old, excessLiquidity);
  }

  public IBAccountType getIBAccountType() {
    return iBAccountType;
  }

  public void setIBAccountType(IBAccountType iBAccountType) {
    IBAccountType old = this.iBAccountType;
    this.iBAccountType = iBAccountType;
    firePropertyChange("iBAccountType", old, iBAccountType);
  }

  public String getAllocationMethod() {
    return allocationMethod;
  }

  public void setAllocationMethod(String allocationMethod) {
    String old = this.allocationMethod;
    this.allocationMethod = allocationMethod;
    firePropertyChange("allocationMethod", old, allocationMethod);
  }

  @Override
  public boolean isGroupAccount() {
    // With the default type ACCOUNT this is false; only ALLOCATION or GROUP make it true.
    return (iBAccountType == IBAccountType.ALLOCATION || iBAccountType == IBAccountType.GROUP);
  }

  private double equityWithLoanValue;
  private double excessLiquidity;
  private IBAccountType iBAccountType = IBAccountType.ACCOUNT;
  private String allocationMethod;

}
