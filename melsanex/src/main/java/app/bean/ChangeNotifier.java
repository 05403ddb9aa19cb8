/*
 * Keeps a list of SettingsListener objects in an ItemList and, on fireChanged, calls changed on
 * each one in turn, always passing the source object given to the constructor.
 */
package app.bean;

import com.melsanex.common.util.ItemList;

import java.util.List;

public class ChangeNotifier {
  private Object source;

  public ChangeNotifier(Object source) {
    this.source = source;
  }

  public void addListener(SettingsListener l) {
    listeners.add(l);
  }
  public void removeListener(SettingsListener l) {
    listeners.remove(l);
  }
  public void clearListeners() {
    listeners.clear();
  }
  public void fireChanged() {
    List<SettingsListener> lst = (List<SettingsListener>) listeners.getItems();
    for(SettingsListener l : lst) l.changed(source);
  }
  private ItemList listeners = new ItemList();
}
