/*
 * Builds a login form for one service connection. It shows only the credential and selection
 * inputs that the service context asks for, then turns the user's choice into state that callers
 * read after the dialog closes. The connect button runs login() on a background thread through
 * AsyncRunner, and every UI change from that thread goes through UIUtil.runOnFxThread. login()
 * packs the field values into a Request and calls connect on the ServiceConnection. It then writes
 * the selections, and the credentials whose save boxes are ticked, back into the shared connection
 * info, and persists the info through ServiceManager unless keepCredentials is set. The other
 * buttons close the dialog and leave the offlineMode, cancelled and skipped flags for the caller.
 */
package com.melsanex.platform.service;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.LabeledValue;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.MWException;
import com.melsanex.common.ui.ImageLoader;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.TextUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.ui.component.ConfirmWarningPane;
import com.melsanex.platform.ui.component.MessagePane;
import com.melsanex.platform.ui.startup.StartupWindow;

import controls.BaseDialog;
import brand.BrandConfig;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Main login dialog
 */
public class LoginDialog extends BaseDialog
{
  /**
   * Each input stays null when the service context does not use it, which is why every getter,
   * setInputsEnabled and updateConnectEnabled check for null before touching one.
   */
  private TextField apiKeyField;
  /**
   * apiSecretField and apiSecretPasswordField hold the same secret in plain and masked form. Only
   * one of them sits in the form at a time, chosen by showSecretProperty.
   */
  private TextField apiSecretField;
  private TextField usernameField;
  private PasswordField apiSecretPasswordField;
  private PasswordField passwordField;
  private ComboBox serverCombo;
  private ComboBox connectionTypeCombo;
  private ComboBox systemCombo;
  private ComboBox locationCombo;
  private CheckBox savePasswordCheck;
  private CheckBox saveConnectionInfoCheck;
  private CheckBox showSecretCheck;

  private BooleanProperty showSecretProperty = new SimpleBooleanProperty(false);

  /**
   * When true, the dialog never clears, saves or persists stored credentials and hides the save
   * check boxes. The secondary button then becomes Cancel instead of taking the app offline.
   */
  private boolean keepCredentials = false;

  private Button connectButton, offlineButton, skipButton, quitButton;
  private ServiceConnection connectionService;

  private boolean offlineMode = false;
  /**
   * Set to true only by the overridden close(); connecting, going offline and skipping reset it to
   * false.
   */
  private boolean cancelled = false;
  private boolean loggedIn = false;
  /**
   * Milliseconds timestamp set when a login error dialog is dismissed, compared against the clock
   * by the key handler.
   */
  private long lastFailureTime = 0;

