// Stand-in for the MbAllOs servers (the HTTP session login and history server, the quote socket
// and the TLS FIX order session), listening on this machine; not the broker's servers.
package mballos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the three stand-ins: the HTTP login and history server, the quote socket on port 5020
 * (the port the connector uses) and the FIX order session over TLS. One user is known; its
 * password is checked by all three. The FIX socket's key and self-signed certificate are made by
 * the JDK's keytool in a PKCS12 store, with the JDK's certificate authorities beside them; the
 * program is given that store as its trust store.
 *
 * Usage: MbAllOsServers [httpPort [fixPort [keyStore [user [password]]]]]
 */
public class MbAllOsServers {
  static final String STORE_PASSWORD = "changeit";
  static final long TOKEN_LIFE = 3600_000L;

  final String user, password;
  final Set<String> tokens = ConcurrentHashMap.newKeySet();
  HttpServer http;
  QuoteServer quotes;
  FixServer fix;

  public MbAllOsServers(String user, String password) {
    this.user = user;
    this.password = password;
  }

  public static void main(String[] args) throws Exception {
    int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 5080;
    int fixPort = args.length > 1 ? Integer.parseInt(args[1]) : 5443;
    String store = args.length > 2 ? args[2] : "stubs/target/mballos-fix.p12";
    MbAllOsServers servers = new MbAllOsServers(args.length > 3 ? args[3] : "demo", args.length > 4 ? args[4] : "demo");
    servers.start(httpPort, QuoteServer.PORT, fixPort, new File(store));
    System.out.println("MbAllOs stand-ins: login http://127.0.0.1:" + servers.getHttpPort() + "/login, quotes 127.0.0.1:"
        + QuoteServer.PORT + ", FIX 127.0.0.1:" + servers.getFixPort() + " (TLS, trust store " + new File(store).getAbsolutePath() + ")");
  }

  /** Starts the servers; a port of 0 takes a free one. Makes the key store first when it is missing. */
  public void start(int httpPort, int quotePort, int fixPort, File keyStore) throws Exception {
    if (!keyStore.exists()) makeKeyStore(keyStore);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
    http.createContext("/", this::handle);
    http.start();
    quotes = new QuoteServer(this, quotePort);
    fix = new FixServer(this, fixPort, keyStore);
  }

  public int getHttpPort() { return http.getAddress().getPort(); }
  public int getFixPort() { return fix.getPort(); }

  public void stop() {
    if (http != null) http.stop(0);
    if (quotes != null) quotes.close();
    if (fix != null) fix.close();
  }

  boolean isValid(String user, String password) {
    return this.user.equals(user) && this.password.equals(password);
  }

  /** Makes a key pair with a self-signed certificate for 127.0.0.1 and localhost. */
  static void makeKeyStore(File file) throws Exception {
    if (file.getParentFile() != null) file.getParentFile().mkdirs();
    String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "mballos", "-keyalg", "RSA", "-keysize", "2048",
        "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
        "-keystore", file.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
    if (p.waitFor() != 0) throw new IOException("keytool failed to make " + file);
    // The JDK's own authorities join it, so a program given it as its trust store still reaches other hosts.
    String cacerts = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
    p = new ProcessBuilder(keytool, "-importkeystore", "-noprompt", "-srckeystore", cacerts, "-srcstorepass", STORE_PASSWORD,
        "-destkeystore", file.getPath(), "-deststorepass", STORE_PASSWORD).redirectErrorStream(true).start();
    p.getInputStream().transferTo(OutputStream.nullOutputStream());
    if (p.waitFor() != 0) throw new IOException("keytool failed to add the JDK's authorities to " + file);
  }

  /** The login POST (any path but the history ones) and the three history requests. */
  void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
    String reply;
    if (path.endsWith("/GetMinBars.ashx") || path.endsWith("/GetDayBars.ashx") || path.endsWith("/GetTickBars.ashx")) {
      reply = history(path, q);
    }
    else if ("POST".equals(ex.getRequestMethod())) {
      q = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      reply = login(q.get("username"), q.get("password"), ex.getLocalAddress().getAddress().getHostAddress());
    }
    else {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  String login(String user, String password, String host) {
    if (!isValid(user, password)) return "<response><error message=\"Invalid username or password\"/></response>";
    String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
    tokens.add(token);
    String expire = MbMarket.format("yyyy-MM-dd'T'HH:mm:ss", System.currentTimeMillis() + TOKEN_LIFE);
    return "<response><logins quote_Server=\"" + host + "\" hist_server=\"http://" + host + ":" + getHttpPort()
        + "\" SessionToken=\"" + token + "\" SessionTokenExpire=\"" + expire + "\"/></response>";
  }

  /** Bars or ticks in CSV between StartTime and EndTime, never past now; ticks at most the last 1000. */
  String history(String path, Map<String, String> q) {
    String symbol = q.get("Symbol");
    if (!tokens.contains(q.get("SessionToken"))) return "Error=Invalid session token\r\n";
    if (symbol == null || !MbMarket.isKnown(symbol)) return "Error=Unknown symbol " + symbol + "\r\n";
    long start, end;
    try {
      start = parseTime(q.get("StartTime"));
      end = Math.min(parseTime(q.get("EndTime")), System.currentTimeMillis());
    }
    catch (Exception e) {
      return "Error=Invalid time\r\n";
    }
    StringBuilder sb = new StringBuilder();
    if (path.endsWith("/GetTickBars.ashx")) {
      long first = Math.max(Math.floorDiv(start, 1000L) * 1000 + 1000, Math.floorDiv(end, 1000L) * 1000 - 999_000);
      for (long t = first; t <= end; t += 1000) {
        sb.append(MbMarket.format("yyyy-MM-dd HH:mm:ss", t)).append(',').append(MbMarket.price(symbol, t)).append(',')
          .append(MbMarket.volume(symbol, t)).append(",0\r\n");
      }
      return sb.toString();
    }
    boolean day = path.endsWith("/GetDayBars.ashx");
    long period = day ? 0 : Long.parseLong(q.getOrDefault("Period", "60")) * 1000;
    long t = day ? MbMarket.dayStart(start) : Math.floorDiv(start, period) * period;
    while (t < end) {
      long next = day ? MbMarket.dayStart(t + 36 * 3600_000L) : t + period;
      double[] b = MbMarket.bar(symbol, t, Math.min(next, end), day ? 60_000 : 1000);
      sb.append(MbMarket.format(day ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss", t));
      for (int i = 0; i < 4; i++) sb.append(',').append(b[i]);
      sb.append(',').append((long)b[4]).append("\r\n");
      t = next;
    }
    return sb.toString();
  }

  static long parseTime(String s) throws Exception {
    return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
  }

  static Map<String, String> parse(String query) {
    Map<String, String> map = new HashMap<>();
    if (query == null) return map;
    for (String pair : query.split("&")) {
      int i = pair.indexOf('=');
      if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
    }
    return map;
  }
}
