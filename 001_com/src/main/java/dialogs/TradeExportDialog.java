package dialogs;

public class TradeExportDialog {
}
