package wizards;

public interface Wizard {
}
