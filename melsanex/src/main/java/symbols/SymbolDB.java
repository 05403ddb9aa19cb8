/*
 * Holds an in-memory symbol catalogue split into six synchronized maps by instrument kind. The
 * maps are filled from colon-separated text files kept in a working-directory subfolder, and those
 * files are refreshed from a remote names service. ensureLoaded and initialize each check the age
 * of a timestamp file: if local files exist they are loaded at once and re-downloaded in the
 * background when stale; if not, they are downloaded first and then loaded. Loaders parse lines
 * into SymbolEntry records keyed by symbol, and futures get one entry per contract plus a
 * continuous "*0" entry. search and findInstrument pick maps by InstrumentType through mapsFor and
 * convert matches to MWInstrument with toInstrument.
 */
package symbols;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.HttpUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Exchange;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TradingHours;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.SymbolUtil;
import com.melsanex.platform.ui.component.ProgressDialog;
import com.melsanex.platform.ui.component.ProgressReporter;

import lookup.SymbolSource;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple database to store barchart symbols as well as some symbol metadata.
 */
public class SymbolDB implements SymbolSource
{
  /**
   * Shared instance; getInstance creates it on the first call and returns the same object
   * afterwards.
   */
  private static SymbolDB instance;
  /**
   * Every remote file name is appended to this base, including the support/ path used for the
   * futures file.
   */
  private static final String BASE_URL = "http://datasrv.ddfplus.com/names/";

  public static SymbolDB getInstance() {
    if (instance == null) instance = new SymbolDB();
    return instance;
  }
  
  /**
   * Exact key lookup that walks the maps chosen by mapsFor in order and returns the first hit
   * converted by toInstrument, or null if none holds sym. Unlike search, sym is not upper-cased
   * and gets no ^ or $ prefix, so callers must pass the stored key form. With a null type the
   * order is stock, index, future, crypto, forex, fund, so a key present in two maps resolves to
   * the earlier one.
   */
  public MWInstrument findInstrument(String sym, InstrumentType type) {
    List<Map> maps = mapsFor(type);
    for (Map map : maps) {
      Object obj = map.get(sym);
      if (obj != null) {
        return toInstrument(((SymbolEntry)obj));
      }
    }
    return null;
  }
  
  /**
   * Synchronized on this, so concurrent searches run one at a time. The result can hold the same
   * instrument more than once, because matchInto adds an entry once for a symbol hit and once for
   * a description hit, and it scans several maps when type is null.
   */
  public synchronized List<MWInstrument> search(String symbol, String description, InstrumentType type, String parentSymbol) {
    List<MWInstrument> ret = new ArrayList<MWInstrument>();
    if (!CommonUtil.isEmpty(symbol)) {
      // Normalizes the query to the key form the prefix match expects. For example, "eurusd" with
      // CASH becomes "^EURUSD", and "spx" with INDEX becomes "$SPX".
      symbol = symbol.toUpperCase();
      if (type == InstrumentType.CASH && !symbol.startsWith("^")) symbol = "^" + symbol;
      if (type == InstrumentType.CRYPTO_CURRENCY && !symbol.startsWith("^")) symbol = "^" + symbol;
      if (type == InstrumentType.INDEX && !symbol.startsWith("$")) symbol = "$" + symbol;
    }
    List<Map> maps = mapsFor(type);
    for (Map map : maps) {
      matchInto(symbol, description, parentSymbol, map, ret);
    }
    return ret;
  }

  /**
   * A null type, or any type with no case here, searches all six maps; each listed type maps to
   * exactly one map.
   */
  private List<Map> mapsFor(InstrumentType type) {
    if (type == null) return CommonUtil.toList(new Map[] {stockMap, indexMap, futureMap, cryptoMap, forexMap, fundMap}); 
    switch (type) {
      case CASH: return CommonUtil.toList(new Map[] {forexMap});
      case CRYPTO_CURRENCY : return CommonUtil.toList(new Map[] {cryptoMap});
      case STOCK: return CommonUtil.toList(new Map[] {stockMap});
      case FUTURE: return CommonUtil.toList(new Map[] {futureMap});
      case MUTUAL_FUND: return CommonUtil.toList(new Map[] {fundMap});
      case INDEX: return CommonUtil.toList(new Map[] {indexMap});
    }
    return CommonUtil.toList(new Map[] {stockMap, indexMap, futureMap, cryptoMap, forexMap, fundMap});
  }
  
