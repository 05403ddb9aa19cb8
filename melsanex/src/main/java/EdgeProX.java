/*
 * Starts the application from this entry class by handing main, init and start to the shared
 * static steps in MelsaNex; stopping exits the JVM.
 */
import cu.ConfigListener;

import javafx.application.Application;
import javafx.stage.Stage;

public class EdgeProX extends Application implements ConfigListener {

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
