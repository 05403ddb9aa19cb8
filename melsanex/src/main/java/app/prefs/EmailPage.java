/*
 * Adds the e-mail controls to a SettingsTab page, each filled from AppConfig when createContent
 * runs. It registers two actions with the tab. The refresh action enables the SMTP fields only
 * while the SMTP method is chosen. The apply action writes every control back to AppConfig and the
 * order settings. Text fields are made by this page's own createTextField, so they all have one
 * width and are registered with addControl.
 */
package app.prefs;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;

import cu.LabelFormatter;
import cv.SettingsTab;
import cv.TabHost;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;

/**
 * Tab for e-mail: the SMTP server the notices go through (EmailSender), its recipients, and which
 * order events are mailed. Alerts are mailed when the Alerts page says so. The values are written
 * when the preferences are applied.
 */
public class EmailPage extends SettingsTab {
  public EmailPage(TabHost tabHost) {
    super(tabHost, "TITLE_EMAIL", "MSG_EMAIL_PREFERENCES");
  }

  @Override
  protected void createContent() {
    ComboBox<Enums.EmailMethod> method = createComboBox(Enums.EmailMethod.values(), AppConfig.getEmailMethod());
    TextField server = createTextField(AppConfig.getSmtpServer());
    // Ports run from 1 to 65535 in steps of 1.
    Spinner<Integer> port = createSpinner(AppConfig.getEmailPort(), 1, 65535, 1);
    // The null choice means no transport security, and the formatter below shows it with the
    // LBL_NONE text.
    ComboBox<Enums.EmailProtocol> protocol = createComboBox(new Enums.EmailProtocol[] { null, Enums.EmailProtocol.TLS, Enums.EmailProtocol.SSL },
        AppConfig.getEmailProtocol());
    setLabelFormatter(protocol, (LabelFormatter<Enums.EmailProtocol>) p -> p == null ? getString("LBL_NONE") : p.toString());
    TextField user = createTextField(AppConfig.getSmtpUsername());
    PasswordField password = new PasswordField();
    password.setText(AppConfig.getEmailPassword());
    // Made directly rather than through a helper, so it is registered with addControl here, as the
    // text fields are.
    addControl(password);
    TextField from = createTextField(AppConfig.getSmtpFrom());
    TextField to = createTextField(AppConfig.getSmtpTo());
    CheckBox onFill = createCheckBox("LBL_ORDER_EMAIL_ON_FILLED", AppConfig.getOrderSettings().isEmailOnFill());
    CheckBox onReject = createCheckBox("LBL_ORDER_EMAIL_ON_REJECTED", AppConfig.getOrderSettings().isEmailOnReject());

    addRow("LBL_EMAIL_METHOD", method);
    addRow("LBL_SERVER", server);
    addRow("LBL_PORT", port);
    addRow("LBL_SECURITY", protocol);
    addRow("LBL_USERNAME", user);
    addRow("LBL_PASSWORD", password);
    addRow("LBL_EMAIL_FROM", from);
    addRow("LBL_EMAIL_TO", to);
    addCheckBoxGroup(CommonUtil.toList(onFill, onReject));

    addRefreshAction(() -> {
      // Any method other than SMTP, including no choice, disables the server, login, address and
      // order-event controls.
      boolean off = method.getValue() != Enums.EmailMethod.SMTP;
      for (javafx.scene.Node n : new javafx.scene.Node[] { server, port, protocol, user, password, from, to, onFill, onReject }) n.setDisable(off);
    });
    addApplyAction(() -> {
      AppConfig.setEmailMethod(method.getValue());
      AppConfig.setSmtpServer(CommonUtil.trim(server.getText()));
      AppConfig.setEmailPort(port.getValue());
      AppConfig.setEmailProtocol(protocol.getValue());
      AppConfig.setSmtpUsername(CommonUtil.trim(user.getText()));
      // The password is stored as typed, while the other text values are trimmed with
      // CommonUtil.trim.
      AppConfig.setEmailPassword(password.getText());
      AppConfig.setSmtpFrom(CommonUtil.trim(from.getText()));
      AppConfig.setSmtpTo(CommonUtil.trim(to.getText()));
      // The two order-event flags are written by key into the order settings rather than through
      // AppConfig setters.
      AppConfig.getOrderSettings().set("emailOnFill", onFill.isSelected());
      AppConfig.getOrderSettings().set("emailOnReject", onReject.isSelected());
    });
  }

  private TextField createTextField(String text) {
    TextField f = new TextField(text);
    // Twenty-four columns give every text field on the page the same width.
    f.setPrefColumnCount(24);
    addControl(f);
    return f;
  }
}
