/*
 * Exposes the order-entry and order-line display preferences as typed getters over a key-value
 * Settings store, whose layout and defaults come from OrderSettingsDescriptor. onUpdated reads
 * every key once and caches it in a field, so each getter is a plain field read that reflects the
 * store as of the last onUpdated run. The four setters write back through set by key and leave the
 * cached field alone. Keys here must match the descriptor's ids exactly, including the short forms
 * paNoKey and showBtns.
 */
package ordersettings;

import com.melsanex.common.util.OrderConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.types.DoubleInfo;
import app.settings.types.EnumInfo;
import com.melsanex.platform.sdk.common.FontInfo;

public class OrderSettings extends Settings implements OrderConfig
{
  private Enums.MouseClick submitOrderClick;
  private Enums.MouseClick createOrderClick;
  private Enums.MouseClick showOrderTicketClick;
  private boolean confirmClosePosition;
  private boolean ocoWarning, attachWarning, mitWarning;
  private boolean emailOnFill, emailOnReject;
  /**
   * One order type per modifier state (no key, Shift, Ctrl, Ctrl+Shift), filled from paNoKey,
   * paShift, paCtrl and paCtrlShift respectively.
   */
  private Enums.OrderCombo noKeyCombo, shiftCombo, ctrlCombo, ctrlShiftCombo;
  private Enums.Align align;
  private Enums.Align filledAlign;
  /**
   * line, labelOffset and font hold the stored info objects rather than an unwrapped value, so
   * callers read the color, number or font from those objects.
   */
  private LineInfo line;
  private DoubleInfo labelOffset;
  private boolean showButtons;
  private boolean showFilled;
  private boolean extLineLeft;
  private boolean showPriceInLabel;
  private FontInfo font;
  
  public OrderSettings()
  {
    // The descriptor supplies every key, type and default that onUpdated later reads back.
    super(new OrderSettingsDescriptor());
  }
  
  /**
   * Each cast assumes the descriptor registered the key with the matching type, e.g. an EnumInfo
   * holding a MouseClick for submitOrder; a mismatch throws ClassCastException here rather than in
   * a getter. Adding a setting means adding both its descriptor entry and a line here.
   */
  protected void onUpdated()
  {
    submitOrderClick = ((Enums.MouseClick)((EnumInfo)get("submitOrder")).getValue());
    createOrderClick = ((Enums.MouseClick)((EnumInfo)get("createOrder")).getValue());
    showOrderTicketClick = ((Enums.MouseClick)((EnumInfo)get("showOrderTicket")).getValue());
    confirmClosePosition = getBoolean("confirmClosePosition");
    ocoWarning = getBoolean("ocoWarning");
    attachWarning = getBoolean("attachWarning");
    mitWarning = getBoolean("mitWarning");
    emailOnFill = getBoolean("emailOnFill");
    emailOnReject = getBoolean("emailOnReject");
    noKeyCombo = ((Enums.OrderCombo)((EnumInfo)get("paNoKey")).getValue());
    shiftCombo = ((Enums.OrderCombo)((EnumInfo)get("paShift")).getValue());
    ctrlCombo = ((Enums.OrderCombo)((EnumInfo)get("paCtrl")).getValue());
    ctrlShiftCombo = ((Enums.OrderCombo)((EnumInfo)get("paCtrlShift")).getValue());
    align = ((Enums.Align)((EnumInfo)get("align")).getValue());
    filledAlign = ((Enums.Align)((EnumInfo)get("filledAlign")).getValue());
    line = ((LineInfo)get("line"));
    extLineLeft = getBoolean("extLineLeft");
    labelOffset = ((DoubleInfo)get("labelOffset"));
    font = ((FontInfo)get("font"));
    showButtons = getBoolean("showBtns");
    showFilled = getBoolean("showFilled");
    showPriceInLabel = getBoolean("showPriceInLabel");
  }
  
  public Enums.MouseClick getSubmitOrderClick()
  {
    return submitOrderClick;
  }
  
  public Enums.MouseClick getCreateOrderClick()
  {
    return createOrderClick;
  }
  
  public Enums.MouseClick getShowOrderTicketClick()
  {
    return showOrderTicketClick;
  }
  
  public boolean isConfirmClosePosition()
  {
    return confirmClosePosition;
  }
  
  /**
   * Writes the stored value only; the confirmClosePosition field, and so isConfirmClosePosition,
   * keeps the old value until onUpdated runs again. The other three setters behave the same way.
   */
  public void setConfirmClosePosition(boolean confirmClosePosition)
  {
    set("confirmClosePosition", confirmClosePosition);
  }
  
  public boolean isOcoWarning()
  {
    return ocoWarning;
  }
  
  public void setOcoWarning(boolean ocoWarning)
  {
    set("ocoWarning", ocoWarning);
  }
  
  public boolean isAttachWarning()
  {
    return attachWarning;
  }
  
  public void setAttachWarning(boolean attachWarning)
  {
    set("attachWarning", attachWarning);
  }
  
  public boolean isMitWarning()
  {
    return mitWarning;
  }
  
  public void setMitWarning(boolean mitWarning)
  {
    set("mitWarning", mitWarning);
  }
  
  /**
   * This class has no setters for the email flags; they change only through the settings store and
   * a later onUpdated.
   */
  public boolean isEmailOnFill()
  {
    return emailOnFill;
  }
  
  public boolean isEmailOnReject()
  {
    return emailOnReject;
  }
  
  public Enums.OrderCombo getNoKeyCombo()
  {
    return noKeyCombo;
  }
  
  public Enums.OrderCombo getShiftCombo()
  {
    return shiftCombo;
  }
  
  public Enums.OrderCombo getCtrlCombo()
  {
    return ctrlCombo;
  }
  
  public Enums.OrderCombo getCtrlShiftCombo()
  {
    return ctrlShiftCombo;
  }
  
  public Enums.Align getAlign()
  {
    return align;
  }
  
  public Enums.Align getFilledAlign()
  {
    return filledAlign;
  }
  
  public LineInfo getLine()
  {
    return line;
  }
  
  public boolean isExtLineLeft()
  {
    return extLineLeft;
  }
  
  public DoubleInfo getLabelOffset()
  {
    return labelOffset;
  }
  
  public FontInfo getFont()
  {
    return font;
  }
  
  /**
   * Backed by the key showBtns, not showButtons.
   */
  public boolean isShowButtons()
  {
    return showButtons;
  }
  
  public boolean isShowFilled()
  {
    return showFilled;
  }
  
  public boolean isShowPriceInLabel()
  {
    return showPriceInLabel;
  }
}
