package chart;

public class ComboOrderRequest {
}
