/*
 * Lays out a label, a filler that grows and the caller's nodes in one row. The label is bound to
 * the context value, so the title changes whenever the context does.
 */
package dock;

import com.melsanex.platform.common.LogMessages;

import java.util.List;

import javafx.beans.value.ObservableStringValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * The title bar of a panel docked beside a chart: the panel's title followed by what the chart
 * shows (its symbol and bar size), and the panel's buttons on the right.
 */
public class TitleBar extends HBox {
  private final Label label = new Label();

  public TitleBar(String titleKey, List<Node> nodes, ObservableStringValue context) {
    super(4);
    getStyleClass().add("panel-title-bar");
    setAlignment(Pos.CENTER_LEFT);
    String title = LogMessages.get(titleKey);
    // With no context the text is fixed and never changes. Otherwise a title of Orders with the
    // context ES 5 min reads "Orders - ES 5 min", while a null or empty context leaves "Orders".
    if (context == null) label.setText(title);
    else label.textProperty().bind(javafx.beans.binding.Bindings.createStringBinding(
        () -> context.get() == null || context.get().isEmpty() ? title : title + " - " + context.get(), context));
    Region filler = new Region();
    // The filler takes all spare width, which pushes the nodes to the right edge.
    HBox.setHgrow(filler, Priority.ALWAYS);
    getChildren().addAll(label, filler);
    if (nodes != null) getChildren().addAll(nodes);
  }
}
