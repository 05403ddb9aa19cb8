/*
 * Describes a file setting that holds a default FileInfo, an optional filter name and an extension
 * list. FileSettingRow builds the picker from this descriptor, and fromJson passes the stored form
 * to FileInfo.parse with the default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.FileInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.FileSettingRow;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * A file setting, chosen with a file dialog in a FileSettingRow. The extensions (such as "*.csv")
 * limit the files offered, under the filter name when one is given.
 */
public class FileDesc extends SettingDescriptor {
  private final String filterName;
  private final List<String> extensions;

  public FileDesc(String id, String label, FileInfo defaultValue) {
    // Has no filter name, an empty mutable extension list and no enabled box.
    this(id, label, defaultValue, null, new ArrayList<>(), false);
  }

  public FileDesc(String id, String label, FileInfo defaultValue, String filterName, List<String> extensions, boolean disable) {
    super(id, label, defaultValue, disable);
    this.filterName = filterName;
    // The list is stored as given, so later changes made by the caller show through getExtensions.
    this.extensions = extensions;
  }

  public String getFilterName() {
    return filterName;
  }

  public List<String> getExtensions() {
    return extensions;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new FileSettingRow(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return FileInfo.parse(json, (FileInfo)getDefaultValue());
  }
}
