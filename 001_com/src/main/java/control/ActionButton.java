package control;

public class ActionButton {
}
