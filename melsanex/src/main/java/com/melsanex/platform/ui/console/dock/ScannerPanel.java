/*
 * Dockable panel that holds a chosen scan and a link flag as JavaFX properties. The link flag
 * starts true and is bound to a toggle action of the panel. Changing the scan fires a listener
 * that retitles the panel and rewrites the label at the centre of its content.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.platform.databean.ScanInfo;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * A stand-in for the scanner panel: the platform has no scan engine, so the panel keeps the scan
 * chosen for it and whether it follows the linked instrument (both saved with the layout by
 * ScannerPanelFactory) and names the scan in its title and content.
 */
public class ScannerPanel extends BasePanel
{
  private final BooleanProperty link = new SimpleBooleanProperty(true);
  private final ObjectProperty<ScanInfo> scanInfo = new SimpleObjectProperty<>();

  public ScannerPanel()
  {
    super("LBL_SCANNER", new BorderPane(new Label(getText("MSG_NO_SCAN_SELECTED"))));
    setFactoryName("scanFactory");
    addToggleAction("LINK_SCANNER", Icon.LINK_DOCK, link);
    // A null scan, or a scan with no name, brings back the plain title and the no-scan message;
    // otherwise the title is the scanner label, a colon and the scan's name.
    scanInfo.addListener((o, old, si) -> {
      String name = si == null ? null : si.getName();
      setTitle(name == null ? getString("LBL_SCANNER") : getString("LBL_SCANNER") + ": " + name);
      ((Label)((BorderPane)getContent()).getCenter()).setText(name == null ? getString("MSG_NO_SCAN_SELECTED") : name);
    });
  }

  public boolean getLink()
  {
    return link.get();
  }

  public void setLink(boolean b)
  {
    link.set(b);
  }

  public ScanInfo getScanInfo()
  {
    return scanInfo.get();
  }

  public void setScanInfo(ScanInfo si)
  {
    scanInfo.set(si);
  }

  public static DockFactory createFactory()
  {
    return new ScannerPanelFactory();
  }
}
