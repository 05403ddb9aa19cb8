package chart;

public class DraggableFigure {
}
