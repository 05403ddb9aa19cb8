/*
 * Speaks SMTP directly over a socket. The public send checks the settings and turns every
 * IOException into a logged false; the private send drives one dialog with the server, from
 * greeting to QUIT, through Session, which writes each command and checks its numbered reply.
 * STARTTLS is upgraded in place on the same connection, after which a fresh Session reads and
 * writes the encrypted streams.
 */
package mail;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends the program's notices (order fills and rejections) by e-mail over the SMTP server of the
 * settings: its host and port, SSL from the start or STARTTLS, and a login when a user name is
 * set. The sender is the "from" address of the settings, else the user name.
 */
public class EmailSender
{
  /**
   * Read timeout in milliseconds for every reply (30 seconds); a silent server makes the read
   * throw, and send reports that as a failure.
   */
  private static final int TIMEOUT = 30_000;

  /**
   * Sends the message to the recipients (separated by commas or semicolons). Returns false, after
   * logging why, when e-mail is not set up or the server refuses it.
   */
  public static boolean send(String to, String subject, String body)
  {
    String host = AppConfig.getSmtpServer();
    // Only the SMTP method is sent here; any other method, a blank host or no recipient ends
    // before any connection is made.
    if (AppConfig.getEmailMethod() != Enums.EmailMethod.SMTP || CommonUtil.isBlank(host) || CommonUtil.isBlank(to)) {
      CommonUtil.logger.warning("EmailSender::send() e-mail is not set up, not sent: " + subject);
      return false;
    }
    String user = AppConfig.getSmtpUsername();
    // A blank from address falls back to the user name.
    String from = CommonUtil.isBlank(AppConfig.getSmtpFrom()) ? user : AppConfig.getSmtpFrom();
    try {
      // Only IOException is caught; the protocol failures raised by Session arrive as IOException
      // too, carrying the server's reply line.
      send(host, AppConfig.getEmailPort(), AppConfig.getEmailProtocol(), user, AppConfig.getEmailPassword(), from, to, subject, body);
      return true;
    }
    catch (IOException e) {
      CommonUtil.logger.warning("EmailSender::send() failed to send \"" + subject + "\" to " + to + ": " + e.getMessage());
      return false;
    }
  }

  private static void send(String host, int port, Enums.EmailProtocol protocol, String user, String password, String from, String to,
      String subject, String body) throws IOException
  {
    SSLSocketFactory ssl = (SSLSocketFactory)SSLSocketFactory.getDefault();
    // With SSL the connection is encrypted from the first byte; with TLS or any other protocol it
    // starts plain.
    Socket socket = protocol == Enums.EmailProtocol.SSL ? verified((SSLSocket)ssl.createSocket(host, port)) : new Socket(host, port);
    try {
      socket.setSoTimeout(TIMEOUT);
      Session s = new Session(socket);
      // The server speaks first with its 220 greeting, so that greeting is read before any command
      // is sent.
      s.expect(220);
      s.command("EHLO localhost", 250);
      if (protocol == Enums.EmailProtocol.TLS) {
        s.command("STARTTLS", 220);
        // Wraps the existing plain socket; the true flag makes closing the SSL socket close the
        // plain one as well.
        SSLSocket tls = verified((SSLSocket)ssl.createSocket(socket, host, port, true));
        tls.startHandshake();
        socket = tls;
        // The old Session's reader may still hold buffered plain bytes, so it is replaced. After
        // STARTTLS both sides drop the earlier EHLO state, so EHLO is sent again.
        s = new Session(tls);
        s.command("EHLO localhost", 250);
      }
      if (!CommonUtil.isBlank(user)) {
        // AUTH LOGIN sends the user name and the password base64-encoded, each on a line of its
        // own; each 334 asks for the next, and 235 confirms the login.
        s.command("AUTH LOGIN", 334);
        s.command(base64(user), 334);
        s.command(base64(password == null ? "" : password), 235);
      }
      s.command("MAIL FROM:<" + from + ">", 250);
      // Each recipient separated by a comma or semicolon gets its own RCPT TO, and empty entries
      // such as the gap in "a@x;;b@y" are skipped. The To header keeps the raw text.
      for (String r : to.split("[,;]")) {
        if (!r.isBlank()) s.command("RCPT TO:<" + r.trim() + ">", 250);
      }
      s.command("DATA", 354);
      // The subject goes out as a UTF-8 base64 encoded-word so non-ASCII text survives in the
      // header. The body is MIME base64, whose lines of at most 76 characters never begin with a
      // dot, so no dot-stuffing is needed. The closing "\r\n." plus the "\r\n" that command adds
      // ends the data.
      StringBuilder msg = new StringBuilder()
          .append("From: ").append(from).append("\r\n")
          .append("To: ").append(to).append("\r\n")
          .append("Subject: =?UTF-8?B?").append(base64(subject == null ? "" : subject)).append("?=\r\n")
          .append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n")
          .append("MIME-Version: 1.0\r\n")
          .append("Content-Type: text/plain; charset=UTF-8\r\n")
          .append("Content-Transfer-Encoding: base64\r\n\r\n")
          .append(Base64.getMimeEncoder().encodeToString((body == null ? "" : body).getBytes(StandardCharsets.UTF_8)))
          .append("\r\n.");
      // A 250 here means the server accepted the message; a refusal throws, and the QUIT below is
      // then never sent.
      s.command(msg.toString(), 250);
      s.command("QUIT", 221);
    }
    finally {
      // Runs on failure too, so no connection is left open when a command throws; after STARTTLS
      // this closes the SSL socket and with it the plain one.
      socket.close();
    }
  }

  /**
   * Turns on host-name checking, so the handshake fails unless the server's certificate names the
   * host; an SSLSocket does not check this by default.
   */
  private static SSLSocket verified(SSLSocket s)
  {
    SSLParameters p = s.getSSLParameters();
    p.setEndpointIdentificationAlgorithm("HTTPS");
    s.setSSLParameters(p);
    return s;
  }

  private static String base64(String s)
  {
    // Encodes the UTF-8 bytes without line breaks, for the one-line AUTH values and header values.
    return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  /** The lines exchanged with the server: commands out, numbered replies in. */
  private static class Session
  {
    private final BufferedReader in;
    private final OutputStream out;

    Session(Socket socket) throws IOException
    {
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      out = socket.getOutputStream();
    }

    void command(String line, int code) throws IOException
    {
      // SMTP lines end in CRLF; the bytes are flushed so the server has the whole command before
      // the reply is awaited.
      out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
      expect(code);
    }

    /** Reads a reply, of one line or several ("250-" lines up to a "250 " line), and checks its code. */
    void expect(int code) throws IOException
    {
      String line;
      // Keeps reading while the fourth character is '-', as in "250-SIZE", which means more lines
      // follow; only the last line's code is checked, and lines of three characters or fewer end
      // the reply.
      do {
        line = in.readLine();
        // readLine returns null at the end of the stream; turning that into an IOException makes
        // the caller see a failed send.
        if (line == null) throw new IOException("connection closed by the server");
      } while (line.length() > 3 && line.charAt(3) == '-');
      // A recipient the server forwards is answered 251, which does as well as 250.
      if (!line.startsWith(String.valueOf(code)) && !(code == 250 && line.startsWith("251"))) throw new IOException("server replied: " + line);
    }
  }
}
