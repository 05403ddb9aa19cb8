/*
 * Runs a text session over a socket, reader and writer that a subclass sets up in connect().
 * start() spawns a daemon thread that runs the two connect hooks, then passes each non-empty line
 * to handleMessage. The volatile closed flag is shared between that thread and callers of close()
 * and disconnect(): setting it ends the loop, and a hang-up is reported through
 * AppServices.fireDisconnected only when the flag was still false. send may be called from any
 * thread.
 */
package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.platform.service.srvc.TradingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A line-based socket session with a broker's server. The subclass opens the socket and logs in
 * with connect(); start() then reads the server's messages, one a line, on a thread of its own and
 * hands each to handleMessage until the session is closed or the server hangs up.
 */
public abstract class BrokerConnection
{
  protected TradingService service;
  protected Socket socket;
  protected BufferedReader reader;
  protected PrintWriter writer;
  protected volatile boolean closed = false;

  public BrokerConnection(TradingService service)
  {
    this.service = service;
  }

  /** Opens the socket and logs in; throws when the server refuses. */
  public abstract void connect() throws MWException;

  /** One message of the server, without its line end. */
  protected abstract void handleMessage(String msg);

  /** Called on the reading thread before the first message is read. */
  protected void afterConnect() {}
  protected void onConnected() {}

  /** Called before the socket is closed, while messages can still be sent. */
  protected void beforeDisconnect() {}

  /** Starts the thread that reads the server's messages. */
  public void start()
  {
    // Cleared so that a session closed earlier can be started again after a new connect().
    closed = false;
    Thread t = new Thread(this::readLoop, getClass().getSimpleName() + " Reader");
    // A daemon, so this thread does not keep the process alive at exit.
    t.setDaemon(true);
    t.start();
  }

  private void readLoop()
  {
    afterConnect();
    onConnected();
    try
    {
      while (!closed)
      {
        String line;
        // A read timeout only goes back to the loop test, so a close() made in the meantime is
        // noticed.
        try { line = reader.readLine(); }
        catch (SocketTimeoutException e) { continue; }
        // A null line means the server ended the stream.
        if (line == null) break;
        if (!line.isEmpty()) handleMessage(line);
      }
    }
    catch (IOException e)
    {
      // close() makes the blocked read fail, so errors after a deliberate close are not logged.
      if (!closed) CommonUtil.logger.warning(getClass().getSimpleName() + "::readLoop() " + e.getMessage());
    }
    // The server hung up while the session was open.
    if (!closed)
    {
      close();
      AppServices.fireDisconnected(service, null);
    }
  }

  /** Sends one message as a line. */
  public synchronized void send(String msg)
  {
    // Until connect() sets the writer, messages are dropped; the method is synchronized so whole
    // lines from different threads never interleave.
    if (writer == null) return;
    writer.print(msg);
    writer.print("\r\n");
    writer.flush();
  }

  /** True while the socket is open and the session not closed. */
  public boolean isOpen() { return socket != null && !closed; }

  /** Ends the session: the subclass says goodbye, then the socket is closed. */
  public void disconnect()
  {
    if (socket == null || socket.isClosed()) return;
    // A failing goodbye is only printed, and the socket is closed anyway.
    try { beforeDisconnect(); } catch (Exception e) { e.printStackTrace(); }
    close();
  }

  /** Closes the socket and stops the reading thread. */
  public void close()
  {
    // The flag is set before the socket closes so that the reader thread treats the resulting read
    // error as a deliberate stop.
    closed = true;
    try { if (socket != null) socket.close(); } catch (IOException e) { e.printStackTrace(); }
  }
}
