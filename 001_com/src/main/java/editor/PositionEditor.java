package editor;

public class PositionEditor {
}
