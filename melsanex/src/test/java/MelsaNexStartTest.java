/*
 * Runs doMain on an empty temporary home with the brand set. It then checks that the brand took
 * effect, that standard output now lands in a single log file under that home, and that a
 * workspace was loaded.
 */
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brand.BrandConfig;

import com.melsanex.platform.databean.Workspace;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The start path as far as a test can run it: doMain on a fresh home. */
class MelsaNexStartTest {

  @Test
  void doMainSetsTheBrandWritesTheLogAndLoadsTheWorkspace() throws Exception {
    Path home = Files.createTempDirectory("melsanex-home");
    System.setProperty("melsanex.home", home.toString());
    System.setProperty("brand", "dom");
    PrintStream out = System.out, err = System.err;
    try {
      MelsaNex.doMain(new String[0]);
      // Printed after doMain, so finding it in the log file below shows that output was redirected
      // there.
      System.out.println("started");
    }
    finally {
      // doMain may have replaced the streams; restoring them keeps the output of later tests on
      // the console.
      System.setOut(out);
      System.setErr(err);
      System.clearProperty("brand");
    }
    assertTrue(BrandConfig.isDomEdition());
    File[] logs = Workspace.getLogDir().listFiles((d, n) -> n.startsWith("output ("));
    assertNotNull(logs);
    assertTrue(logs.length == 1 && Files.readString(logs[0].toPath()).contains("started"));
    assertNotNull(Workspace.getCurrent());
    assertTrue(Workspace.getLogDir().toPath().startsWith(home));
  }
}