  /**
   * Appends every entry of one map that passes the parent filter and then the symbol and/or
   * description tests, converting each through toInstrument.
   */
  private void matchInto(String symbol, String description, String parentSymbol, Map map, List<MWInstrument> results) {
    List<SymbolEntry> entries;
    // Copies the values under the map's own lock, because a synchronizedMap's views must be
    // iterated while holding it. Loaders may be putting entries concurrently, and iterating the
    // copy avoids ConcurrentModificationException.
    synchronized (map) {
      entries = new ArrayList<SymbolEntry>(map.values());
    }
    for(SymbolEntry e : entries) {
      // When parentSymbol is given, entries with no parent or a different parent symbol are
      // skipped before any matching.
      if (!CommonUtil.isEmpty(parentSymbol) && (e.parent == null || !e.parent.getSymbol().equals(parentSymbol))) continue;
      if (!CommonUtil.isEmpty(symbol)) {
        // Symbol tests are tried in order, and at most one adds the entry: an exact underlying
        // root (set only for futures), then a key prefix, then a key prefix after dropping a
        // leading ^ or $. For example, query "AB" matches key "ABC" by prefix and "^ABX" after the
        // ^ is stripped.
        if (symbol.equals(e.underlying))
          results.add(toInstrument(e));
        else if (e.symbol.startsWith(symbol))
          results.add(toInstrument(e));
        else if ((e.symbol.startsWith("^") || e.symbol.startsWith("$")) && e.symbol.substring(1).startsWith(symbol))
          results.add(toInstrument(e));
      }
      
      // Independent of the symbol test; the entry is added whenever CommonUtil.indexOf finds
      // description within the entry's description.
      if (!CommonUtil.isEmpty(description)) {
        if (CommonUtil.indexOf(e.description, description) >= 0) results.add(toInstrument(e));
      }
    }
  }
  
  /**
   * Starts a one-time full load. The loading flag blocks re-entry while a load runs, and loaded
   * makes later calls do nothing. The dialog is built on the FX thread and the work runs on
   * AsyncRunner, while showAndWait holds the FX callback until the dialog closes; loadDatabase
   * calls done on it in its finally.
   */
  public void ensureLoaded() {
    if (!loaded && !loading) {
      loading = true;
      UIUtil.runOnFxThread(() -> {
        // 15 is the initial progress total; loadDatabase raises it to 70 when it must download
        // before reading.
        final ProgressDialog loadingDialog = new ProgressDialog("TITLE_LOAD_SYMBOLS", 15);
        AsyncRunner.execute(() -> { 
          try {
            loadDatabase(loadingDialog);
          }
          finally {
            // Cleared in finally, so if the load failed with loaded still false, a later call can
            // start it again.
            loading = false;
          }
        });
        loadingDialog.showAndWait();
      });
    }
  }
  
