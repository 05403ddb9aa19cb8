/*
 * Keeps one process-wide, ordered list of named chart layouts, each holding a saved layout string
 * and an integer id. register and setAll take ids from the shared lastId counter and give them
 * only to templates still at 0, so a template keeps its id when the list is reordered. The find
 * methods and getAll walk the same list under the class lock.
 */
package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;

/**
 * A named chart layout (the price graph and its studies, as saved JSON) that can be applied to a
 * chart. Registered templates are kept in the order the user arranged them; each gets an id when
 * it is registered.
 */
public class ChartTemplate
{
  public ChartTemplate(String name)
  {
    this.name = name;
  }

  public String getName() { return name; }

  @Override
  public String toString() { return name; }

  /** The saved layout of the template. */
  public void setData(String data) { this.data = data; }

  /** Adds the template to the end of the list and gives it the next id. */
  public static synchronized void register(ChartTemplate template)
  {
    // Ids start at 1 because lastId starts at 0 and is pre-incremented. A template that already
    // has an id keeps it and is still appended.
    if (template.id == 0) template.id = ++lastId;
    templates.add(template);
  }

  /** The template with the name, or null. */
  public static synchronized ChartTemplate find(String name)
  {
    for (ChartTemplate t : templates) if (t.name != null && t.name.equals(name)) return t;
    return null;
  }

  /** The template with the id, or null. */
  public static synchronized ChartTemplate find(int id)
  {
    for (ChartTemplate t : templates) if (t.id == id) return t;
    return null;
  }

  public static synchronized List<ChartTemplate> getAll()
  {
    return new ArrayList<>(templates);
  }

  /** Replaces the list, as when the user reorders the templates. */
  public static synchronized void setAll(List<ChartTemplate> list)
  {
    // Templates left out of the new list are dropped, and their ids are not handed out again
    // because lastId only grows.
    templates = new ArrayList<>(list);
    for (ChartTemplate t : templates) if (t.id == 0) t.id = ++lastId;
  }

  private String name, data;
  private int id;

  private static List<ChartTemplate> templates = new ArrayList<>();
  private static int lastId;
}
