package ui;

public interface ContentWindow  {
}
