package app.connect;

import com.melsanex.common.MWException;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.service.BrokerConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Implementation of the AllOS FIX feed.
 */
public class FixConnection extends BrokerConnection {
  final static String HOST = System.getProperty("melsanex.mballos.fix.host", "od.invest.ally.com");
  final static int PORT = Integer.getInteger("melsanex.mballos.fix.port", 443);

  final static String TARGET_COMP_ID = "ORDS1";
  final static String ACCOUNT = "YOUR_ACCOUNT_ID";

  SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");

  private MbAllOsService listener;
  private String password, senderCompId;

  FixConnection(MbAllOsService listener, String senderCompId, String password) {
    super(listener);
    this.service = listener;
    this.senderCompId = senderCompId;
    this.password = password;
    this.listener = listener;
    timeFormat.setTimeZone(CommonUtil.DEFAULT_TZ);
  }

  @Override
  public synchronized void connect() throws MWException {
    try {
      CommonUtil.logger.info("FIXConnection::connect() connecting to: " + HOST + ":" + PORT);
      socket = TimeFormatter.createSocket(HOST, PORT);
      sequenceNumber = 1;
      socket.setSoTimeout(45000);
      reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
      pendingMessages.clear();

      Map login = new LinkedHashMap();

      login.put("35", "A"); // type
      login.put("10026", "Y");
      login.put("10906", ACCOUNT);
      login.put("554", CommonUtil.decrypt(password));

      sendMessage(login);

      String line = reader.readLine();
      Map msg = null;
      boolean connected = false;
      while (line != null) {
        logMessage("RECEIVE: " + line);
        msg = parseMessage(line);

        String type = (String) msg.get("35");
        // hold the messages received during logon, they are delivered in afterConnect()
        if (!CommonUtil.isEmpty(type) && !CommonUtil.isEqual(type, "A")) pendingMessages.add(msg);
        if (CommonUtil.isEqual(type, "t") && CommonUtil.isEqualIgnoreCase((String)msg.get("1"), "CLIENTLOADED")) {
          connected = true;
          break;
        }

        line = reader.readLine();
      }

      if (!connected) {
        disconnect();
        throw new MWException(ErrorCode.E_CONNECTION_INVALID_CREDENTIALS);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new MWException(ErrorCode.E_CONNECTION_FAILED, e.getMessage());
    }
  }

  static void logMessage(String s) {
    CommonUtil.logger.info(CommonUtil.replace(s, "\u0001", "^"));
  }

  static String toFixString(Map msg) {
    String str = "";

    for (String key : (Set<String>)msg.keySet()) {
      if (!CommonUtil.isEmpty(str)) str += "^";
      str += key + "=" + CommonUtil.asString(msg.get(key));
    }
    return str;
  }

  @Override
  protected void beforeDisconnect() {
    LinkedHashMap msg = new LinkedHashMap();
    msg.put("35", "5"); // type
    sendMessage(msg);
  }

  @Override
  protected void afterConnect() {
    if (!CommonUtil.isEmpty(pendingMessages)) {
      for (Map msg : (List<Map>)pendingMessages) {
        listener.handleFixMessage(msg);
      }
      pendingMessages.clear();
    }
  }

  String formatTime(long time) {
    synchronized (timeFormat) {
      return timeFormat.format(new Date(time));
    }
  }

  long parseTime2(String time) {
    if (CommonUtil.isEmpty(time)) return 0;
    try {
      synchronized (timeFormat) {
        return timeFormat.parse(time).getTime();
      }
    }
    catch (Exception ex) {
      CommonUtil.logger.warning("MBConnectionHandler::parseTime() invalid time: " + time);
      return 0;
    }
  }

  synchronized void sendMessage(Map msg) {
    String str = "^35=" + msg.get("35") + "^56=" + TARGET_COMP_ID + "^49=" + senderCompId +
        "^34=" + (sequenceNumber++) + "^52=" + formatTime(service.currentTime());

    for (String key : (Set<String>)msg.keySet()) {
      if (CommonUtil.isEqual(key, "35")) continue;
      str += "^" + key + "=" + CommonUtil.asString(msg.get(key));
    }
    str = "8=FIX.4.4^9=" + str.length() + str + "^";

    str = CommonUtil.replace(str, "^", "\u0001");

    int checkSum = 0;
    for (char c : str.toCharArray()) {
      checkSum += (c == '^') ? '\u0001' : c;
    }

    str += "10=" + String.format("%03d", checkSum % 256);
    // the password (tag 554) is masked in the log
    logMessage("SEND: " + str.replaceAll("\u0001554=[^\u0001]*", "\u0001554=****"));
    send(str);
  }

  @Override
  protected void handleMessage(String msg) {
    try {
      Map resp = parseMessage(msg);
      String type = (String) resp.get("35");
      if (!CommonUtil.isEqual(type, "0")) logMessage("RECEIVE: " + msg);
      listener.handleFixMessage(resp);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  static Map parseMessage(String msg) {
    LinkedHashMap map = new LinkedHashMap();
    if (CommonUtil.isEmpty(msg)) return map;

    List tokens = CommonUtil.split(msg, '\u0001');
    if (tokens == null) return map;

    for (String token : (List<String>)tokens) {
      if (CommonUtil.isEmpty(token)) continue;
      int ind = token.indexOf('=');
      if (ind < 0) continue;

      String field = token.substring(0, ind);
      String val = null;
      if (ind < token.length()-1) val = token.substring(ind+1);
      map.put(field, val);
    }
    return map;
  }

  private List pendingMessages = new ArrayList();
  private int sequenceNumber = 1;
}