  public LoginDialog(Stage stage, ServiceConnection connectionService, boolean keepCredentials)
  {
    super(stage, false);
    this.keepCredentials = keepCredentials;
    this.connectionService = connectionService;
    var info = connectionService.getConnectionInfo();
    var ctx = connectionService.getContext();
    setTitle(getString("TITLE_LOGIN", ctx.getServiceName()));
    setIcon(Icon.KEY);
    String desc = getString(ctx.getDescriptionKey(), TextUtil.escape(ctx.getServiceName()));
    setMessage(desc, 500);
    var isStartupWindow = getParentWindow() instanceof StartupWindow;

    // On failure, inputs and buttons are re-enabled on the FX thread. On success the app leaves
    // offline mode and the dialog closes through super.close(), which bypasses this class's
    // close() so cancelled stays false.
    connectButton = createButton("BTN_CONNECT", e ->
    {
      AsyncRunner.execute(() ->
      {
        var loggedIn = login();
        if (!loggedIn)
        {
          UIUtil.runOnFxThread(() ->
          {
            setInputsEnabled(true);
            connectButton.setDisable(false);
            offlineButton.setDisable(false);
            skipButton.setDisable(false);
          });
        }
        else
        {
          AppServices.setOfflineMode(false);
          cancelled = false;
          setSkipped(false);
          UIUtil.runOnFxThread(() -> super.close());
        }
      });
    });
    // Without keepCredentials, credentials the user chose not to save are cleared from the
    // connection info, the info is persisted and the app switches to offline mode. With
    // keepCredentials the handler only closes the dialog. Either way cancelled ends false.
    offlineButton = createButton( !keepCredentials && isStartupWindow ? "BTN_WORK_OFFLINE" : "BTN_CANCEL", e ->
    {
      if (!isPasswordSaved() && !keepCredentials) info.setPassword(null);
      if (!isConnectionInfoSaved() && !keepCredentials) { info.setApiKey(null); info.setApiSecret(null); }
      if (!keepCredentials)
      {
        ServiceManager.saveConnectionInfo();
        offlineMode = true;
        AppServices.setOfflineMode(true);
      }
      cancelled = false;
      setSkipped(false);
      super.close();
    });
    // Skip and quit leave different flags: skip marks the dialog skipped and not cancelled, while
    // quit goes through the overridden close(), which sets cancelled to true.
    skipButton = createButton("BTN_SKIP", e -> { cancelled = false; setSkipped(true); super.close(); });
    quitButton = createButton("BTN_QUIT", e -> { setSkipped(false); close(); });

    // Skip appears only on the startup window, without keepCredentials, when more than one service
    // is registered. Quit appears only on the startup window without keepCredentials. Otherwise
    // just connect and the offline/cancel button are shown.
    if (isStartupWindow && !keepCredentials && AppServices.getServices().size() > 1)
      setButtons(new ButtonBase[] { connectButton, offlineButton, skipButton, quitButton });
    else if (isStartupWindow && !keepCredentials)
      setButtons(new ButtonBase[] { connectButton, offlineButton, quitButton });
    else setButtons(new ButtonBase[] { connectButton, offlineButton });

    GridPane form = new GridPane();
    form.setVgap(scale(4));
    BorderPane.setMargin(form, insets(10, 0, 15, 20));
    setContent(form);
    // Shared by every input. Each key release refreshes the connect button's state. On Enter, if
    // connect is enabled, it disables offline and skip and fires connect, so Enter acts as the
    // default action.
    EventHandler kh = e -> 
    { 
      KeyEvent ke = (KeyEvent)e;
      // Ignore keys released shortly after a login error was dismissed
      if (System.currentTimeMillis() - lastFailureTime < 500l) return;
      updateConnectEnabled();
      if (ke.getCode() == KeyCode.ENTER && !connectButton.isDisable())
      {
        ke.consume();
        offlineButton.setDisable(true);
        skipButton.setDisable(true);
        connectButton.requestFocus();
        connectButton.fire();
      }
    };

    if (ctx.usesApiKey())
    {
      // Prefilled with the stored key passed through CommonUtil.decrypt. The text listener also
      // catches changes that are not key releases, such as pastes, so the connect button stays
      // current.
      apiKeyField = createTextField(CommonUtil.decrypt(info.getApiKey()), 300, ctx.isApiKeyRequired());
      apiKeyField.setOnKeyReleased(kh);
      apiKeyField.textProperty().addListener((observable, oldValue, newValue) -> updateConnectEnabled());
    }
    if (ctx.usesApiSecret())
    {
      apiSecretField = createTextField(CommonUtil.decrypt(info.getApiSecret()), 300, true);
      apiSecretField.setOnKeyReleased(kh);
      apiSecretField.textProperty().addListener((observable, oldValue, newValue) -> updateConnectEnabled());
      // Both secret fields start with the same stored value, so the first toggle shows a
      // consistent secret.
      apiSecretPasswordField = new PasswordField();
      apiSecretPasswordField.setText(CommonUtil.decrypt(info.getApiSecret()));
      apiSecretPasswordField.setOnKeyReleased(kh);
      apiSecretPasswordField.textProperty().addListener((observable, oldValue, newValue) -> updateConnectEnabled());
      decorateField(apiSecretPasswordField);
      decorateField(apiSecretField);
      showSecretCheck = createCheckBox("LBL_SHOW_API_SECRET", showSecretProperty.get());
      // The check box only forwards to showSecretProperty; the swap of fields happens in that
      // property's listener.
      showSecretCheck.selectedProperty().addListener((obs, oldValue, newValue) -> showSecretProperty.set(newValue));
    }
    if (ctx.usesUsername())
    {
      usernameField = createInputField(info.getUsername(), true);
      usernameField.setOnKeyReleased(kh);
      usernameField.textProperty().addListener((observable, oldValue, newValue) -> updateConnectEnabled());
    }
    if (ctx.usesPassword())
    {
      passwordField = new PasswordField();
      // The password is prefilled only when one is stored, which matches the save-password box
      // starting ticked below.
      if (!CommonUtil.isEmpty(info.getPassword()))
        passwordField.setText(CommonUtil.decrypt(info.getPassword()));
      passwordField.setOnKeyReleased(kh);
      passwordField.textProperty().addListener((observable, oldValue, newValue) -> updateConnectEnabled());
      decorateField(passwordField);
    }
    if (ctx.usesServer())
    {
      serverCombo = createComboBox(ctx.getServers());
      UIUtil.selectValue(serverCombo, ctx.getServers(), info.getServer());
      serverCombo.setOnKeyReleased(kh);
    }
    if (ctx.usesSystem())
    {
      final List systems = ctx.getSystems();
      systemCombo = createComboBox(systems); 
      String system = info.getSystem();
      if (CommonUtil.isEmpty(system)) system = ctx.getDefaultSystem();
      // Falls back from the stored system to the context default and then to the first entry when
      // the choice is empty or not offered. For example, a stored system no longer in the list
      // selects systems.get(0), so the list must not be empty.
      if (CommonUtil.isEmpty(system) || !systems.contains(system)) system = (String)systems.get(0);
      systemCombo.getSelectionModel().select(system);
      systemCombo.setOnKeyReleased(kh);

      // Load the locations
      List locations = ctx.getLocations(system); 
      locationCombo = createComboBox(locations);
      String location = info.getLocation();
      if (CommonUtil.isEmpty(location)) location = ctx.getDefaultLocation();
      // Uses the same fallback chain for the location, within the list for the chosen system.
      if (CommonUtil.isEmpty(location) || !locations.contains(location)) location = (String)locations.get(0);
      locationCombo.getSelectionModel().select(location);
      locationCombo.setOnKeyReleased(kh);
      // Add event handler to change locations
      systemCombo.valueProperty().addListener((observable, oldValue, newValue) -> 
      {
        String loc = CommonUtil.asString(locationCombo.getValue());
        List locList = ctx.getLocations(CommonUtil.asString(newValue));
        if (!locList.contains(loc)) loc = (String)locList.get(0);
        locationCombo.getItems().clear();
        locationCombo.getItems().setAll(locList);
        locationCombo.getSelectionModel().select(loc);
      });
    }
    if (ctx.usesConnectionType())
    {
      connectionTypeCombo = createComboBox(ctx.getConnectionTypes());
      UIUtil.selectValue(connectionTypeCombo, ctx.getConnectionTypes(), info.getConnectionType());
      connectionTypeCombo.setOnKeyReleased(kh);
    }
    if (ctx.usesPassword())
    {
      // Each save box starts ticked exactly when a matching value is already stored.
      savePasswordCheck = createCheckBox("LBL_SAVE_PASSWORD", !CommonUtil.isEmpty(info.getPassword()));
    }
    if (ctx.usesApiKey())
    {
      saveConnectionInfoCheck = createCheckBox("LBL_SAVE_CONN_INFO", !CommonUtil.isEmpty(info.getApiKey()));
    }

    // Lays out the form once. The listener added next rebuilds it on each secret toggle.
    rebuildForm();

    // Copies the secret into the field about to be shown, so the value survives the swap before
    // rebuildForm places that field.
    showSecretProperty.addListener((obs, oldValue, newValue) ->
    {
      if (newValue) apiSecretField.setText(apiSecretPasswordField.getText());
      else apiSecretPasswordField.setText(apiSecretField.getText());
      rebuildForm();
    });

    updateConnectEnabled();
    // Focus goes to the first empty input in the order username, password, API key, secret. If all
    // of them are filled, no input is focused explicitly.
    if (usernameField != null && CommonUtil.isEmpty(getUsername())) this.focusOn((Node)usernameField);
    else if (passwordField != null && CommonUtil.isEmpty(getPassword())) this.focusOn(passwordField);
    else if (apiKeyField != null && CommonUtil.isEmpty(getApiKey())) this.focusOn((Node)apiKeyField);
    else if (apiSecretPasswordField != null && CommonUtil.isEmpty(getApiSecret())) this.focusOn(apiSecretPasswordField);

    // For two specific service types, a notice from the context is shown in an overlay with a
    // scrollable body and an OK button that hides it. The early return is the constructor's last
    // step, so nothing else is skipped.
    if (CommonUtil.isOneOf(connectionService.getServiceType(), new Object[] { ServiceType.ESIGNAL, ServiceType.OEC }))
    {
      if (CommonUtil.isEmpty(ctx.getNotice())) return;      
      UIUtil.runOnFxThread(() ->
      {
        ScrollPane sp = new ScrollPane(createWrappedText(ctx.getNotice(), 450));
        sp.setHbarPolicy(ScrollBarPolicy.NEVER);
        sp.setVbarPolicy(ScrollBarPolicy.AS_NEEDED);
        sp.setFitToWidth(true);
        sp.setPrefHeight(scale(110));
        BorderPane.setMargin(sp, insets(5, 0, 10, 0));
        Button b = createButton("BTN_OK", e -> getOverlay().hide());
        boolean esignal = connectionService.getServiceType() == ServiceType.ESIGNAL;
        MessagePane mp = new MessagePane(MessagePane.Type.GENERIC, esignal ? "TITLE_ESIGNAL_DEPRECATED" : "TITLE_OEC_DEPRECATED", 
            getString(esignal ? "MSG_ESIGNAL_DEPRECATED" : "MSG_OEC_DEPRECATED"), 450);
        mp.setButtons(new Button[] { b });
        mp.setCenter(sp);
        getOverlay().show(mp);
      });
    }
  }


