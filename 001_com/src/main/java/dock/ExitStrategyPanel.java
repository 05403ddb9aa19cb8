package dock;

public class ExitStrategyPanel {
}
