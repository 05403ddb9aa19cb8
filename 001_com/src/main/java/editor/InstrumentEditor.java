package editor;

public class InstrumentEditor {
}
