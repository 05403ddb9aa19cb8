package wizards; public class Wizard {}
