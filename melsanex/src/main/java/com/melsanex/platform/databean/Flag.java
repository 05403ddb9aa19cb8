/*
 * A fixed catalogue of flags is built once in a static block, one per shape and color, and stored
 * by id in a concurrent map. get looks a flag up by that id, and getGraphic draws it as a new
 * JavaFX node.
 */
package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;

/**
 * A mark the user puts on instruments of a watch list to find them again: a shape in a color.
 * The flags are fixed, one for each shape and color, and known by an id such as "circle-red",
 * which is what lists save.
 */
public class Flag
{
  /** The shapes a flag is drawn as. */
  public enum Type { CIRCLE, SQUARE, TRIANGLE, OCTOGON, FLAG, STAR, CHECK }

  private static final Map<String, Flag> all = new ConcurrentHashMap<>();

  static {
    // names and colors are parallel arrays: index i of each makes one flag, so 7 shapes times 6
    // colors give 42 flags. The ids use the lower-cased enum name, as in "octogon-blue".
    String[] names = { "red", "orange", "yellow", "green", "blue", "purple" };
    Color[] colors = { Color.RED, Color.ORANGE, Color.GOLD, Color.LIMEGREEN, Color.DODGERBLUE, Color.MEDIUMPURPLE };
    for (Type t : Type.values()) {
      for (int i = 0; i < names.length; i++) {
        Flag f = new Flag(t.name().toLowerCase() + "-" + names[i], t, colors[i]);
        all.put(f.id, f);
      }
    }
  }

  private final String id;
  private final Type type;
  private final Color color;

  private Flag(String id, Type type, Color color)
  {
    this.id = id;
    this.type = type;
    this.color = color;
  }

  /** The flag with the id, or null. */
  public static Flag get(String id)
  {
    // ConcurrentHashMap throws on a null key, so null is answered here; an unknown id gives null.
    return id == null ? null : all.get(id);
  }

  public String getId() { return id; }
  public Type getType() { return type; }
  public Color getColor() { return color; }

  /** The flag drawn as a new node of 16 by 16 pixels, as the flag column draws it. */
  public Node getGraphic()
  {
    // A new node on every call, since a JavaFX node can sit in only one parent at a time.
    Node n;
    switch (type) {
      case CIRCLE: n = new Circle(6, color); break;
      case SQUARE: n = new Rectangle(12, 12, color); break;
      case TRIANGLE: n = new Polygon(0, -6, -8, 6, 8, 6); break;
      case OCTOGON: n = new Polygon(-2.5, -6, 2.5, -6, 6, -2.5, 6, 2.5, 2.5, 6, -2.5, 6, -6, 2.5, -6, -2.5); break;
      case FLAG: n = new Polygon(-7, -6, 7, -6, 2, 0, 7, 6, -7, 6); break;
      case STAR: n = new Polygon(0, -7, 2, -1.5, 7, -1.5, 3, 2, 5, 7, 0, 4, -5, 7, -3, 2, -7, -1.5, -2, -1.5); break;
      default:
        // The check is a stroked, unfilled polyline returned at once, skipping the fill step
        // below, since a fill would shade the area its open line encloses.
        Polyline check = new Polyline(-5, 0, -1, 5, 6, -5);
        check.setStroke(color);
        check.setStrokeWidth(3);
        check.setStrokeLineCap(StrokeLineCap.ROUND);
        return check;
    }
    // Circle and Rectangle got their color in their constructors, while the polygons are made
    // uncolored and need it set here.
    if (n instanceof Polygon) ((Polygon)n).setFill(color);
    return n;
  }

  @Override
  public String toString() { return id; }
}
