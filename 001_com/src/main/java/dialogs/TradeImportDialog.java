package dialogs;

public class TradeImportDialog {
}
