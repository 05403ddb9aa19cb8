/*
 * Runs the first-run setup window: the constructor builds a form for the licence key and a data
 * service choice, and Finish writes both out before flagging setup complete. Finish first loads
 * the workspace and the configuration and stores the key through AppConfig. It then merges the
 * service choice into workspace.properties in the working directory and reloads the workspace so
 * that it sees the new value. The cancelled flag is the only result the caller reads, through
 * wasCancelled once the window has closed.
 */
package com.melsanex.platform.ui.startup;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.ServiceManager;

import brand.BrandConfig;
import cz.SetupState;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * The first-run setup: it creates the user's workspace, takes the licence key the user was given
 * and the data service to log in to, and marks setup complete. Until Finish is pressed the wizard
 * counts as cancelled, and the caller exits.
 */
public class StartupWizard extends Stage
{
  /** The key of the workspace values that lists the service types to log in to. */
  static final String SERVICES = "services";

  private final TextField keyField = new TextField();
  /**
   * Holds Object because its first item is a plain text choice for working offline and the rest
   * are ServiceType values; finish tells them apart with instanceof.
   */
  private final ComboBox<Object> serviceCombo = new ComboBox<>();
  /**
   * Starts true, so closing the window by Cancel, Escape or the window frame counts as cancelled;
   * only finish clears it.
   */
  private boolean cancelled = true;

  public StartupWizard()
  {
    // Falls back to a built-in name when the brand gives no name or an empty one.
    String product = CommonUtil.isEmpty(BrandConfig.getProductName()) ? "MelsaNex" : BrandConfig.getProductName();
    setTitle(product + " Setup");

    Label intro = new Label("Welcome to " + product + ". A workspace for your settings, layouts and data will be created in "
        + Workspace.getHomeDir() + ".");
    intro.setWrapText(true);
    intro.setMaxWidth(460);

    keyField.setPrefColumnCount(30);
    // Starts with any key already in the configuration, so a rerun shows what was saved before.
    keyField.setText(CommonUtil.isEmpty(AppConfig.getLicenseKey()) ? "" : AppConfig.getLicenseKey());
    serviceCombo.getItems().add("None (work offline)");
    serviceCombo.getItems().addAll(ServiceManager.CONNECTABLE_TYPES);
    // Index 0 is the offline choice, so a user who leaves the combo alone gets no service.
    serviceCombo.getSelectionModel().select(0);

    GridPane form = new GridPane();
    form.setHgap(8);
    form.setVgap(8);
    form.add(new Label("Licence key:"), 0, 0);
    form.add(keyField, 1, 0);
    form.add(new Label("Data service:"), 0, 1);
    form.add(serviceCombo, 1, 1);

    Button finish = new Button("Finish");
    finish.setDefaultButton(true);
    finish.setOnAction(e -> finish());
    Button cancel = new Button("Cancel");
    cancel.setCancelButton(true);
    cancel.setOnAction(e -> close());
    HBox buttons = new HBox(8, finish, cancel);
    buttons.setAlignment(Pos.CENTER_RIGHT);

    BorderPane root = new BorderPane(form, intro, null, buttons, null);
    root.setPadding(new Insets(15));
    BorderPane.setMargin(form, new Insets(15, 0, 15, 0));
    setScene(new Scene(root));
    setResizable(false);
  }

  /** True unless the user finished the setup. */
  public boolean wasCancelled()
  {
    return cancelled;
  }

  /**
   * Creates the workspace, saves the key in the configuration and the chosen service in the
   * workspace's values, then marks setup complete.
   */
  private void finish()
  {
    Workspace.load();
    // The configuration is loaded before the key is set so that saveConfig writes back the other
    // values it already held.
    AppConfig.loadConfig();
    AppConfig.setLicenseKey(CommonUtil.trim(keyField.getText()));
    AppConfig.saveConfig();

    // Existing values are read first so that keys other than SERVICES survive the rewrite.
    File f = new File(Workspace.getWorkingDir(), "workspace.properties");
    Properties values = new Properties();
    try {
      if (f.exists()) {
        try (Reader in = new FileReader(f)) {
          values.load(in);
        }
      }
      Object service = serviceCombo.getValue();
      // A ServiceType is stored by its enum name; the offline text removes the key instead, so a
      // rerun that picks offline clears an earlier choice.
      if (service instanceof ServiceType) values.setProperty(SERVICES, ((ServiceType)service).name());
      else values.remove(SERVICES);
      try (Writer out = new FileWriter(f)) {
        values.store(out, "Workspace");
      }
    }
    catch (Exception ex) {
      // A failure to read or write the file is printed, and the setup still goes on to complete.
      ex.printStackTrace();
    }
    // Read the workspace again so its values hold the choice.
    Workspace.load();

    SetupState.setComplete(true);
    // Cleared just before closing so that wasCancelled reports the finished setup.
    cancelled = false;
    close();
  }
}
