package dom;

public class AccountEditor {
}
