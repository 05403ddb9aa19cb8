package chart;

public class DragSource {
}
