/*
 * Builds the alert preferences tab, where every control is created against the alert settings
 * object from AppConfig together with one property key of that object. Controls are laid out top
 * to bottom: the alignment combo box, the main check box group, the history length row, then a
 * separate bottom group of warning check boxes.
 */
package app.prefs;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;

import cv.SettingsTab;
import cv.TabHost;

public class AlertsPage extends SettingsTab {
  public AlertsPage(TabHost tabHost) {
    super(tabHost, "TITLE_ALERTS", "MSG_ALERT_PREFERENCES");
  }

  @Override
  protected void createContent() {
    // Alignment choices are limited to the values from leftMidRight() rather than every Align
    // value.
    addRow("LBL_ALERT_ALIGN", createComboBox(AppConfig.getAlertSettings(), "align", Enums.Align.leftMidRight()));

    addCheckBoxGroup(CommonUtil.toList(createCheckBox(AppConfig.getAlertSettings(), "showBtns", "LBL_SHOW_BUTTONS"),
            createCheckBox(AppConfig.getAlertSettings(), "showLbls", "LBL_SHOW_LABELS"),
            createCheckBox(AppConfig.getAlertSettings(), "showLines", "LBL_SHOW_ORDER_LINES"),
            createCheckBox(AppConfig.getAlertSettings(), "showAlert", "LBL_SHOW_ALERT"),
            createCheckBox(AppConfig.getAlertSettings(), "playSound", "LBL_PLAY_SOUND"),
            createCheckBox(AppConfig.getAlertSettings(), "sendEmail", "LBL_SEND_EMAIL"),
            createCheckBox(AppConfig.getAlertSettings(), "attachImage", "LBL_ATTACH_IMAGE"),
            createCheckBox(AppConfig.getAlertSettings(), "disableWindow", "LBL_DISABLE_ALERT_WINDOW")
            ));

    // History length is kept in days, between 1 and 9999 in steps of 1, with the unit label placed
    // beside the spinner in the same row.
    addNodeRow(createLabel("LBL_MAX_HISTORY"), createRow(createSpinner(AppConfig.getAlertSettings(), "historyDays", 1, 9999, 1), createUnitLabel("LBL_AH_DAYS")));

    // These four warning toggles go into their own group, placed below the history row.
    addBottomCheckBoxGroup(CommonUtil.toList(createCheckBox(AppConfig.getAlertSettings(), "showHistory", "LBL_SHOW_ALERT_HISTORY_ON_CHART"),
            createCheckBox(AppConfig.getAlertSettings(), "orderWarning", "LBL_ALERT_ORDER_WARNING"),
            createCheckBox(AppConfig.getAlertSettings(), "deactivateWarning", "LBL_ALERT_DEACTIVATE_WARNING"),
            createCheckBox(AppConfig.getAlertSettings(), "clearHistory", "LBL_ALERT_CLEAR_HISTORY_WARNING")));
  }
}
