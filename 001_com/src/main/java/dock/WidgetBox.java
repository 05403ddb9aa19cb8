package dock;

public class WidgetBox extends javafx.scene.layout.HBox {
}
