package widgets;

public class ExtraSettingsTab {
}
