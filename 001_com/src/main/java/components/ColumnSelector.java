package components;

public class ColumnSelector {
}
