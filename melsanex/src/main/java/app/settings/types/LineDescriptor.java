/*
 * Describes a line-style setting whose value is a LineInfo. It is edited in a LineStylePane and
 * decoded with LineInfo.fromJson against the default. The showStart and showEnd flags default to
 * true, and their setters return this so they can be chained.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import javafx.scene.Node;

import app.settings.ui.LineStylePane;

public class LineDescriptor extends SettingDescriptor {
  private boolean showStart = true;
  private boolean showEnd = true;

  public LineDescriptor(String id, String name, LineInfo defaultValue) {
    // The short form shows both ends and does not support disabling.
    this(id, name, defaultValue, true, true, false);
  }

  public LineDescriptor(String id, String name, LineInfo defaultValue, boolean showStart, boolean showEnd, boolean disable) {
    super(id, name, defaultValue);
    setSupportsDisable(disable);
    this.showStart = showStart;
    this.showEnd = showEnd;
  }

  public boolean getShowStart() { return showStart; }
  public LineDescriptor setShowStart(boolean v) { showStart = v; return this; }

  public boolean getShowEnd() { return showEnd; }
  public LineDescriptor setShowEnd(boolean v) { showEnd = v; return this; }

  @Override
  public Node createInputFX(Settings settings, boolean id_column) {
    return new LineStylePane(this, settings, id_column);
  }

  @Override
  public Object fromJson(Object def) {
    return LineInfo.fromJson(def, (LineInfo)getDefaultValue());
  }
}
