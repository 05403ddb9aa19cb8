package views;

public class NewsViewer extends windows.AppWindow {
}
