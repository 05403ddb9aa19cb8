package controls;

public class QuantityEditor {
}
