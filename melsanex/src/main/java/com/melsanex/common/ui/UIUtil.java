/*
 * Static helpers for a JavaFX interface that still carries AWT colours and fonts: conversions
 * between the two toolkits, scaling of sizes by the default font, searches of the scene graph and
 * of table, list and spinner controls, and ways to hand work to the FX thread. The public static
 * fields hold theme state that other code reads and writes directly; setTextColor reads darkTheme
 * each time it is called. The daemon timer thread only waits out delays and then passes the work
 * to Platform.runLater, so delayed tasks still run on the FX thread.
 */
package com.melsanex.common.ui;

import com.melsanex.common.util.Destroyable;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.w3c.dom.Element;

/**
 * Helpers shared by the JavaFX user interface: the FX thread, colours and fonts between AWT and
 * JavaFX, scaling, table and list helpers, and the state of the theme.
 */
public class UIUtil
{
  /** The font family of the user interface; the launcher picks it at start. */
  public static String defaultFont = "System";
  /** True while the dark stylesheet is in use, which is the application's default. */
  public static boolean darkTheme = true;
  /** When set, a loaded configuration does not replace the current chart and bar themes. */
  public static boolean themeLocked;
  /** Set once the console has been built. */
  public static boolean consoleStarted;

  /**
   * One daemon thread serves every runDelayed call, so it never keeps the JVM alive, and tasks
   * start in the order they fall due.
   */
  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "UIUtil timer");
    t.setDaemon(true);
    return t;
  });

  // ---------------------------------------------------------------------------------------------
  // The FX thread

  /** Queues the task on the FX thread, even when called from it. */
  public static void runLater(Runnable r)
  {
    // Unlike runOnFxThread, this never runs the task inline, so the task always runs after the
    // code that queued it has returned.
    Platform.runLater(r);
  }

  /** Runs the task now when called on the FX thread, else queues it there. */
  public static void runOnFxThread(Runnable r)
  {
    if (Platform.isFxApplicationThread()) r.run();
    else Platform.runLater(r);
  }

  /** Runs the task on the FX thread and returns once it has finished. */
  public static void runAndWait(Runnable r)
  {
    // The task must run inline here: queueing it and then waiting on the FX thread would block the
    // very thread that has to run it.
    if (Platform.isFxApplicationThread()) {
      r.run();
      return;
    }
    // The FutureTask lets task.get() block the caller until the FX thread has run the Runnable; an
    // exception thrown by the task comes back as an ExecutionException and is printed, not
    // rethrown.
    FutureTask<Void> task = new FutureTask<>(r, null);
    Platform.runLater(task);
    try {
      task.get();
    }
    catch (InterruptedException e) {
      // The interrupt flag is set again so the caller can see it; the method then returns without
      // waiting, and the queued task may still run later.
      Thread.currentThread().interrupt();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Runs the task on the FX thread once the delay in milliseconds has passed. */
  public static void runDelayed(Runnable r, long delay)
  {
    // The timer thread only hands the task on, so r itself runs on the FX thread, at the earliest
    // delay milliseconds after the call.
    timer.schedule(() -> Platform.runLater(r), delay, TimeUnit.MILLISECONDS);
  }

  /** Opens the address in the system's browser. */
  public static void openUrl(String url)
  {
    // The work runs on its own daemon thread so that a slow browser start never blocks the caller,
    // which may be the FX thread.
    Thread t = new Thread(() -> {
      try {
        // java.awt.Desktop is used when it can browse; otherwise the OS name picks a launcher
        // command. Failures are printed and not reported to the caller.
        if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
          java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
          return;
        }
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.contains("win")) new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
        else if (os.contains("mac")) new ProcessBuilder("open", url).start();
        else new ProcessBuilder("xdg-open", url).start();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }, "Open URL");
    t.setDaemon(true);
    t.start();
  }

  // ---------------------------------------------------------------------------------------------
  // Windows

  /** The main window: the first owner-less platform window (a frame.MainWindow) that is showing. */
  public static Stage getMainWindow()
  {
    for (Window w : Window.getWindows()) {
      if (w instanceof frame.MainWindow && w.isShowing() && ((Stage)w).getOwner() == null) return (Stage)w;
    }
    return null;
  }

  /** The focused window, else the main window. */
  public static Window getActiveWindow()
  {
    for (Window w : Window.getWindows()) {
      // The first focused window in Window.getWindows is returned; when none has focus, for
      // example while the application is in the background, the main window is used, which may
      // itself be null.
      if (w.isFocused()) return w;
    }
    return getMainWindow();
  }

  // ---------------------------------------------------------------------------------------------
  // Colours

  /** An opaque AWT colour. */
  public static java.awt.Color rgb(int r, int g, int b)
  {
    return new java.awt.Color(r, g, b);
  }

  /** An AWT colour with an alpha of 0 to 255. */
  public static java.awt.Color rgba(int r, int g, int b, int a)
  {
    return new java.awt.Color(r, g, b, a);
  }

  /** The colour with its alpha (0 to 255) replaced. */
  public static java.awt.Color withAlpha(java.awt.Color c, int alpha)
  {
    // Null passes through as null in this and the colour helpers below, so calls can be chained
    // without checks.
    if (c == null) return null;
    return new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
  }

  /** The colour with its alpha (0 to 255) replaced. */
  public static Color withAlpha(Color c, int alpha)
  {
    if (c == null) return null;
    // Example: alpha 128 becomes opacity 128 / 255, about 0.502. An alpha outside 0 to 255 gives
    // an opacity outside 0 to 1, which the Color constructor rejects with
    // IllegalArgumentException.
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha / 255.0);
  }

  /** The colour with its opacity (0 to 1) replaced. */
  public static Color withOpacity(Color c, double opacity)
  {
    if (c == null) return null;
    // The opacity is clamped to 0 to 1 first, so an opacity of 1.5 gives an opaque colour instead
    // of an exception.
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(1, opacity)));
  }

  /** Each channel multiplied by the factor; the alpha stays. */
  public static java.awt.Color darken(java.awt.Color c, double factor)
  {
    if (c == null) return null;
    // Each channel is rounded and clamped, so a factor above 1 lightens: red 200 with factor 1.5
    // gives 300, clamped to 255, and with factor 0.5 gives 100.
    return new java.awt.Color(clamp(c.getRed() * factor), clamp(c.getGreen() * factor), clamp(c.getBlue() * factor), c.getAlpha());
  }

  /** Each channel multiplied by the factor; the opacity stays. */
  public static Color darken(Color c, double factor)
  {
    if (c == null) return null;
    // deriveColor scales the HSB brightness rather than each RGB channel, so the hue stays the
    // same and the brightness is capped at 1.
    return c.deriveColor(0, 1, factor, 1);
  }

  private static int clamp(double v)
  {
    // Math.round returns a long; clamping it to 0 to 255 before the cast keeps the result a valid
    // channel value.
    return (int)Math.max(0, Math.min(255, Math.round(v)));
  }

  /** A plain AWT colour of the same value, so that a subclass compares equal to it. */
  public static java.awt.Color normalizeColor(java.awt.Color c)
  {
    // getRGB packs all four channels and the true flag keeps the alpha, so UIColor(10, 20, 30, 40)
    // becomes a plain java.awt.Color with the same four channels.
    return c == null ? null : new java.awt.Color(c.getRGB(), true);
  }

  public static Color toFxColor(java.awt.Color c)
  {
    if (c == null) return null;
    // The AWT alpha of 0 to 255 becomes an FX opacity of 0 to 1; alpha 51 gives 0.2.
    return Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
  }

  public static java.awt.Color toAwtColor(Color c)
  {
    if (c == null) return null;
    // FX channels are already doubles from 0 to 1, which the float constructor of java.awt.Color
    // takes directly and turns into 0 to 255 values.
    return new java.awt.Color((float)c.getRed(), (float)c.getGreen(), (float)c.getBlue(), (float)c.getOpacity());
  }

  /** The colour as a CSS value, for example rgba(255,0,0,0.5). */
  public static String toCssColor(Color c)
  {
    // Null gives the CSS keyword transparent rather than null, so the result can always be put
    // into a style string.
    if (c == null) return "transparent";
    // Channels are scaled back to whole numbers from 0 to 255 while the opacity stays a fraction,
    // as CSS rgba expects: opaque red gives rgba(255,0,0,1.0).
    return "rgba(" + Math.round(c.getRed() * 255) + "," + Math.round(c.getGreen() * 255) + "," + Math.round(c.getBlue() * 255) + "," + c.getOpacity() + ")";
  }

  public static String toCssColor(java.awt.Color c)
  {
    return toCssColor(toFxColor(c));
  }

  /** Sets the text colour of the control. */
  public static void setTextColor(Labeled node, java.awt.Color c)
  {
    // A null colour falls back to the theme: white text on the dark theme, black on the light one.
    node.setTextFill(c == null ? (darkTheme ? Color.WHITE : Color.BLACK) : toFxColor(c));
  }

  /** Fills the region's background with the colour, or clears it for null. */
  public static void setBackground(Region node, Color c)
  {
    node.setBackground(c == null ? null : new Background(new BackgroundFill(c, null, null)));
  }

  // ---------------------------------------------------------------------------------------------
  // Fonts and scaling

  /** The size scaled to the default font, which is 13 at 100%. */
  public static double a(double size)
  {
    // Example: with a default font of 15, a(26) is round(26 * 15 / 13) = 30; at the default size
    // of 13 the size comes back unchanged, only rounded to a whole number.
    return Math.round(size * Font.getDefault().getSize() / 13.0);
  }

  public static Insets createInsets(double top, double right, double bottom, double left)
  {
    // Each side goes through a, so the padding grows and shrinks with the default font size.
    return new Insets(a(top), a(right), a(bottom), a(left));
  }

  /** An AWT font of a fractional size. */
  public static java.awt.Font createFont(String name, int style, float size)
  {
    // The font is made at size 1 and then derived, because the java.awt.Font constructor takes an
    // int size while deriveFont(float) keeps a fraction such as 11.5.
    return new java.awt.Font(name, style, 1).deriveFont(size);
  }

  /** The font of the running system: the first arguments on a Mac, the second on Windows. */
  public static java.awt.Font createPlatformFont(String macName, int macStyle, float macSize, String winName, int winStyle, float winSize)
  {
    // Systems that are neither Mac nor Windows get the Mac arguments.
    return createPlatformFont(macName, macStyle, macSize, winName, winStyle, winSize, macName, macStyle, macSize);
  }

  /** The font of the running system: Mac, Windows, then the others (Linux). */
  public static java.awt.Font createPlatformFont(String macName, int macStyle, float macSize, String winName, int winStyle, float winSize,
      String linuxName, int linuxStyle, float linuxSize)
  {
    // The lower-cased OS name is tested for "mac" before "win"; any other system takes the Linux
    // arguments.
    String os = System.getProperty("os.name", "").toLowerCase();
    if (os.contains("mac")) return createFont(macName, macStyle, macSize);
    if (os.contains("win")) return createFont(winName, winStyle, winSize);
    return createFont(linuxName, linuxStyle, linuxSize);
  }

  /**
   * Reads a font from the attributes name, style (plain, bold, italic or bold-italic, or the AWT
   * number) and size of the element; null when the element is null or has no name.
   */
  public static java.awt.Font readFont(Element e)
  {
    if (e == null) return null;
    String name = e.getAttribute("name");
    // DOM getAttribute gives an empty string for a missing attribute, which the isEmpty tests
    // catch; family is read only when name is missing or empty.
    if (name == null || name.isEmpty()) name = e.getAttribute("family");
    if (name == null || name.isEmpty()) return null;
    String s = e.getAttribute("style").trim().toLowerCase();
    int style = java.awt.Font.PLAIN;
    // A numeric style is taken as the AWT style bits, so "3" means bold and italic. Otherwise
    // words are matched: "bold-italic" sets both bits, and an unknown word leaves the font plain.
    if (s.matches("\\d+")) style = Integer.parseInt(s);
    else {
      if (s.contains("bold")) style |= java.awt.Font.BOLD;
      if (s.contains("italic")) style |= java.awt.Font.ITALIC;
    }
    float size = 12;
    try {
      // A missing size keeps 12; a size that can't be read, such as "12pt", throws
      // NumberFormatException, which is caught, and also keeps 12.
      if (!e.getAttribute("size").isEmpty()) size = Float.parseFloat(e.getAttribute("size"));
    }
    catch (NumberFormatException ex) {
      // The default size stays.
    }
    return createFont(name, style, size);
  }

  public static Font toFxFont(java.awt.Font f)
  {
    if (f == null) return null;
    // The AWT logical names Default and Dialog map to defaultFont; every other font keeps its own
    // family. The point size passes through unchanged.
    String family = "Default".equalsIgnoreCase(f.getName()) || "Dialog".equalsIgnoreCase(f.getName()) ? defaultFont : f.getFamily();
    return Font.font(family, f.isBold() ? FontWeight.BOLD : FontWeight.NORMAL, f.isItalic() ? FontPosture.ITALIC : FontPosture.REGULAR, f.getSize2D());
  }

  public static java.awt.Font toAwtFont(Font f)
  {
    if (f == null) return null;
    String style = f.getStyle().toLowerCase();
    int s = java.awt.Font.PLAIN;
    // FX style names are free text such as "Bold Italic", so any of the heavy weight words counts
    // as bold and oblique counts as italic; other weights, such as semibold, become plain.
    if (style.contains("bold") || style.contains("black") || style.contains("heavy")) s |= java.awt.Font.BOLD;
    if (style.contains("italic") || style.contains("oblique")) s |= java.awt.Font.ITALIC;
    return createFont(f.getFamily(), s, (float)f.getSize());
  }

  public static Font toPlainFont(Font f)
  {
    // An italic font also comes back upright, because this overload of Font.font takes no posture.
    return Font.font(f.getFamily(), FontWeight.NORMAL, f.getSize());
  }

  public static Font toBoldFont(Font f)
  {
    return Font.font(f.getFamily(), FontWeight.BOLD, f.getSize());
  }

  /** The font as inline CSS, without the last semicolon. */
  public static String toCssFont(java.awt.Font f)
  {
    // The family is quoted so that names with spaces work, and the AWT size is written as px. The
    // caller adds the closing semicolon when appending further rules.
    return "-fx-font-family: '" + f.getFamily() + "'; -fx-font-size: " + f.getSize2D() + "px; -fx-font-weight: "
        + (f.isBold() ? "bold" : "normal") + "; -fx-font-style: " + (f.isItalic() ? "italic" : "normal");
  }

  public static boolean isUnderline(java.awt.Font f)
  {
    // Underlining is not among the AWT style bits, so it is read from the font's attribute map;
    // only UNDERLINE_ON counts.
    return f != null && TextAttribute.UNDERLINE_ON.equals(f.getAttributes().get(TextAttribute.UNDERLINE));
  }

  /**
   * An off-screen 1 by 1 image supplies a Graphics2D for font metrics without any visible
   * component; it is shared, hence the lock in getFontMetrics.
   */
  private static final Graphics2D metricsGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

  public static FontMetrics getFontMetrics(java.awt.Font f)
  {
    synchronized (metricsGraphics) {
      // The lock stops calls from different threads from using the shared graphics at the same
      // moment.
      return metricsGraphics.getFontMetrics(f);
    }
  }

  public static FontMetrics getFontMetrics(Font f)
  {
    // The FX font goes through toAwtFont first, so weights other than the bold-like ones are
    // measured as plain.
    return getFontMetrics(toAwtFont(f));
  }

  private static Bounds textBounds(String s, Font f)
  {
    // A detached Text node is measured, so no scene or window is needed; null text measures as
    // empty, and a null font leaves Text's default font.
    Text text = new Text(s == null ? "" : s);
    if (f != null) text.setFont(f);
    return text.getLayoutBounds();
  }

  public static float getTextWidth(String s, Font f)
  {
    return (float)textBounds(s, f).getWidth();
  }

  public static double getTextHeight(String s, Font f)
  {
    return textBounds(s, f).getHeight();
  }

  /** The line height of the font. */
  public static double getFontHeight(Font f)
  {
    // "Ag" has both an ascender and a descender, so its layout height covers a full line of the
    // font.
    return textBounds("Ag", f).getHeight();
  }

  // ---------------------------------------------------------------------------------------------
  // Nodes and events

  /** The node itself or its nearest ancestor of the class, or null. */
  public static Object findParent(Object target, Class<?> type)
  {
    Object n = target;
    while (n != null) {
      if (type.isInstance(n)) return n;
      // Only Node parents are followed; a target that isn't a node, such as a Scene, is checked
      // once and then ends the walk.
      n = n instanceof Node ? ((Node)n).getParent() : null;
    }
    return null;
  }

  /** Every descendant of the class, depth first. */
  public static <T> List<T> findChildren(Parent root, Class<T> type)
  {
    List<T> list = new ArrayList<>();
    if (root != null) collect(root, type, list);
    return list;
  }

  private static <T> void collect(Parent p, Class<T> type, List<T> list)
  {
    for (Node n : p.getChildrenUnmodifiable()) {
      // A matching node is still searched, so nested matches are all listed, each parent before
      // its children.
      if (type.isInstance(n)) list.add(type.cast(n));
      if (n instanceof Parent) collect((Parent)n, type, list);
    }
  }

  /** The deepest visible node of the class under the screen point, or null. */
  public static Node findNodeAt(Node root, Class<?> type, double screenX, double screenY)
  {
    if (root == null || !root.isVisible()) return null;
    // Bounds are compared in screen coordinates; localToScreen gives null for a node that is not
    // in a showing window, and such a node is skipped.
    Bounds b = root.localToScreen(root.getBoundsInLocal());
    if (b == null || !b.contains(screenX, screenY)) return null;
    if (root instanceof Parent) {
      List<Node> children = ((Parent)root).getChildrenUnmodifiable();
      // Children are tried from last to first because later children are drawn on top, so the
      // topmost hit wins. A child's match is returned before the node's own class is checked,
      // which makes the result the deepest match.
      for (int i = children.size() - 1; i >= 0; i--) {
        Node found = findNodeAt(children.get(i), type, screenX, screenY);
        if (found != null) return found;
      }
    }
    return type.isInstance(root) ? root : null;
  }

  /** Destroys the node and its descendants that hold resources. */
  public static void dispose(Node node)
  {
    if (node == null) return;
    if (node instanceof Parent) {
      // The child list is copied because destroying a child may take it out of its parent while
      // the loop runs; children are destroyed before their parent.
      for (Node n : new ArrayList<>(((Parent)node).getChildrenUnmodifiable())) dispose(n);
    }
    if (node instanceof Destroyable) ((Destroyable)node).destroy();
  }

  /** Shows the menu at the event's screen point. */
  public static void showContextMenu(ContextMenu menu, Event e)
  {
    // The menu's owner is the event's source node, else its target node; with neither, no menu is
    // shown but the event is still consumed.
    Node owner = e.getSource() instanceof Node ? (Node)e.getSource() : (e.getTarget() instanceof Node ? (Node)e.getTarget() : null);
    // Events other than context-menu and mouse events place the menu at screen point 0, 0.
    double x = 0, y = 0;
    if (e instanceof ContextMenuEvent) {
      x = ((ContextMenuEvent)e).getScreenX();
      y = ((ContextMenuEvent)e).getScreenY();
    }
    else if (e instanceof MouseEvent) {
      x = ((MouseEvent)e).getScreenX();
      y = ((MouseEvent)e).getScreenY();
    }
    if (owner != null) menu.show(owner, x, y);
    e.consume();
  }

  public static boolean isDoubleClick(MouseEvent e)
  {
    return e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2;
  }

  public static boolean isSecondaryClick(MouseEvent e)
  {
    // isPopupTrigger also covers platforms where the popup gesture is not the secondary button,
    // such as Ctrl-click on a Mac.
    return e.getButton() == MouseButton.SECONDARY || e.isPopupTrigger();
  }

  /** A scroll with Ctrl (Command on a Mac) held, which changes sizes instead of scrolling. */
  public static boolean isModifiedScroll(ScrollEvent e)
  {
    // isShortcutDown is Command on a Mac and Ctrl elsewhere, so Ctrl counts on every system and
    // Command also counts on a Mac.
    return e.isControlDown() || e.isShortcutDown();
  }

  public static boolean isDeleteKey(KeyEvent e)
  {
    // Backspace counts as well, since it is the key Mac keyboards label delete.
    return e.getCode() == KeyCode.DELETE || e.getCode() == KeyCode.BACK_SPACE;
  }

  // ---------------------------------------------------------------------------------------------
  // Tables, lists and controls

  /** The item of the table, tree table or list row under the event's target, or null. */
  public static Object getRowItem(Event e)
  {
    Object n = e.getTarget();
    while (n instanceof Node) {
      // TableRow, TreeTableRow and ListCell are all IndexedCell subclasses, so one cast reads the
      // item; an empty row gives null.
      if (n instanceof TableRow || n instanceof TreeTableRow || n instanceof ListCell) {
        javafx.scene.control.IndexedCell<?> cell = (javafx.scene.control.IndexedCell<?>)n;
        return cell.isEmpty() ? null : cell.getItem();
      }
      n = ((Node)n).getParent();
    }
    return null;
  }

  public static TableCell getTableCell(TableView<?> table, MouseEvent e)
  {
    TableCell cell = (TableCell)findParent(e.getTarget(), TableCell.class);
    // The cell must belong to this table, so a click in a table nested inside another table's cell
    // is not taken as one on the outer table.
    return cell != null && cell.getTableView() == table ? cell : null;
  }

  /** The column of the header or cell under the event's target, or null. */
  public static TableColumn getTableColumn(TableView<?> table, Event e)
  {
    TableColumnHeader header = (TableColumnHeader)findParent(e.getTarget(), TableColumnHeader.class);
    // A header counts only when its column is a TableColumn among this table's visible leaf
    // columns; a header of a column group or of another table falls through to the cell lookup.
    if (header != null && header.getTableColumn() instanceof TableColumn && table.getVisibleLeafColumns().contains(header.getTableColumn()))
      return (TableColumn)header.getTableColumn();
    TableCell cell = (TableCell)findParent(e.getTarget(), TableCell.class);
    return cell != null && cell.getTableView() == table ? cell.getTableColumn() : null;
  }

  /** The column of the header or cell under the event's target, or null. */
  public static TreeTableColumn getTreeTableColumn(TreeTableView<?> table, Event e)
  {
    TableColumnHeader header = (TableColumnHeader)findParent(e.getTarget(), TableColumnHeader.class);
    // The same checks as for TableView, with TreeTableColumn and TreeTableCell in their place.
    if (header != null && header.getTableColumn() instanceof TreeTableColumn && table.getVisibleLeafColumns().contains(header.getTableColumn()))
      return (TreeTableColumn)header.getTableColumn();
    TreeTableCell cell = (TreeTableCell)findParent(e.getTarget(), TreeTableCell.class);
    return cell != null && cell.getTreeTableView() == table ? cell.getTableColumn() : null;
  }

  /** The labels of the column headers. */
  public static List<Label> getHeaderLabels(TableView<?> table)
  {
    List<Label> list = new ArrayList<>();
    // Headers exist only once the table's skin has built them, so before the table is first shown
    // the list is empty.
    for (Node n : table.lookupAll(".column-header .label")) {
      if (n instanceof Label) list.add((Label)n);
    }
    return list;
  }

  public static ScrollBar getVerticalScrollBar(Node table)
  {
    // Also depends on the skin: null when no vertical bar has been built.
    for (Node n : table.lookupAll(".scroll-bar")) {
      if (n instanceof ScrollBar && ((ScrollBar)n).getOrientation() == Orientation.VERTICAL) return (ScrollBar)n;
    }
    return null;
  }

  /** The height of the table's rows as shown, else the fixed cell size, else one for the font. */
  public static int getRowHeight(TableView<?> table)
  {
    for (Node n : table.lookupAll(".table-row-cell")) {
      // The first row with a laid-out height is used; row cells exist only after the skin has laid
      // the table out.
      if (n instanceof TableRow && ((TableRow<?>)n).getHeight() > 0) return (int)Math.round(((TableRow<?>)n).getHeight());
    }
    if (table.getFixedCellSize() > 0) return (int)Math.round(table.getFixedCellSize());
    // Last fallback: a line height of 16 gives a row height of 24, the 8 pixels allowing for cell
    // padding.
    return (int)Math.round(getFontHeight(Font.getDefault()) + 8);
  }

  /** Redraws every visible cell. */
  public static void refreshTable(TableView<?> table)
  {
    table.refresh();
  }

  public static void refreshTreeTable(TreeTableView<?> table)
  {
    table.refresh();
  }

  /** Sorts the items again by the table's sort order. */
  public static void sortTable(TableView<?> table)
  {
    table.sort();
  }

  /** Builds the tab's content again by taking it out and putting it back. */
  public static void refreshTab(TabPane pane, Tab tab)
  {
    Node content = tab.getContent();
    // Setting null first makes the second set a real change, so the content leaves the tab and is
    // attached again; setting the same node twice would fire no change.
    tab.setContent(null);
    tab.setContent(content);
    if (content instanceof Parent) ((Parent)content).requestLayout();
    // Only the tab that is showing needs the whole pane laid out again.
    if (pane.getSelectionModel().getSelectedItem() == tab) pane.requestLayout();
  }

  /** Selects the value in the box, else the first of the values. */
  public static <T> void selectValue(ComboBox<T> box, List<T> values, T value)
  {
    // The value's position in values is used as the box's index, so values must be in the same
    // order as the box's items. Failing that, the value is looked up in the items, and as a last
    // resort the first item is selected; an empty box selects nothing.
    int i = values == null ? -1 : values.indexOf(value);
    if (i >= 0 && i < box.getItems().size()) box.getSelectionModel().select(i);
    else if (box.getItems().contains(value)) box.getSelectionModel().select(value);
    else if (!box.getItems().isEmpty()) box.getSelectionModel().select(0);
  }

  /** Selects the given items of the list, and only those. */
  public static <T> void selectItems(ListView<T> list, Collection<? extends T> items)
  {
    list.getSelectionModel().clearSelection();
    if (items == null) return;
    for (T item : items) {
      int i = list.getItems().indexOf(item);
      // Items not in the list are skipped; indexOf finds the first equal entry, so of equal
      // entries only the first is selected.
      if (i >= 0) list.getSelectionModel().select(i);
    }
  }

  public static void moveSelectedUp(ListView<?> list)
  {
    move(list, -1);
  }

  public static void moveSelectedDown(ListView<?> list)
  {
    move(list, 1);
  }

  private static <T> void move(ListView<T> list, int step)
  {
    int i = list.getSelectionModel().getSelectedIndex();
    int j = i + step;
    // Nothing happens with no selection or when the move would pass either end.
    if (i < 0 || j < 0 || j >= list.getItems().size()) return;
    // Removing and re-inserting the item changes the selection, so the moved item is selected
    // again at its new index and scrolled into view.
    T item = list.getItems().remove(i);
    list.getItems().add(j, item);
    list.getSelectionModel().clearAndSelect(j);
    list.scrollTo(j);
  }

  /** Gives a spinner of doubles new bounds, step and value. */
  public static void updateSpinner(Spinner<Double> spinner, double value, double min, double max, double step)
  {
    SpinnerValueFactory<Double> f = spinner.getValueFactory();
    // An existing double factory is updated in place, keeping its converter and listeners; any
    // other factory is replaced by a new one.
    if (f instanceof SpinnerValueFactory.DoubleSpinnerValueFactory) {
      SpinnerValueFactory.DoubleSpinnerValueFactory df = (SpinnerValueFactory.DoubleSpinnerValueFactory)f;
      df.setMin(min);
      df.setMax(max);
      df.setAmountToStepBy(step);
      // The value is clamped into the new range: 12 with bounds 0 to 10 becomes 10.
      df.setValue(Math.max(min, Math.min(max, value)));
    }
    else spinner.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, Math.max(min, Math.min(max, value)), step));
  }

  /**
   * Makes the spinner editable and hands each new value on. An empty field is refused: the spinner
   * takes its last value back.
   */
  public static <T> Spinner<T> editable(Spinner<T> spinner, Consumer<T> onChange)
  {
    spinner.setEditable(true);
    spinner.valueProperty().addListener((o, old, v) -> {
      // Setting the old value back fires this listener again, now with that old value, which is
      // then passed to onChange.
      if (v == null) spinner.getValueFactory().setValue(old);
      else onChange.accept(v);
    });
    return spinner;
  }
}
