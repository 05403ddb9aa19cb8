/*
 * Declares the order settings layout as two tabs of typed entries, each with a key, a label
 * resource key and a default, plus dependencies that link entries to one another. The first tab
 * holds mouse-click bindings for submitting and creating orders and opening the order ticket, the
 * order type chosen per modifier key, and on/off flags for confirmations, warnings and email
 * notices. The second holds display options for order lines and labels. OrderSettings reads these
 * keys by name, so each key here must stay in step with its onUpdated.
 */
package ordersettings;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.sdk.common.desc.SpacerDescriptor;
import com.melsanex.platform.sdk.common.desc.ValueDependency;

import java.awt.Color;
import java.util.ArrayList;

import app.settings.types.ComboItemDependency;
import app.settings.types.DoubleInfo;
import app.settings.types.EnumDescriptor;
import app.settings.types.EnumInfo;
import com.melsanex.platform.sdk.common.FontInfo;
import app.settings.types.LineDescriptor;
import app.settings.types.RangeDescriptor;
import app.settings.types.StringOptionDescriptor;

class OrderSettingsDescriptor extends SettingsDescriptor
{
  public OrderSettingsDescriptor()
  {
    // Defaults: a double click submits, while create and ticket are unbound (NONE); no modifier
    // picks LIMIT, Shift MARKET, Ctrl STOP, Ctrl+Shift NONE. Each EnumDescriptor maps a stored
    // string back with valueOf, which throws IllegalArgumentException for a name that is not a
    // constant. The spacer separates the combos from the remaining entries. All warnings default
    // on and both email flags default off.
    addTab("TITLE_ORDER_SUBMISSION", "MSG_ORDER_SUBMIT_OPTIONS")
      .add("", new SettingDescriptor[] {new EnumDescriptor("submitOrder", "LBL_CREATE_SUBMIT_ORDER", new EnumInfo(Enums.MouseClick.DOUBLE_CLICK), (s) -> Enums.MouseClick.valueOf(s), Enums.MouseClick.values()), new EnumDescriptor("createOrder", "LBL_CREATE_ONLY_ORDER", new EnumInfo(Enums.MouseClick.NONE), (s) -> Enums.MouseClick.valueOf(s), Enums.MouseClick.values()), new EnumDescriptor("paNoKey", "LBL_NO_MODIFIER", new EnumInfo(Enums.OrderCombo.LIMIT), (s) -> Enums.OrderCombo.valueOf(s), Enums.OrderCombo.values()), new EnumDescriptor("paShift", "LBL_SHIFT_MODIFIER", new EnumInfo(Enums.OrderCombo.MARKET), (s) -> Enums.OrderCombo.valueOf(s), Enums.OrderCombo.values()), new EnumDescriptor("paCtrl", "LBL_CTRL_MODIFIER", new EnumInfo(Enums.OrderCombo.STOP), (s) -> Enums.OrderCombo.valueOf(s), Enums.OrderCombo.values()), new EnumDescriptor("paCtrlShift", "LBL_CTRL_SHIFT_MODIFIER", new EnumInfo(Enums.OrderCombo.NONE), (s) -> Enums.OrderCombo.valueOf(s), Enums.OrderCombo.values()), new SpacerDescriptor(10.0D, 15.0D), new EnumDescriptor("showOrderTicket", "LBL_SHOW_ORDER_TICKET", new EnumInfo(Enums.MouseClick.NONE), (s) -> Enums.MouseClick.valueOf(s), Enums.MouseClick.values()), new BooleanDescriptor("confirmClosePosition", "LBL_CONFIRM_CLOSE_POSITION", Boolean.valueOf(true), false), new BooleanDescriptor("ocoWarning", "LBL_SHOW_OCO_WARNING", Boolean.valueOf(true), false), new BooleanDescriptor("attachWarning", "LBL_SHOW_ATTACH_WARNING", Boolean.valueOf(true), false), new BooleanDescriptor("mitWarning", "LBL_SHOW_MIT_WARNING", Boolean.valueOf(true), false), new BooleanDescriptor("emailOnFill", "LBL_ORDER_EMAIL_ON_FILLED", Boolean.valueOf(false), false), new BooleanDescriptor("emailOnReject", "LBL_ORDER_EMAIL_ON_REJECTED", Boolean.valueOf(false), false) })
      ;
    // Both alignment choices are limited to LEFT and RIGHT, defaulting to RIGHT for orders and
    // LEFT for filled ones. The line defaults to gray 120,120,120 and the label offset to 25, with
    // 5.0, 999.0 and 1.0 as its range arguments. The font defaults to the provider's bold font in
    // white.
    addTab("LBL_DISPLAY")
      .add("", new SettingDescriptor[] {new EnumDescriptor("align", "LBL_ALIGN", new EnumInfo(Enums.Align.RIGHT), (s) -> Enums.Align.valueOf(s), new Enums.Align[] { Enums.Align.LEFT, Enums.Align.RIGHT }), new EnumDescriptor("filledAlign", "LBL_FILLED_ALIGN", new EnumInfo(Enums.Align.LEFT), (s) -> Enums.Align.valueOf(s), new Enums.Align[] { Enums.Align.LEFT, Enums.Align.RIGHT }), new LineDescriptor("line", "LBL_ORDER_LINE_STYLE", new LineInfo(UIUtil.rgb(120, 120, 120)), false, true, true), new BooleanDescriptor("extLineLeft", "LBL_EXT_ORDER_LINE_LEFT", Boolean.valueOf(false), false), new RangeDescriptor("labelOffset", "LBL_LABEL_OFFSET", new DoubleInfo(25.0D), 5.0D, 999.0D, 1.0D), new StringOptionDescriptor("font", "LBL_FONT", new FontInfo(FontProvider.getBoldFont12Point5(), Color.white, false), false, false, "", true), new BooleanDescriptor("showBtns", "LBL_SHOW_BUTTONS", Boolean.valueOf(true), false), new BooleanDescriptor("showFilled", "LBL_SHOW_FILLED", Boolean.valueOf(true), false), new BooleanDescriptor("showPriceInLabel", "LBL_SHOW_PRICE_IN_LABEL", Boolean.valueOf(false), false) })
      ;
    // Links the four modifier combos to submitOrder and createOrder, listing the click values
    // DOUBLE_CLICK, RIGHT_CLICK and SINGLE_CLICK; NONE is not in that list.
    addDependency(new ValueDependency(CommonUtil.toList(new String[] { "submitOrder", "createOrder" }), CommonUtil.toList(new String[] { "paNoKey", "paShift", "paCtrl", "paCtrlShift" }), CommonUtil.toList(Enums.MouseClick.DOUBLE_CLICK, Enums.MouseClick.RIGHT_CLICK, Enums.MouseClick.SINGLE_CLICK)));
    // One list of every MouseClick constant, in declaration order, shared by the three
    // dependencies below.
    ArrayList list = new ArrayList<>();
    for (Enums.MouseClick c : Enums.MouseClick.values()) {
      list.add(c);
    }
    // Each of the three click settings names the other two as peers, so the links are symmetric;
    // all three take the full click list and pass NONE as the extra value. A new click setting
    // would need its own line here and its key added to the other lists.
    addDependency(new ComboItemDependency("submitOrder", CommonUtil.toList(new String[] { "showOrderTicket", "createOrder" }), list, Enums.MouseClick.NONE));
    addDependency(new ComboItemDependency("createOrder", CommonUtil.toList(new String[] { "showOrderTicket", "submitOrder" }), list, Enums.MouseClick.NONE));
    addDependency(new ComboItemDependency("showOrderTicket", CommonUtil.toList(new String[] { "submitOrder", "createOrder" }), list, Enums.MouseClick.NONE));
  }
}
