package ui;

public class FillColorButton  {
}
