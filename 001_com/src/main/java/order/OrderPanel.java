package order;

public class OrderPanel {
}
