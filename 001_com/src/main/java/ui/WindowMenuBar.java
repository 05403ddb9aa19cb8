package ui;

public class WindowMenuBar extends javafx.scene.control.MenuBar {
}
