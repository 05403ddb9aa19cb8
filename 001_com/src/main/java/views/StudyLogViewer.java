package views;

public class StudyLogViewer extends windows.AppWindow {
}
