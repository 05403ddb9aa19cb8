/*
 * Sends the "9|" keep-alive over a SocketConnection every 5000 ms while it stays open; a closed
 * connection or a failed send ends the chain.
 */
package app.connect;

import com.melsanex.common.AsyncRunner;

/**
 * Send the keep alive messages
 */
class KeepAliveTask implements Runnable {
    final SocketConnection connection;

    KeepAliveTask(SocketConnection connection) {
      this.connection = connection;
    }

    @Override
    public void run() {
      if (connection.isOpen()) {
        try {
          connection.send("9|");
          AsyncRunner.schedule(this, 5000); // schedule the next keep-alive
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
