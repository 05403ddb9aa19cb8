package wizards;

public class WizardDialog {
}
