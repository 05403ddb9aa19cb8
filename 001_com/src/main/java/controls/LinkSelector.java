package controls;

public class LinkSelector {
}
