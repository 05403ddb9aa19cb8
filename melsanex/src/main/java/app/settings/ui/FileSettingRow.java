/*
 * Edits one file-valued setting as a read-only path field with Browse and Clear buttons and an
 * optional enabled check box. Each action writes to the settings straight away: choosing a file,
 * clearing it or toggling the box stores a new FileInfo that keeps the other half of the current
 * value. Clicking the path field acts as a click on Browse while the row is enabled.
 * enableFields() greys the buttons when the row is disabled or the box is unchecked.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.sdk.common.FileInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.FileDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

public class FileSettingRow extends SettingRow {
  private TextField pathField;
  private Button browseButton, clearButton;
  private CheckBox enabledBox;

  public FileSettingRow(FileDesc desc, Settings settings, boolean disabled) {
    FileInfo fi = (FileInfo)settings.get(desc.getId());
    pathField = createTextField(fi == null || fi.getValue() == null ? "" : fi.getValue().getAbsolutePath(), 300, true);
    pathField.setEditable(false);

    browseButton = createButton("BTN_BROWSE", e -> {
      FileChooser chooser = new FileChooser();

      // The dialog opens in the folder of the file stored at click time, or in the application
      // data directory when none is stored.
      FileInfo f = (FileInfo)settings.get(desc.getId());
      File file = f == null ? null : f.getValue();
      chooser.setInitialDirectory(file == null ? AppConfig.getDataDirectory() : file.getParentFile());
      chooser.setInitialFileName(file == null ? "" : file.getName());
      chooser.setTitle(getString("TITLE_CHOOSE_FILE"));

      List<String> exList = desc.getExtensions();
      if(!CommonUtil.isEmpty(exList)) {
        String filterName = desc.getFilterName();
        // Without a filter name, the label is built from the extensions joined with commas.
        if(CommonUtil.isBlank(filterName))
          filterName = getString("MSG_FILES", CommonUtil.join(exList, ","));

        chooser.getExtensionFilters().add(new ExtensionFilter(filterName, exList.toArray(new String[0])));
      }

      File newFile = chooser.showOpenDialog(UIUtil.getMainWindow());
      if(newFile == null)
        return;
      // The chosen folder becomes the new application data directory, so later choosers with no
      // stored file open there.
      AppConfig.setDataDirectory(newFile.getParentFile());
      pathField.setText(newFile.getAbsolutePath());

      // enabledBox is assigned further down the constructor, but this handler only runs on a
      // click, by which time it exists.
      settings.set(desc.getId(), new FileInfo(newFile, enabledBox.isSelected()));
    });

    clearButton = this.createButton("BTN_CLEAR", e -> {
      settings.set(desc.getId(), new FileInfo(null, enabledBox.isSelected()));
      pathField.setText("");
    });

    List<Node> nodes = new ArrayList<Node>(3);
    nodes.add(pathField);
    nodes.add(browseButton);
    nodes.add(clearButton);

    this.getChildren().setAll(nodes);

    disableProperty().addListener((o, ov, nv) -> {
      browseButton.setDisable(nv);
      clearButton.setDisable(nv);
    });

    pathField.addEventHandler(MouseEvent.MOUSE_CLICKED, (e) -> {
      if (!isDisable())
        browseButton.fire();
    });

    // With no stored value, the box starts unchecked when the setting can be disabled and checked
    // when it cannot.
    enabledBox = createCheckBox("LBL_ENABLED", fi == null ? !desc.isSupportsDisable() : fi.isEnabled());
    enabledBox.selectedProperty().addListener((o, ov, nv) -> {
      FileInfo f = (FileInfo)settings.get(desc.getId());
      // Only the enabled flag changes; the stored file, or null when nothing is stored, is kept.
      settings.set(desc.getId(), new FileInfo(f == null ? null : f.getValue(), nv));
    });
    if(desc.isSupportsDisable())
      getChildren().add(enabledBox);

    disabledProperty().addListener(o -> enableFields());
    if(disabled)
      setDisable(true);
    enableFields();
  }

  @Override
  public void enableFields() {
    enabledBox.setDisable(isDisable());
    browseButton.setDisable(isDisable() || !enabledBox.isSelected());
    clearButton.setDisable(isDisable() || !enabledBox.isSelected());
  }

}
