package dialog;

public class JournalExportDialog {
}
