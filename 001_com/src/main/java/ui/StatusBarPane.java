package ui;

public class StatusBarPane extends javafx.scene.layout.HBox {
}
