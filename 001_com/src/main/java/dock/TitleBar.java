package dock;

public class TitleBar {
}