  /**
   * Clears and refills the grid in a fixed order, with i counting rows: label in column 0, input
   * in column 1, and check boxes and links in column 1 with no label. With username, password and
   * server, the rows are 0 username, 1 password, 2 server and 3 the save-password box. Swapping
   * the secret field needs this full rebuild.
   */
  private void rebuildForm()
  {
    var ctx = connectionService.getContext();
    var form = (GridPane)getContent();
    int i = 0;
    form.getChildren().clear();
    if (ctx.usesUsername()) { form.add(rightAlignField(createLabel(ctx.getUsernameLabel())), 0, i); form.add(usernameField, 1, i++); }
    if (ctx.usesPassword())  { form.add(rightAlignField(createLabel(ctx.getPasswordLabel())), 0, i); form.add(passwordField, 1, i++); }
    if (ctx.usesApiKey())     { form.add(rightAlignField(createLabel(ctx.getApiKeyLabel())), 0, i); form.add(apiKeyField, 1, i++); }
    // Only the secret field matching showSecretProperty is placed, and getApiSecret reads the same
    // one.
    if (ctx.usesApiSecret())  { form.add(rightAlignField(createLabel(ctx.getApiSecretLabel())), 0, i); form.add(showSecretProperty.get() ? apiSecretField : apiSecretPasswordField, 1, i++); }
    if (ctx.usesServer())     { form.add(rightAlignField(createLabel(ctx.getServerLabel())), 0, i); form.add(serverCombo, 1, i++); }
    // A system row is always followed by its location row, so this case adds two rows.
    if (ctx.usesSystem()) { form.add(rightAlignField(createLabel(ctx.getSystemLabel())), 0, i); form.add(systemCombo, 1, i++); form.add(rightAlignField(createLabel(ctx.getLocationLabel())), 0, i); form.add(locationCombo, 1, i++); }
    if (ctx.usesConnectionType())    { form.add(rightAlignField(createLabel(ctx.getConnectionTypeLabel())), 0, i); form.add(connectionTypeCombo, 1, i++); }
    if (ctx.usesPassword() && !keepCredentials) form.add(savePasswordCheck, 1, i++);
    if (ctx.usesApiKey() && !keepCredentials) form.add(saveConnectionInfoCheck, 1, i++);
    if (ctx.usesApiSecret()) form.add(showSecretCheck, 1, i++);
    // The primary link wins; the secondary link is added only when the primary URL is empty.
    if (!CommonUtil.isEmpty(ctx.getLinkUrl())) { var l = new Hyperlink(getString(ctx.getLinkLabel())); l.setOnAction(e -> UIUtil.openUrl(ctx.getLinkUrl())); form.add(l, 1, i++); }
    else if (!CommonUtil.isEmpty(ctx.getSecondaryLinkUrl())) {var l = new Hyperlink(getString(ctx.getSecondaryLinkLabel())); l.setOnAction(e -> UIUtil.openUrl(ctx.getSecondaryLinkUrl())); form.add(l, 1, i++); }
    // For one service type a logo is added in a third column, spanning rows 0 to 2.
    if (ctx.getServiceType() == ServiceType.BRIVATO)
    {
      ImageView logo = new ImageView(ImageLoader.getImage("images/logos/brivato.png"));
      logo.setPreserveRatio(true);
      logo.setFitHeight(75.0);
      GridPane.setValignment(logo, javafx.geometry.VPos.TOP);
      GridPane.setMargin(logo, insets(0, 0, 0, 15));
      form.add(logo, 2, 0, 1, 3);
    }
    // Reapply the dialog decoration
    decorator.redecorate();
  }

