package widgets;

public class ConfigPanel {
}
