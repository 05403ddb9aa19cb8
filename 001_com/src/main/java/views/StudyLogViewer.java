package views;

public class StudyLogViewer  {
}
