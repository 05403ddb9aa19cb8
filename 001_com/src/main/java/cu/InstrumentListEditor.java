package cu;

public class InstrumentListEditor {
}
