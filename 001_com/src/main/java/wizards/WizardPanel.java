package wizards;

public class WizardPanel {
}
