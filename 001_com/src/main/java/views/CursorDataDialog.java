package views;

public class CursorDataDialog extends windows.AppWindow {
}
