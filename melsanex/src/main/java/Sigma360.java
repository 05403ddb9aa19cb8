import cu.ConfigListener;

import javafx.application.Application;
import javafx.stage.Stage;

public class Sigma360 extends Application implements ConfigListener {

  /**
   * The brand comes from the brand system property, not from this launcher class.
   */
  public static void main(String[] args) {
    MelsaNex.doMain(args);
    launch(args);
  }

  @Override
  public void init() {
    MelsaNex.doInit();
  }

  @Override
  public void stop() {
    System.exit(0);
  }

  @Override
  public void start(Stage stage) {
    MelsaNex.doStart(stage);
  }
}
