package chart;

public class DockPage extends javafx.scene.layout.BorderPane {
}
