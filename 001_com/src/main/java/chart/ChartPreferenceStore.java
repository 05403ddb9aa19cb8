package chart;

public class ChartPreferenceStore {
}
