package controls;

public class InstrumentSelector {
}
