/*
 * Holds a dock item's title, icon, content node and factory name, along with the station that
 * shows it. The station is set only through the package-private setStation, so the station classes
 * keep it in step with their tabs. setIcon tells that station to update the item's tab, while the
 * title is an observable property that a tab can bind to. close takes the item out of its station
 * before disposing of its content.
 */
package com.melsanex.common.ui.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * Content that can be docked in a station, where it shows as a tab with its title and icon. The
 * factory name says which factory of the registry saves it and builds it again.
 */
public class DockItem implements DockSite
{
  /**
   * The title is never null, because setTitle stores null as an empty string.
   */
  private final StringProperty title = new SimpleStringProperty(this, "title", "");
  private Icon icon;
  private Node content;
  private String factoryName;
  private DockStation station;

  public DockItem(String title, Node content)
  {
    setTitle(title);
    this.content = content;
  }

  public DockItem(Node content)
  {
    this(null, content);
  }

  @Override
  public Node getContent()
  {
    return content;
  }

  @Override
  public DockStation getStation()
  {
    return station;
  }

  void setStation(DockStation station)
  {
    this.station = station;
  }

  public String getTitle()
  {
    return title.get();
  }

  public void setTitle(String text)
  {
    title.set(text == null ? "" : text);
  }

  public StringProperty titleProperty()
  {
    return title;
  }

  public Icon getIcon()
  {
    return icon;
  }

  public void setIcon(Icon icon)
  {
    this.icon = icon;
    // The station is told so that its tab shows the new icon; an item in no station just keeps the
    // icon.
    if (station != null) station.updateItem(this);
  }

  public String getFactoryName()
  {
    return factoryName;
  }

  public void setFactoryName(String name)
  {
    this.factoryName = name;
  }

  /** Takes the item out of its station and destroys it. */
  public void close()
  {
    // The item leaves its station first, while its content is still intact; dispose then destroys
    // every Destroyable node in the content.
    if (station != null) station.remove(this);
    destroy();
  }

  /** Releases the content: every node in it that holds resources is destroyed. */
  public void destroy()
  {
    UIUtil.dispose(content);
  }
}
