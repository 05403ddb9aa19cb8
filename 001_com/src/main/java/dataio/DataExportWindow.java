package dataio;

public class DataExportWindow {
}
