package chart;

public class DragSource extends javafx.scene.layout.Pane {
}
