/*
 * Drags a DraggableFigure's node onto a chart graph. DRAG_DETECTED puts a transparent snapshot of
 * the node on the main window canvas. MOUSE_DRAGGED moves the snapshot, and while the pointer is
 * over a graph it replaces the snapshot with a live, unplaced figure in that graph. MOUSE_RELEASED
 * commits that figure, or simply drops the image. imageView, graph and figure carry state from one
 * event to the next. discardFigure and clearDragImage undo a pending drop.
 */
package chart;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.ui.draw.Figure;
import com.melsanex.platform.ui.draw.Graph;
import com.melsanex.platform.ui.draw.GraphHost;

import frame.MainWindow;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

class WindowDragHandler implements EventHandler {
    ImageView imageView;
    Graph graph;
    Figure figure;

    final DragSource owner;

    WindowDragHandler(DragSource dragSource) {
        this.owner = dragSource;
    }

    public void onMouseEvent(MouseEvent event) {
        // Other mouse event types are ignored.
        if (!CommonUtil.isOneOf(event.getEventType(), new Object[] {MouseEvent.DRAG_DETECTED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED})) return;

        // The dragged item is found by walking up from the event target; events outside any
        // DraggableFigure are ignored.
        DraggableFigure target = (DraggableFigure) UIUtil.findParent(event.getTarget(),DraggableFigure.class);
        if (target == null) return;

        Node node = target.node;
        MainWindow mainWindow = (MainWindow)owner.getScene().getWindow();
        // The pointer's screen position, converted into canvas coordinates, places the drag image.
        Point2D ptInCanvas = mainWindow.getCanvas().screenToLocal(event.getScreenX(), event.getScreenY());

        if (MouseEvent.DRAG_DETECTED.equals(event.getEventType())) {
            // Create snapshot
            WritableImage img = null;
            try {
                SnapshotParameters params = new SnapshotParameters();
                // The transparent fill keeps the node's empty areas see-through in the image.
                params.setFill(Color.TRANSPARENT);
                img = node.snapshot(params, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            imageView = new ImageView(img);
            mainWindow.getCanvas().getChildren().add(imageView);
            // The image sits 20 pixels up and left of the pointer; a pointer at canvas (100, 60)
            // puts it at (80, 40).
            imageView.setX(ptInCanvas.getX() - 20);
            imageView.setY(ptInCanvas.getY() - 20);
            // Clearing graph makes the first move over any graph create a new figure.
            graph = null;
        }
        else if (MouseEvent.MOUSE_DRAGGED.equals(event.getEventType())) {
            // A drag with no image, meaning no DRAG_DETECTED since the last release, is ignored.
            if (imageView == null) return;
            imageView.setX(ptInCanvas.getX() - 20);
            imageView.setY(ptInCanvas.getY() - 20);

            // Check if we are over a graph?
            GraphHost host = (GraphHost) UIUtil.findNodeAt(mainWindow.getContentRoot(), GraphHost.class, event.getScreenX(), event.getScreenY());
            if (host != null && host.getContent() instanceof Graph) {

                // While the pointer is over a graph, the live figure stands in for the snapshot,
                // so the image is taken off the canvas.
                mainWindow.getCanvas().getChildren().remove(imageView);

                // Still over the same graph, or moved to another one?
                if (graph == host.getContent()) {
                    graph.dragTo(host.screenToLocal(event.getScreenX(), event.getScreenY()));
                } else {
                    // Moving from one graph to another cancels the drop in the first graph before
                    // a new figure is created in the second.
                    discardFigure(); // discards the prior figure

                    graph = (Graph) host.getContent();
                    figure = target.figureFactory.createFigure(graph);
                    // The new figure stays unplaced and unselected until release.
                    figure.setPlaced(false);
                    graph.startDrop();
                    graph.addFigure(figure);
                    graph.setFigureSelected(figure, false);
                    graph.dragTo(host.screenToLocal(event.getScreenX(), event.getScreenY()));
                }
            } else {
                // Leaving every graph cancels the pending figure and shows the snapshot again. If
                // no graph was entered, the image is already on the canvas and stays there.
                if (graph != null) {
                    discardFigure(); // discard prior figure
                    graph = null;
                    mainWindow.getCanvas().getChildren().add(imageView);
                }
            }
        } else if (MouseEvent.MOUSE_RELEASED.equals(event.getEventType())) {
            if (imageView != null) mainWindow.getCanvas().getChildren().remove(imageView);
            imageView = null;

            // A figure is committed only if the release happens over a graph; otherwise the drag
            // ends without creating anything.
            if (graph != null && figure != null) {
                figure.prepare();
                figure.initDefaults();
                figure.onDrop(event);
                graph.setFigureSelected(figure, false);
                figure.setPlaced(true);
                graph.commitFigure(figure);
                graph.finishDrop();
                graph.repaint();
                // The owner then updates the layout of the graph's container.
                owner.updateLayout(graph.getContainer());
            }
            graph = null;
            figure = null;
        }
    }

    /**
     * Aborts a drag in progress: removes the image and cancels any pending figure. Does nothing
     * when no image is shown.
     */
    void clearDragImage() {
        if (imageView == null) return;
        MainWindow mainWindow = (MainWindow)owner.getScene().getWindow();
        mainWindow.getCanvas().getChildren().remove(imageView);
        imageView = null;
        discardFigure();
        graph = null;
        figure = null;
    }

    void discardFigure() {
        // With no pending drop this returns at once; otherwise it cancels the drop, removes and
        // destroys the figure, and clears both fields.
        if (graph == null || figure == null) return;
        graph.cancelDrop();
        graph.removeFigure(figure);
        graph.repaint();
        figure.destroy();
        figure = null;
        graph = null;
    }

    @Override
    public void handle(Event event) {
        // Only MouseEvents are expected; any other event fails the cast.
        onMouseEvent((MouseEvent)event);
    }
}
