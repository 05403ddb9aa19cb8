/*
 * Logs in to the broker on port 5020 over a pipe-and-semicolon text protocol, then passes each
 * received line to the MbAllOsService listener. connect sends the login, reads one reply line,
 * fails on no reply or a "D" reply, then starts the keep-alive chain. onConnected asks the
 * listener to subscribeAll, and "9|" keep-alive lines are dropped before parsing.
 */
package app.connect;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.MWException;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.service.BrokerConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

/**
 * Socket connection to the broker's server.  The messages received are passed to a
 * Listener object.
 */
public class SocketConnection extends BrokerConnection {
  private MbAllOsService listener;
  private String user, password, host;

  /**
   * Connection constructor.
   *
   * @param listener The listener object that gets called with messages from the remote broker.
   */
  SocketConnection(MbAllOsService listener, String user, String password, String host) {
    super(listener);
    this.service = listener;
    this.listener = listener;
    this.user = user;
    this.password = password;
    this.host = host;
  }

  /**
   * Attempt to connect to the remote broker.
   *
   * @throws MWException if unable to connect for any reason.
   */
  @Override
  public synchronized void connect() throws MWException {
    try {
      String password = CommonUtil.decrypt(this.password);
      socket = new Socket(InetAddress.getByName(host), 5020);
      // The 20000 ms read timeout keeps the blocking readLine for the login reply from waiting
      // forever.
      socket.setSoTimeout(20000);
      reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
      // The login is header "L" followed by fields 100 and 133, separated by ';'.
      send("L|100=" + user + ";133=" + password);
      String line = reader.readLine();
      Response response = line == null ? null : parseResponse(line);
      if (response == null) {
        disconnect();
        throw new MWException(ErrorCode.E_CONNECTION_FAILED, "Invalid login response");
      }
      // A "D" reply is a refusal; its field 103 becomes the exception message, or null if absent.
      if (CommonUtil.isEqual(response.type, "D")) {
        disconnect();
        throw new MWException(ErrorCode.E_CONNECTION_FAILED, response.getField("103"));
      }
      // The first keep-alive fires 5000 ms after a successful login; KeepAliveTask reschedules
      // itself from then on.
      AsyncRunner.schedule(new KeepAliveTask(this), 5000); // send the keep alive message
    }
    catch (IOException e) {
      throw new MWException(ErrorCode.E_CONNECTION_FAILED, e.getMessage());
    }
  }

  @Override
  protected void handleMessage(String msg) {
    if (!msg.startsWith("9|")) { // not a keep alive message
      Response rsp = parseResponse(msg);
      listener.handleServerMessage(rsp);
    }
  }

  @Override
  protected void onConnected() {
    listener.subscribeAll();
  }

  Response parseResponse(String msg) {
    int ind = msg.indexOf('|');
    // A line with no '|', or one starting with '|', gives null, which connect treats as a failed
    // login.
    if (ind <= 0) return null;
    String header = msg.substring(0, ind);
    List tokens = CommonUtil.split(msg.substring(ind + 1), ';');
    HashMap fields = new HashMap(10);
    for (String token : (List<String>)tokens) {
      ind = token.indexOf('=');
      if (ind < 0) continue;
      // Tokens without '=' are skipped, a trailing '=' stores an empty string and a repeated key
      // keeps its last value, e.g. "D|103=bad;7=" gives type "D" and fields {103=bad, 7=""}.
      fields.put(token.substring(0, ind), ind == token.length() - 1 ? "" : token.substring(ind + 1));
    }

    return new Response(header, fields);
  }


}
