package uikit;

public class ColorListEditor {
}
