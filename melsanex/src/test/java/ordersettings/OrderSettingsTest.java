package ordersettings;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.RollSettings;
import com.melsanex.platform.sdk.common.FontInfo;
import com.melsanex.platform.sdk.common.LineInfo;

import app.settings.types.DoubleInfo;
import app.settings.types.EnumInfo;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The order and roll settings as AppConfig saves them and reads them back. */
class OrderSettingsTest {

  /** What the user chose for orders on the chart comes back through the saved "order" section. */
  @Test
  void orderSettingsComeBackFromTheSavedSection() {
    OrderSettings s = new OrderSettings();
    s.set("submitOrder", new EnumInfo(Enums.MouseClick.RIGHT_CLICK));
    s.set("paShift", new EnumInfo(Enums.OrderCombo.MKT_S));
    s.set("filledAlign", new EnumInfo(Enums.Align.RIGHT));
    s.set("line", new LineInfo(0, Color.ORANGE, 2f, new float[] {4, 2}, true));
    s.set("labelOffset", new DoubleInfo(40));
    s.set("font", new FontInfo(new Font(Font.DIALOG, Font.PLAIN, 11), Color.YELLOW, false));
    s.set("showBtns", false);
    s.setConfirmClosePosition(false);

    OrderSettings r = new OrderSettings();
    r.fromJson(new JSONObject(new JSONObject().put("order", s.toJson()).toString()).getJSONObject("order").toMap());
    assertEquals(Enums.MouseClick.RIGHT_CLICK, r.getSubmitOrderClick());
    assertEquals(Enums.OrderCombo.MKT_S, r.getShiftCombo());
    assertEquals(Enums.Align.RIGHT, r.getFilledAlign());
    assertEquals(s.getLine(), r.getLine());
    assertEquals(40, r.getLabelOffset().getValue());
    assertEquals(s.getFont(), r.getFont());
    assertFalse(r.isShowButtons());
    assertFalse(r.isConfirmClosePosition());
    assertEquals(Enums.OrderCombo.LIMIT, r.getNoKeyCombo());
    assertEquals(s, r);
  }

  /** A choice left empty or switched off keeps that state through its saved text. */
  @Test
  void emptyAndDisabledChoicesRoundTrip() {
    OrderSettings s = new OrderSettings();
    s.set("paCtrl", new EnumInfo(null));
    s.set("align", new EnumInfo(Enums.Align.LEFT, false));
    OrderSettings r = new OrderSettings();
    r.fromJson(new JSONObject(s.toJSONString()).toMap());
    assertNull(r.getCtrlCombo());
    assertEquals(new EnumInfo(Enums.Align.LEFT, false), r.get("align"));
  }

  /** The built roll settings, saved as AppConfig writes them and read back, are equal and keyed alike. */
  @Test
  void rollSettingsReadBackEqualToTheBuiltOnes() {
    Map<String, RollSettings> built = AppConfig.buildRollSettings();
    JSONObject saved = new JSONObject(new JSONObject().put("rollSettings", new JSONObject(built)).toString()).getJSONObject("rollSettings");
    for (String symbol : built.keySet()) {
      RollSettings r = new RollSettings(saved.optJSONObject(symbol));
      assertEquals(built.get(symbol).getKey(), r.getKey(), symbol);
      assertEquals(built.get(symbol), r, symbol);
    }
    assertEquals("BEFORE_DOM:7:true:26", built.get("CL").getKey());
  }
}
