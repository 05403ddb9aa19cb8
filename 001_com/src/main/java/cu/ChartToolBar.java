package cu;

public class ChartToolBar extends javafx.scene.control.ToolBar {
}
