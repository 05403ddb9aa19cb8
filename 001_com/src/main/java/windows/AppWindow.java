package windows;

public class AppWindow extends javafx.stage.Stage {
}
