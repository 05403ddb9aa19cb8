package ui;

public class BaseMenuBar extends javafx.scene.control.MenuBar {
}
