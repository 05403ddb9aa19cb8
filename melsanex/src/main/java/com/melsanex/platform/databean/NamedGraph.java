/*
 * Holds a name paired with a Graph, plus a raw HashMap of entries; all three fields are
 * package-visible.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.ui.draw.Graph;

import java.util.HashMap;
import java.util.Map;

/** Stores a name/graph pair */
class NamedGraph 
{
  NamedGraph(String name, Graph graph)
  {
    this.name = name; 
    this.graph = graph;
  }
  
  String name;

  Graph graph;
  
  Map entries = new HashMap();
}
