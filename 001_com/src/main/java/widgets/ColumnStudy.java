package widgets;

public class ColumnStudy {
}
