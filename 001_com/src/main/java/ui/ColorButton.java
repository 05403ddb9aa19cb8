package ui;

public class ColorButton  {
}
