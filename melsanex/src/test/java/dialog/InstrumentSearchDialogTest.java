package dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceManager;

import java.nio.file.Files;
import java.util.List;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The symbol search finds the connected service's contracts from the start of their symbol. */
class InstrumentSearchDialogTest {

  @BeforeAll
  static void connect() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("search-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    Request req = new Request();
    req.setUsername("demo");
    req.setPassword("secret");
    req.setSystem("Development");
    req.setLocation("Chicago");
    assertTrue(ServiceManager.getConnection(ServiceType.RITHMIC).connect(req, false));
  }

  static List<String> symbols(String text) {
    return InstrumentSearchDialog.find(text, null).stream().map(MWInstrument::getSymbolDisplay).toList();
  }

  @Test
  void partialTextFindsTheContractsAnUnknownSymbolNone() {
    assertEquals(List.of("GCZ6", "GCG7"), symbols("GC"));
    assertTrue(symbols("es").containsAll(List.of("ESZ6", "ESH7")), symbols("es").toString());
    assertEquals(List.of(), symbols("QQZ9"));
  }
}
