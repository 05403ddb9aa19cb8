package views;

public class AboutDialog extends windows.AppWindow {
}