  /**
   * Any close through this method counts as a cancel; the buttons that should not cancel call
   * super.close() directly.
   */
  @Override
  public void close()
  {
    cancelled = true;
    super.close();
  }

  public String getApiKey()
  {
    return apiKeyField == null ? null : CommonUtil.trim(apiKeyField.getText());
  }

  /**
   * Reads whichever secret field is on display, since the hidden one is only synced when the
   * toggle changes.
   */
  public String getApiSecret()
  {
    if (showSecretProperty.get()) return apiSecretField == null ? null : CommonUtil.trim(apiSecretField.getText());
    else return apiSecretPasswordField == null ? null : CommonUtil.trim(apiSecretPasswordField.getText());
  }

  public String getUsername()
  {
    return usernameField == null ? null : CommonUtil.trim(usernameField.getText());
  }

  public String getPassword()
  {
    return passwordField == null ? null : CommonUtil.trim(passwordField.getText());
  }

  public String getServer()
  {
    // Server and connection-type combos hold LabeledValue items, and their getters unwrap the
    // value, so an item must be selected.
    return serverCombo == null ? null : CommonUtil.asString(((LabeledValue)serverCombo.getValue()).getValue());
  }

  public String getSystem()
  {
    return systemCombo == null ? null : CommonUtil.asString(systemCombo.getValue());
  }

