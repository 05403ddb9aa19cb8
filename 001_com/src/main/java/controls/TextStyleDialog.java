package controls;

public class TextStyleDialog {
}
