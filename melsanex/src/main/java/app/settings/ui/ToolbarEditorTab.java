/*
 * Chooses which quick settings of a study appear in its toolbar editor, and in what order. The
 * list shows the stored names first in their stored order, then the remaining quick settings.
 * Selection marks the chosen entries, and the up and down buttons reorder them. The show box
 * selects all entries or clears the selection. save calls applyChanges, reload writes the
 * selection into the study's settings holder through applyTo, and isModified compares the
 * selection with the stored names.
 */
package app.settings.ui;

import model.SettingsHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;

import widgets.ExtraSettingsTab;

import studies.StudyContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToolBar;

public class ToolbarEditorTab extends ExtraSettingsTab{

  private Button moveUpButton;
  private Button moveDownButton;
  private CheckBox showToolbarCheckBox;
  private ListView toolbarList;
  private CursorDataDialog settingsPage;
  private StudyContext study;

  public ToolbarEditorTab(CursorDataDialog page) {
    super("TAB_TB_EDITOR");
    this.settingsPage = page;
    this.study = page.getStudy();
    List<String> tbEditorNames = study.getToolbarSettings().getTbEditorNames();
    // The box starts ticked only when some names are already stored.
    showToolbarCheckBox = createCheckBox("LBL_SHOW_TOOLBAR_EDITOR", !CommonUtil.isEmpty(tbEditorNames));
    SettingsDescriptor sd = study.getSettingsDescriptor();
    List<String> allNames = new ArrayList<>();
    allNames.addAll(tbEditorNames);
    Map<String, String> names = new HashMap<>();
    // The map gives each quick-setting id its label for display. A stored id that is not a quick
    // setting stays in the list but has no label.
    for(SettingDescriptor d : sd.getQuickSettings()) {
      names.put(d.getId(), d.getLabel());
      // The contains check keeps each id once: stored [b] with quick settings a, b, c gives the
      // list b, a, c.
      if(!allNames.contains(d.getId()))
        allNames.add(d.getId());
    }
    // The lambdas read toolbarList at click time, so it may still be unassigned here.
    moveUpButton = createIconButton(Icon.ARROW_UP, "TIP_MOVE_SELECTED_UP", e -> UIUtil.moveSelectedUp(toolbarList));
    moveDownButton = createIconButton(Icon.ARROW_DOWN, "TIP_MOVE_SELECTED_DOWN", e -> UIUtil.moveSelectedDown(toolbarList));
    toolbarList = createListView(250, true);
    setItemLabels(toolbarList, name -> names.get(name));
    toolbarList.getItems().setAll(allNames);
    UIUtil.selectItems(toolbarList, tbEditorNames);

    // Unticking clears the selection, so a save afterwards stores an empty name list.
    showToolbarCheckBox.selectedProperty().addListener((o, old, show) -> {
      if(show)
        toolbarList.getSelectionModel().selectAll();
      else
        toolbarList.getSelectionModel().clearSelection();
    });
    setCenter(createLayout(showToolbarCheckBox, new ToolBar(moveUpButton, moveDownButton), toolbarList));
    enableFields();
  }

  private List getSelectedNames() {
    // The copy is a snapshot that later selection changes do not alter.
    return new ArrayList<>(toolbarList.getSelectionModel().getSelectedItems());
  }

  @Override
  public void enableFields() {
    ObservableList list = toolbarList.getSelectionModel().getSelectedItems();
    toolbarList.setDisable(!showToolbarCheckBox.isSelected());
    // Moving needs at least one selected entry and a ticked show box.
    moveUpButton.setDisable(list.size() == 0 || !showToolbarCheckBox.isSelected());
    moveDownButton.setDisable(list.size() == 0 || !showToolbarCheckBox.isSelected());
  }

  @Override
  public boolean isModified() {
    // Without a study or toolbar settings there is nothing to compare, so the tab reports no
    // changes.
    if(study == null || study.getToolbarSettings() == null) return false;
    return !CommonUtil.isSameList(getSelectedNames(), study.getToolbarSettings().getTbEditorNames());
  }

  @Override
  public void save() {
    applyChanges();
  }

  @Override
  public void reload() {
    applyTo(settingsPage.getStudy().getSettingsHolder());
  }

  public void applyTo(SettingsHolder s) {
    s.getSettings().setTbEditorNames(getSelectedNames());
  }
}