  /**
   * Futures-only counterpart of loadDatabase, with its own timestamp file and a 14-day refresh
   * period. It fills only futureMap but still sets loaded, which makes later ensureLoaded calls
   * skip the full load.
   */
  public void initialize() {
    try {
      File dataDir = new File(Workspace.getWorkingDir(), "barchart");
      if (!dataDir.exists()) dataDir.mkdir();
      
      File lastupdateFile = new File(dataDir, "lastupdateFut.txt");
      boolean update = false;
      if (!lastupdateFile.exists())
        update = true;
      else {
        // 14*24*60*60000 = 1,209,600,000 ms, which still fits in an int; a timestamp file modified
        // before that cutoff marks the data as stale.
        if (lastupdateFile.lastModified() < System.currentTimeMillis()-14*24*60*60000) // 14 days
          update = true;
      }

      // Existing data is loaded synchronously so lookups work at once. A stale copy is replaced in
      // the background, but that task does not reload the map, so new data appears only on the
      // next load.
      if (lastupdateFile.exists()) {
        loadFutures();
        loaded = true;
        
        if (update) {
          AsyncRunner.execute(() -> {
            try {
              downloadFutures();
              // The timestamp is written only after a successful download, so a failure leaves the
              // data counted as stale and it is retried next time.
              CommonUtil.writeFile(lastupdateFile, CommonUtil.asString(System.currentTimeMillis()));
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          });
        }
      }
      else if (update) {
        // With no timestamp file, the download runs on the calling thread before the load; an
        // exception from either step leaves loaded false and writes no timestamp.
        downloadFutures();
        loadFutures();
        CommonUtil.writeFile(lastupdateFile, CommonUtil.asString(System.currentTimeMillis()));        
        loaded = true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private void loadDatabase(ProgressReporter rpt) {
    try {
      // Futures that are added manually
      addFuture("P0", "Copper Grade A 3M", "XLME", "Y00", null, 1, 1, null);
      // Manual entries use suffix Y00, a min tick and point value of 1, and no expiry or trading
      // hours; toInstrument turns off continuous intraday for these six roots.
      addFuture("P4", "Aluminium Hg 3M", "XLME", "Y00", null, 1, 1, null);
      addFuture("P6", "Lead Pig 3M", "XLME", "Y00", null, 1, 1, null);
      addFuture("P8", "Nickel 3M", "XLME", "Y00", null, 1, 1, null);
      addFuture("Q2", "Tin Refined 3M", "XLME", "Y00", null, 1, 1, null);
      addFuture("Q3", "Zinc Special Hg Cash", "XLME", "Y00", null, 1, 1, null);

      File dataDir = new File(Workspace.getWorkingDir(), "barchart");
      // Created before any download so writeFile has a directory to write into.
      if (!dataDir.exists()) dataDir.mkdir();
      
      File lastupdateFile = new File(dataDir, "lastupdate.txt");
      File barxfut = new File(dataDir, "barxfut_all.txt");
      File cryptofile = new File(dataDir, "crypto_all.txt");
      // A missing timestamp, futures or crypto file forces an update. Otherwise the age limit is
      // 7*24*60*60000 = 604,800,000 ms.
      boolean update = false;
      if (!lastupdateFile.exists())
        update = true;
      else if (!barxfut.exists())
        update = true;
      else if (!cryptofile.exists())
        update = true;
      else {
        if (lastupdateFile.lastModified() < System.currentTimeMillis()-7*24*60*60000) // 7 days
          update = true;
      }
        

      // Loading from disk needs only the timestamp and futures files. If just the crypto file is
      // missing, whatever exists is loaded and a download is queued in the background.
      if (lastupdateFile.exists() && barxfut.exists()) {
        loadAll(rpt);
        loaded = true;
        if (update) {
          AsyncRunner.execute(() -> {
            try {
              // A null reporter makes downloadAll skip all progress calls, since the dialog may
              // already be closed when this task runs.
              downloadAll(null);
              CommonUtil.writeFile(lastupdateFile, CommonUtil.asString(System.currentTimeMillis()));
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          });
          
        }
      }
      else if (update) {
        // The total is raised because this path reports download steps (advances of 5) before the
        // read steps (mostly advances of 1).
        rpt.setTotal(70);
        downloadAll(rpt);
        loadAll(rpt);
        CommonUtil.writeFile(lastupdateFile, CommonUtil.asString(System.currentTimeMillis()));
        loaded = true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      // Runs on every exit path, including exceptions, so the reporter is always told the work has
      // ended.
      rpt.done();
    }
  }
  
  /**
   * Unlike downloadFile2, a failure here propagates, so initialize skips writing the timestamp.
   */
  private void downloadFutures() throws MWException {
    File dataDir = new File(Workspace.getWorkingDir(), "barchart");
    File futFile = new File(dataDir, "barxfut_all.txt");
    CommonUtil.writeFile(futFile, HttpUtil.download(BASE_URL + "support/barxfut_all.txt"));
  }
  
  /**
   * Most files go through downloadFile2, which logs and swallows failures, so one missing file
   * does not stop the rest. The futures file is fetched directly and can throw, which skips the
   * forex, fund and crypto downloads after it.
   */
  private void downloadAll(ProgressReporter rpt) throws MWException {
    File dataDir = new File(Workspace.getWorkingDir(), "barchart");

    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 0);
    downloadFile2(dataDir, "amex.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    downloadFile2(dataDir, "nasd.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    downloadFile2(dataDir, "nyse.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);

    downloadFile2(dataDir, "otc.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    downloadFile2(dataDir, "otcbb.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    downloadFile2(dataDir, "lse.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    downloadFile2(dataDir, "nse.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    downloadFile2(dataDir, "tsx.txt");
    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    // These files are fetched with no progress step between them.
    downloadFile2(dataDir, "neo.txt");
    downloadFile2(dataDir, "tsxv.txt");
    downloadFile2(dataDir, "cnsx.txt");
    downloadFile2(dataDir, "rates.txt");
    downloadFile2(dataDir, "sector.txt");
    downloadFile2(dataDir, "tsxetf.txt");
    downloadFile2(dataDir, "tsxuit.txt");
    downloadFile2(dataDir, "uit.txt");

    if (rpt != null) rpt.advance(getString("MSG_LOADING_STOCKS"), 5);
    downloadFile2(dataDir, "asx.txt");

    if (rpt != null) rpt.advance(getString("MSG_LOADING_INDEXES"), 5);
    downloadFile2(dataDir, "index.txt");
    downloadFile2(dataDir, "index_cboe.txt");
    downloadFile2(dataDir, "index_cfe_cash.txt");
    downloadFile2(dataDir, "index_ddf.txt");
    downloadFile2(dataDir, "index_dow.txt");
    downloadFile2(dataDir, "index_enxt.txt");
    downloadFile2(dataDir, "index_nasd.txt");
    downloadFile2(dataDir, "index_nyse.txt");
    downloadFile2(dataDir, "index_sp.txt");
    downloadFile2(dataDir, "index_special.txt");
    downloadFile2(dataDir, "index_tsx.txt");
    
    if (rpt != null) rpt.advance(getString("MSG_LOADING_FUTURES"), 5);
    CommonUtil.logger.info("SymbolDB::downloadFiles() downloading http://datasrv.ddfplus.com/names/support/barxfut_all.txt");
    CommonUtil.writeFile(new File(dataDir, "barxfut_all.txt"), HttpUtil.download("http://datasrv.ddfplus.com/names/support/barxfut_all.txt"));

    if (rpt != null) rpt.advance(getString("MSG_LOADING_FOREX"), 5);
    downloadFile2(dataDir, "forex.txt");
    downloadFile2(dataDir, "fx.txt");

    if (rpt != null) rpt.advance(getString("MSG_LOADING_MUTUAL_FUNDS"), 5);
    downloadFile2(dataDir, "funds.txt");
    downloadFile2(dataDir, "cfund.txt");

    downloadFile2(dataDir, "crypto_all.txt");
    CommonUtil.logger.info("SymbolDB::downloadFiles() files downloaded!");
  }
  
  /**
   * writeFile runs only after download returns, so on failure any earlier local copy of the file
   * stays as it was.
   */
  private void downloadFile2(File dataDir, String name) {
    try {
      CommonUtil.logger.info("SymbolDB::downloadFiles() downloading " + BASE_URL + name);
      CommonUtil.writeFile(new File(dataDir, name), HttpUtil.download(BASE_URL + name));
    }
    catch (Exception ex) {
      CommonUtil.logger.warning("SymbolUtil::downloadFile() error downloading file: " + name + " error: " + ex.getMessage());
    }
  }
  
  /**
   * Builds a new MWInstrument on each call, with currency fixed at USD and the parent taken from
   * the entry's exchange symbol. Futures are then passed through MWInstrument.create and its
   * result replaces ret; if create throws, the plain instance is returned.
   */
  private MWInstrument toInstrument(SymbolEntry e) {
    MWInstrument ret = new MWInstrument(e.symbol, e.instrumentType, e.parent == null ? null : e.parent.getSymbol(), "USD");
    // Instruments that SymbolUtil reports as mapped futures get no expiry date.
    if (!SymbolUtil.isMappedFuture(ret)) 
      ret.setExpiryDate(e.expiry);
    ret.setMinTick(e.minTick);
    ret.setPointSize(e.pointSize);
    ret.setPointValue(e.pointValue);
    ret.setUnderlying(e.underlying);
    ret.setSourceDescription(e.description);
    // The six manually added roots from loadDatabase opt out of continuous intraday data.
    if (CommonUtil.isOneOf(e.underlying, new String[] {"P0", "P4", "P6", "P8", "Q2", "Q3"}))
      ret.setUseContinuousIntraday(false);
    
    if (e.tradingHoursId != null)
      ret.setTradingHoursID(e.tradingHoursId);
    
    if (ret.isFuture()) {
      try {
        ret = MWInstrument.create(ret);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    
    return ret;
  }

  /**
   * Reads every local file into its map in a fixed order. A later file with the same key
   * overwrites the earlier entry in that map; for example, a symbol in both nyse.txt and tsx.txt
   * keeps the tsx entry.
   */
  private void loadAll(ProgressReporter rpt) {
    try {
      File dataDir = new File(Workspace.getWorkingDir(), "barchart");
      rpt.advance(getString("MSG_READING_DATABASE"), 0);
      loadFile2(dataDir, "amex.txt", stockMap, Exchange.get("AMEX"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "nasd.txt", stockMap, Exchange.get("NASDAQ"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "nyse.txt", stockMap, Exchange.get("NYSE"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);

      loadFile2(dataDir, "cse.txt", stockMap, Exchange.get("CN"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "otc.txt", stockMap, Exchange.get("OTC"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "otcbb.txt", stockMap, Exchange.get("OTCBB"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "lse.txt", stockMap, Exchange.get("LSE"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "nse.txt", stockMap, Exchange.get("NSE"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "tsx.txt", stockMap, Exchange.get("TSE"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "cnsx.txt", stockMap, Exchange.get("CNSX"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "tsxv.txt", stockMap, Exchange.get("TSX"), InstrumentType.STOCK);
      loadFile2(dataDir, "tsxetf.txt", stockMap, Exchange.get("TSX"), InstrumentType.STOCK);
      loadFile2(dataDir, "tsxuit.txt", stockMap, Exchange.get("TSX"), InstrumentType.STOCK);
      // A null exchange gives the entry no parent, so a parentSymbol filter in search never
      // matches entries from this file or from the index, forex, crypto and fund files.
      loadFile2(dataDir, "uit.txt", stockMap, null, InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "asx.txt", stockMap, Exchange.get("ASX"), InstrumentType.STOCK);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_cboe.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_cfe_cash.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_ddf.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_dow.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_enxt.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_nasd.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_nyse.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_sp.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_special.txt", indexMap, null, InstrumentType.INDEX);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "index_tsx.txt", indexMap, null, InstrumentType.INDEX);
      
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      // Futures use their own record parser instead of loadFile2.
      loadFutures();

      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "forex.txt", forexMap, null, InstrumentType.CASH);

      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "crypto_all.txt", cryptoMap, null, InstrumentType.CRYPTO_CURRENCY);
      
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "funds.txt", fundMap, null, InstrumentType.MUTUAL_FUND);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
      loadFile2(dataDir, "cfund.txt", fundMap, null, InstrumentType.MUTUAL_FUND);

      rpt.advance(getString("MSG_READING_DATABASE"), 2);
      rpt.advance(getString("MSG_READING_DATABASE"), 1);
    }
    catch (Exception ex) {ex.printStackTrace(); }
  }
  /**
   * A missing or unreadable file is logged and skipped, and an empty one is ignored, so loadAll
   * always moves on to the next file.
   */
  private void loadFile2(File dataDir, String name, Map map, Exchange exchange, InstrumentType type) {
    String contents;
    try {
      contents = CommonUtil.readFile(new File(dataDir, name));
    }
    catch (Exception ex) {
      CommonUtil.logger.warning("SymbolDB::loadFile() error loading file: " + name + " error: " + ex.getMessage());
      return;
    }
    
    if (CommonUtil.isEmpty(contents)) return;
    
    try {
      LineNumberReader rdr = new LineNumberReader(new StringReader(contents));
      String line = rdr.readLine();
      while (line != null) {
        // Entries are "symbol:description" lines
        if (line.indexOf(':') >= 0 && 
          !line.startsWith("NB:") && 
          !CommonUtil.trim(line).isEmpty() && 
          !line.endsWith(":") && 
          !line.startsWith("OLD -")) {
          // Only lines that split into exactly two fields are kept; any extra colon in the
          // description gives more fields and drops the line.
          List<String> arr = CommonUtil.split(line, ':');
          if (!CommonUtil.isEmpty((Collection<?>)arr) && arr.size() == 2) {
            String symbol = arr.get(0);
            // Keys of 20 or more characters are skipped.
            if (symbol.length() < 20) {
              SymbolEntry e = new SymbolEntry(symbol, arr.get(1), exchange);
              e.instrumentType = type;
              // Forex entries take both tick and pip size from SymbolUtil by symbol, while crypto
              // takes only the tick; other types keep the SymbolEntry defaults.
              if (type == InstrumentType.CASH) {
                e.minTick = SymbolUtil.getForexMinTick(e.symbol);
                e.pointSize = SymbolUtil.getForexPipSize(e.symbol);
              }
              else if (type == InstrumentType.CRYPTO_CURRENCY)
                e.minTick = SymbolUtil.getCryptoMinTick(e.symbol);
              // The explicit lock matches the one matchInto takes for its snapshot.
              synchronized (map) {
                map.put(e.symbol, e);
              }
            }
          }
        }
        
        line = rdr.readLine();
      }
      rdr.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Parses colon-separated root records: field 0 is the root, 1 the description, 2 the exchange, 3
   * the base code, 5 the group, and fields from 9 onward are semicolon-separated contracts. It
   * falls back to barxfut.txt when the full file is absent, and reading stops at the first empty
   * line, not only at end of file.
   */
  private void loadFutures() {
    try {
      File dataDir = new File(Workspace.getWorkingDir(), "barchart");
      File futFile = new File(dataDir, "barxfut_all.txt");

      if (!futFile.exists()) futFile = new File(dataDir, "barxfut.txt");
      
      LineNumberReader rdr = new LineNumberReader(new FileReader(futFile));
      String line = rdr.readLine();
      while (!CommonUtil.isEmpty(line)) {
        List<String> strs = CommonUtil.split(line, ':');
        if (!CommonUtil.isEmpty((Collection<?>)strs) && strs.size() >= 3) {
          String root = strs.get(0);
          String desc = strs.get(1);
          String exch = strs.get(2);
          // SymbolUtil's tick table takes precedence, and a zero result falls back to the base
          // code; for example, code "-3" gives 1/32 = 0.03125.
          double minTick = SymbolUtil.getTickSize(root);
          if (minTick == 0) minTick = baseCodeToTick(strs.get(3));
          double pointValue = 0;
          // The point value is the first field starting with $, with the $ and thousands commas
          // removed, so "$1,000" gives 1000. It stays 0 when no field has a $.
          for (String s : strs) {
            if (!CommonUtil.isEmpty(s) && s.startsWith("$"))  {
              pointValue = CommonUtil.parseDouble(CommonUtil.replace(CommonUtil.replace(s, "$", ""), ",", ""));
              break;
            }
          }
          String groupName = strs.get(5);
          String tradingHours = null;
          // Trading hours are set only for these lowercase exchange codes and the listed groups;
          // every other record gets a null hours ID.
          if (CommonUtil.isOneOf(exch, new String[] {"cbot", "cbotm", "cme", "gblx", "nymex"})) {
            if (CommonUtil.isEqual(groupName, "Grains")) {
              tradingHours = TradingHours.CME_AGRICULTURE;
            }
            else if (CommonUtil.isEqual(groupName, "Energies")) {
              tradingHours = TradingHours.CME_ENERGY;
            }
            else if (CommonUtil.isEqual(groupName, "Softs")) {
              tradingHours = TradingHours.CME_AGRICULTURE;
            }
            else if (CommonUtil.isEqual(groupName, "Meats")) {
              tradingHours = TradingHours.CME_AGRICULTURE;
            }
            else if (CommonUtil.isEqual(groupName, "Currencies")) {
              tradingHours = TradingHours.CME_CURRENCY;
            }
            else if (CommonUtil.isEqual(groupName, "Indices")) {
              tradingHours = TradingHours.CME_EQUITY;
            }
            else if (CommonUtil.isEqual(groupName, "Financials")) {
              tradingHours = TradingHours.CME_INTEREST;
            }
            else if (CommonUtil.isEqual(groupName, "Metals")) {
              tradingHours = TradingHours.CME_METALS;
            }
          }
          // Contract entries start at field 9
          for (int i = 9; i < strs.size(); i++) {
            String str = strs.get(i);
            if (CommonUtil.isEmpty(str)) continue;
            List<String> arr = CommonUtil.split(str, ';');
            // Each contract needs at least three parts: part 0 is the suffix appended to the root
            // and part 2 the expiry string, while part 1 is not read.
            if (arr != null && arr.size() >= 3) {
              addFuture(root, desc, exch, arr.get(0), arr.get(2), minTick, pointValue, tradingHours);
            }
          }
          
          // After the contracts, adds the continuous root+"*0" entry with an empty expiry, so it
          // never gets a date.
          addFuture(root, desc, exch, "*0", "", minTick, pointValue, tradingHours);
        }
        
        line = rdr.readLine();
      }
      rdr.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Keys futureMap by root+suffix, so adding the same contract again overwrites it. The exchange
   * is upper-cased before Exchange.get, so "cme" becomes "CME".
   */
  private void addFuture(String root, String desc, String exch, String symSuffix, String expiry, double minTick, double pointValue, String tradingHoursId) {
    if (!CommonUtil.isEmpty(exch)) exch = exch.toUpperCase();
    String symbol = root + symSuffix;
    SymbolEntry e = new SymbolEntry(root + symSuffix, desc, Exchange.get(exch));
    e.minTick = minTick;
    e.underlying = root;
    e.instrumentType = InstrumentType.FUTURE;
    e.pointSize = 1;
    e.pointValue = pointValue;
    e.tradingHoursId = tradingHoursId;
    // The expiry is parsed as MM/dd/yyyy only when it is non-empty and SymbolUtil does not treat
    // the symbol as a root; a parse failure is printed and leaves the expiry unset.
    if (!CommonUtil.isEmpty(expiry) && !SymbolUtil.isRootSymbolForService(symbol, ServiceType.BARCHART))
      try {
        e.expiry = CommonUtil.parseDate(expiry, "MM/dd/yyyy");
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    synchronized (futureMap) {
      futureMap.put(e.symbol, e);
    }
  }
  
  // Converts a barchart base code to a tick size
  private double baseCodeToTick(String code) {
    // Empty and unrecognised codes default to 0.01. A negative code -n gives 1/2^(n+2) and a
    // non-negative code n gives 10^-n, so "-1" gives 0.125 and "2" gives 0.01.
    if (CommonUtil.isEmpty(code)) return 0.01;
    if (code.equals("-1")) return 1.0/8.0;
    if (code.equals("-2")) return 1.0/16.0;
    if (code.equals("-3")) return 1.0/32.0;
    if (code.equals("-4")) return 1.0/64.0;
    if (code.equals("-5")) return 1.0/128.0;
    if (code.equals("-6")) return 1.0/256.0;
    if (code.equals("0")) return 1;
    if (code.equals("1")) return .1;
    if (code.equals("2")) return .01;
    if (code.equals("3")) return .001;
    if (code.equals("4")) return .0001;
    if (code.equals("5")) return .00001;
    if (code.equals("6")) return .000001;
    if (code.equals("7")) return .0000001;
    CommonUtil.logger.warning("SymbolDB() Invalid Base Code: " + code);
    return 0.01;
  }

  /**
   * Set only after a load finishes; ensureLoaded reads it to skip loading again.
   */
  private boolean loaded = false;
  /**
   * Stops ensureLoaded from starting a second load while one is running.
   */
  private boolean loading = false;
  /**
   * Raw maps from symbol key to SymbolEntry, wrapped as synchronized because loaders and searches
   * run on different threads. Iterating over a map still needs an explicit lock on it.
   */
  private Map stockMap = Collections.synchronizedMap(new HashMap());
  private Map futureMap = Collections.synchronizedMap(new HashMap());
  private Map fundMap = Collections.synchronizedMap(new HashMap());
  private Map indexMap = Collections.synchronizedMap(new HashMap());
  private Map forexMap = Collections.synchronizedMap(new HashMap());
  private Map cryptoMap = Collections.synchronizedMap(new HashMap());
}
