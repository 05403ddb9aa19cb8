package views;

public class NewsViewer  {
}
