package views;

public class AboutDialog  {
}
