package dataio;

public class TickDataImportWindow {
}
