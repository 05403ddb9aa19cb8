package dialog;

public class InstrumentSearchDialog {
}
