package dialogs;

public class AlertDialog {
}
