package chart;

public class ChartFrame extends javafx.stage.Stage {
}
