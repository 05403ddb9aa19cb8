package chart;

public class ChartFrame extends windows.AppWindow {
}
