package dataio;

public class DataImportWindow {
}
