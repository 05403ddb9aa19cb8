package cu;

public class StatusBar extends javafx.scene.layout.HBox {
}