  public String getLocation()
  {
    return locationCombo == null ? null : CommonUtil.asString(locationCombo.getValue());
  }

  public Object getConnectionType()
  {
    return connectionTypeCombo == null ? null : ((LabeledValue)connectionTypeCombo.getValue()).getValue();
  }

  public boolean isOfflineMode()
  {
    return offlineMode;
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public boolean isLoggedIn()
  {
    return loggedIn;
  }

  private boolean isPasswordSaved()
  {
    // False when the service has no password, because the box then does not exist.
    return savePasswordCheck != null && savePasswordCheck.isSelected();
  }

  private boolean isConnectionInfoSaved()
  {
    return saveConnectionInfoCheck != null && saveConnectionInfoCheck.isSelected();
  }

  private Node rightAlignField(Node field)
  {
    GridPane.setHalignment(field, javafx.geometry.HPos.RIGHT);
    GridPane.setMargin(field, insets(0, 8, 0, 8));
    return field;
  }

  /**
   * Runs off the FX thread. It disables the UI, drops unsaved credentials from the stored info,
   * builds a Request from the current fields and stores connect's result in loggedIn. After
   * connect returns, the selections are written back. The password or API key and secret are saved
   * only after a successful login with their box ticked, and nothing is persisted under
   * keepCredentials. Any throwable schedules an error dialog and returns false.
   */
  private boolean login()
  {
    try
    {
      var info = connectionService.getConnectionInfo();

      UIUtil.runOnFxThread(() ->
      {
        getScene().setCursor(Cursor.WAIT);
        connectButton.setDisable(true);
        offlineButton.setDisable(true);
        skipButton.setDisable(true);
        setInputsEnabled(false);
      });
      // Clearing happens before connect, so unsaved credentials are gone from the info even when
      // connect throws.
      if (!isPasswordSaved() && !keepCredentials) info.setPassword(null);
      if (!isConnectionInfoSaved() && !keepCredentials) { info.setApiKey(null); info.setApiSecret(null); }

      Request req = new Request();
      req.setApiKey(getApiKey());
      req.setApiSecret(getApiSecret());
      req.setUsername(getUsername());
      req.setPassword(getPassword());
      req.setServer(getServer());
      req.setSystem(getSystem());
      req.setLocation(getLocation());
      req.setConnectionType(getConnectionType());

      // connect also receives keepCredentials. A false result skips the credential saving below,
      // but the selections are still written and persisted.
      loggedIn = connectionService.connect(req, keepCredentials);

      info.setUsername(getUsername());
      info.setConnectionType(getConnectionType());
      info.setServer(getServer());
      info.setSystem(getSystem());
      info.setLocation(getLocation());

      if (loggedIn && isPasswordSaved() && !keepCredentials) info.setPassword(CommonUtil.encrypt(getPassword()));
      if (loggedIn && isConnectionInfoSaved() && !keepCredentials) { info.setApiKey(CommonUtil.encrypt(getApiKey())); info.setApiSecret(CommonUtil.encrypt(getApiSecret())); }
      if (!keepCredentials) ServiceManager.saveConnectionInfo();
    }
    catch (Throwable e)
    {
      String title = getString("TITLE_LOGIN_ERROR");
      String msg = e.getMessage();
      // An MWException with the API access fee code gets the branded title and message. Other
      // MWExceptions keep their own message, and any other throwable also has its stack trace
      // printed.
      if (e instanceof MWException)
      {
        MWException mwe = (MWException)e;
        if (mwe.isError(ErrorCode.E_CQG_API_ACCESS_FEE))
        {
          title = BrandConfig.getCqgFeeTitle();
          msg = BrandConfig.getCqgFeeMessage();
        }
      }
      else e.printStackTrace();
      // login() runs off the FX thread (see the connect button), and the error dialog must be made on it.
      String errorTitle = title, errorMsg = msg;
      UIUtil.runOnFxThread(() -> showError(errorTitle, errorMsg, (EventHandler) event ->
      {
        ActionEvent ae = (ActionEvent)event;
        lastFailureTime = System.currentTimeMillis();
        ae.consume();
        setInputsEnabled(true);
        updateConnectEnabled();
        offlineButton.setDisable(false);
        skipButton.setDisable(false);
        if (passwordField != null) passwordField.requestFocus();
      }));
      return false;
    }
    finally
    {
      // Runs on every path, including the early return false, so the wait cursor is always reset.
      UIUtil.runOnFxThread(() -> getScene().setCursor(Cursor.DEFAULT));
    }

    // Reached after any connect that returned without throwing, whether or not it logged in.
    if (connectionService.getContext().hasLoginNotice())
    {
      // The confirm-style warning takes precedence when the brand defines one, the user has not
      // turned it off and it has a message. Its don't-show-again choice becomes the new enabled
      // flag. Otherwise a plain warning is shown if the brand defines a message.
      if (BrandConfig.hasConfirmWarning() && AppConfig.isLoginWarningEnabled() && !CommonUtil.isEmpty(BrandConfig.getConfirmWarningMessage()))
      {
        UIUtil.runLater(() -> 
        {
          var warning = new ConfirmWarningPane(MessagePane.Type.WARNING, BrandConfig.getConfirmWarningTitle(), BrandConfig.getConfirmWarningMessage());
          warning.show(this);
          AppConfig.setLoginWarningEnabled(!warning.isDontShowAgain());
        });
      }
      else if (!CommonUtil.isEmpty(BrandConfig.getWarningMessage()))
      {
        UIUtil.runLater(() -> { new MessagePane(MessagePane.Type.WARNING, 
            BrandConfig.getWarningTitle(), BrandConfig.getWarningMessage(), 450).show(this); });
      }
    }
    return loggedIn;
  }

  private void setInputsEnabled(boolean b)
  {
    // Covers only the inputs; callers enable or disable the buttons themselves.
    if (apiKeyField != null) apiKeyField.setDisable(!b);
    if (apiSecretField != null) apiSecretField.setDisable(!b);
    if (apiSecretPasswordField != null) apiSecretPasswordField.setDisable(!b);
    if (usernameField != null) usernameField.setDisable(!b);
    if (passwordField != null) passwordField.setDisable(!b);
    if (serverCombo != null) serverCombo.setDisable(!b);
    if (systemCombo != null) systemCombo.setDisable(!b);
    if (locationCombo != null) locationCombo.setDisable(!b);
    if (connectionTypeCombo != null) connectionTypeCombo.setDisable(!b);
    if (savePasswordCheck != null) savePasswordCheck.setDisable(!b);
    if (saveConnectionInfoCheck != null) saveConnectionInfoCheck.setDisable(!b);
    if (showSecretCheck != null) showSecretCheck.setDisable(!b);
  }

  /**
   * Handles three cases. With both username and password fields, connect needs both non-empty and
   * AppServices.isConnectionAllowed(). Otherwise, with a required API key, it needs the key and,
   * when a secret field exists, the secret, without consulting isConnectionAllowed. Otherwise it
   * depends only on isConnectionAllowed. For example, a filled username with a blank password
   * disables connect.
   */
  private void updateConnectEnabled()
  {
    if (passwordField != null && usernameField != null)
    {
      boolean b = CommonUtil.isEmpty(getPassword()) || CommonUtil.isEmpty(getUsername()) || !AppServices.isConnectionAllowed();
      connectButton.setDisable(b);
    }
    else if (apiKeyField != null && connectionService.getContext().isApiKeyRequired())
    {
      boolean b = !CommonUtil.isEmpty(getApiKey());
      if (apiSecretPasswordField != null)
        b &= !CommonUtil.isEmpty(getApiSecret());
      connectButton.setDisable(!b);
    }
    else connectButton.setDisable(!AppServices.isConnectionAllowed());
  }
}
