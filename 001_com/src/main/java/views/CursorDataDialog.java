package views;

public class CursorDataDialog  {
}
