package order;

public class OrderDialog {
}
