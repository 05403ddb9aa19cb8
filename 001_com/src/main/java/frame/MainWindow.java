package frame;

public interface MainWindow  {
}
