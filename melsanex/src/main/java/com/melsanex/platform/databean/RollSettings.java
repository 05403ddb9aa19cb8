/*
 * Holds the choices for building a continuous contract from futures contracts, stored as named
 * values in the inherited Settings state and mirrored into typed fields. Setters and factories
 * write each value by name through the inherited set. onUpdated reads every named value back into
 * the fields, and the getters return only those fields. getKey joins the values that matter for
 * the chosen roll method into one string.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.util.Keyed;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.Settings;

import java.util.Map;

import org.json.JSONObject;

/** Controls how a continuous contract is built from individual futures contracts */
public class RollSettings extends Settings implements Keyed
{
  /**
   * These starting values are overwritten once onUpdated has run. After that, all seven fields
   * come from the named values in the inherited state.
   */
  private Enums.RollMethod rollMethod = Enums.RollMethod.VOLUME;
  private int days = 0, dom = 0;
  private boolean businessDays = true;
  private Enums.RollWeekOfMonth wom = Enums.RollWeekOfMonth.THIRD;
  private com.melsanex.common.Enums.DayOfWeek dow = com.melsanex.common.Enums.DayOfWeek.FRI;
  private Enums.BackAdjustMethod adjustMethod = Enums.BackAdjustMethod.NONE;

  public RollSettings()
  {
    super(new RollSettingsDefinition());
  }

  public RollSettings(JSONObject obj)
  {
    this();
    // A null object is passed on as a null map rather than dereferenced, so fromJson decides what
    // a null input means.
    fromJson(obj == null ? null : obj.toMap());
  }

  public RollSettings(Map<String, Object> data)
  {
    this();
    fromJson(data);
  }

  @Override
  protected void onUpdated()
  {
    // Each cast assumes the definition stores that name as exactly this enum type. A value of any
    // other type throws ClassCastException.
    rollMethod = (Enums.RollMethod)getEnum("rollMethod");
    days = getInteger("days");
    dom = getInteger("dom");
    businessDays = getBoolean("businessDays");
    wom = (Enums.RollWeekOfMonth)getEnum("wom");
    dow = (com.melsanex.common.Enums.DayOfWeek)getEnum("dow");
    adjustMethod = (Enums.BackAdjustMethod)getEnum("adjustMethod");
  }

  public static RollSettings of(Enums.RollMethod rollMethod)
  {
    RollSettings settings = new RollSettings();
    settings.setRollMethod(rollMethod);
    return settings;
  }

  /**
   * Each factory starts from the no-arg constructor and sets only the values it names. Everything
   * else keeps its default; for example, adjustMethod stays NONE.
   */
  public static RollSettings of(Enums.RollMethod rollMethod, int days, boolean businessDays)
  {
    RollSettings settings = new RollSettings();
    settings.setRollMethod(rollMethod);
    settings.setDays(days);
    settings.setBusinessDays(businessDays);
    return settings;

  }

  public static RollSettings of(Enums.RollMethod rollMethod, int dom, int days, boolean businessDays)
  {
    RollSettings settings = new RollSettings();
    settings.setRollMethod(rollMethod);
    settings.setDOM(dom);
    settings.setDays(days);
    settings.setBusinessDays(businessDays);
    return settings;
  }

  public static RollSettings of(Enums.RollMethod rollMethod, Enums.RollWeekOfMonth wom, com.melsanex.common.Enums.DayOfWeek dow, int days, boolean businessDays)
  {
    RollSettings settings = new RollSettings();
    settings.setRollMethod(rollMethod);
    settings.setWOM(wom);
    settings.setDOW(dow);
    settings.setDays(days);
    settings.setBusinessDays(businessDays);
    return settings;
  }

  public Enums.RollMethod getRollMethod()
  {
    return rollMethod;
  }

  /**
   * This writes only the named value. getRollMethod returns the field, which changes only when
   * onUpdated copies the value back.
   */
  public void setRollMethod(Enums.RollMethod rollMethod)
  {
    set("rollMethod", rollMethod);
  }

  public Enums.BackAdjustMethod getAdjustMethod()
  {
    return adjustMethod;
  }

  public void setAdjustMethod(Enums.BackAdjustMethod adjustMethod)
  {
    set("adjustMethod", adjustMethod);
  }

  public int getDays()
  {
    return days;
  }

  public void setDays(int days)
  {
    set("days", days);
  }

  public boolean isBusinessDays()
  {
    return businessDays;
  }

  public void setBusinessDays(boolean businessDays)
  {
    set("businessDays", businessDays);
  }

  public int getDOM()
  {
    return dom;
  }

  public void setDOM(int dom)
  {
    set("dom", dom);
  }

  public com.melsanex.common.Enums.DayOfWeek getDOW()
  {
    return dow;
  }

  public void setDOW(com.melsanex.common.Enums.DayOfWeek dow)
  {
    set("dow", dow);
  }

  public Enums.RollWeekOfMonth getWOM()
  {
    return wom;
  }

  public void setWOM(Enums.RollWeekOfMonth wom)
  {
    set("wom", wom);
  }

  public String getKey()
  {
    // A null method is keyed as NONE. For example, BEFORE_DOM with 2 days, business days and dom
    // 15 gives BEFORE_DOM:2:true:15.
    Enums.RollMethod rollMethod = getRollMethod();
    if (rollMethod == null)
      rollMethod = Enums.RollMethod.NONE;
    String s;
    switch (rollMethod)
    {
      case NONE:
      case VOLUME:
        s = rollMethod.name();
        break;
      case EXP_DATE:
      case BEFORE_BD_SOM:
      case BEFORE_SOM:
      case BEFORE_EOM:
      case BEFORE_LAST_BD:
      case AFTER_SOM:
        s = rollMethod.name() + ":" + getDays() + ":" + isBusinessDays();
        break;
      case BEFORE_DOM:
      case DOM_BEFORE_SOM:
        s = rollMethod.name() + ":" + getDays() + ":" + isBusinessDays() + ":" + getDOM();
        break;
      case BEFORE_DOW:
      case DOW_BEFORE_SOM:
        // For example, DOW_BEFORE_SOM with 1 day, business days, THIRD and FRI gives
        // DOW_BEFORE_SOM:1:true:THIRD:FRI.
        s = rollMethod.name() + ":" + getDays() + ":" + isBusinessDays() + ":" + getWOM().name() + ":" + getDOW().name();
        break;
      default:
        // Any roll method not listed gets an empty key, so all such settings share that one key.
        s = "";
    }
    return s;
  }
}
