package chart;

public class ChartTabs {
}
