package dock;

public class WidgetBox {
}
