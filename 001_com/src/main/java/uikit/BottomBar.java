package uikit;

public class BottomBar extends javafx.scene.layout.HBox {
}
