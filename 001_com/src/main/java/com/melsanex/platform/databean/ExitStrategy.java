package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named set of exit steps: when an entry order fills, each step places a target and a stop for
 * its share of the quantity (see ExitTrigger). The registered strategies are kept here; listeners
 * are told when they change.
 */
public class ExitStrategy extends Settings
{
  private static final List<ExitStrategy> all = new CopyOnWriteArrayList<>();
  private static final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
  private static final Definition def = new Definition() {
    @Override
    protected void doMapping()
    {
      map("id", String.class);
      map("name", String.class);
      map("steps", (Object)null, (obj, key) -> new ExitStep(obj));
      map("riskEnabled", false);
    }
  };

  public ExitStrategy()
  {
    set("id", UUID.randomUUID().toString());
    set("steps", new ArrayList<ExitStep>());
  }

  @Override
  protected Definition getDefinition() { return def; }

  public String getId() { return (String)get("id"); }
  public String getName() { return (String)get("name"); }
  public List<ExitStep> getSteps() { List<ExitStep> s = (List<ExitStep>)get("steps"); return s == null ? new ArrayList<>() : s; }

  @Override
  public ExitStrategy clone()
  {
    ExitStrategy s = (ExitStrategy)super.clone();
    s.set("id", UUID.randomUUID().toString());
    return s;
  }

  @Override
  public String toString() { return getName(); }

  public static List<ExitStrategy> getAll() { return new ArrayList<>(all); }

  public static ExitStrategy getById(String id)
  {
    if (id == null) return null;
    for (ExitStrategy s : all) if (id.equals(s.getId())) return s;
    return null;
  }

  /** Adds the strategy, or takes the place of the one with its id, and tells the listeners. */
  public static void register(ExitStrategy s)
  {
    ExitStrategy old = getById(s.getId());
    if (old != null) all.set(all.indexOf(old), s);
    else all.add(s);
    notifyUpdate();
  }

  public static void setAll(List<ExitStrategy> list)
  {
    all.clear();
    all.addAll(list);
    notifyUpdate();
  }

  public static void remove(List<ExitStrategy> list)
  {
    all.removeAll(list);
    notifyUpdate();
  }

  public static void notifyUpdate()
  {
    for (UpdateListener l : listeners) l.updated();
  }

  public static void addListener(UpdateListener l) { if (!listeners.contains(l)) listeners.add(l); }
  public static void removeListener(UpdateListener l) { listeners.remove(l); }
}
