/*
 * Example: writes one message with a text body to a collector over a SocketConnection, reads the
 * reply and prints its header fields and the body it decoded. Against the stand-in collector in
 * stubs/ the reply is the message itself.
 * Usage: MessageExample host port
 */
package com.dorrerio.commons.example;

import com.dorrerio.commons.agent.impl.ConnectionInfo;
import com.dorrerio.commons.agent.impl.SocketConnection;
import com.dorrerio.commons.messages.MessageLogger;
import com.dorrerio.commons.messages.NDMessage;
import com.dorrerio.commons.messages.NDMessageHeader;
import com.dorrerio.commons.messages.NDMessageProtocol;
import com.dorrerio.commons.messages.NDMessageTextBody;

public class MessageExample
{
  public static void main(String[] args) throws Exception
  {
    MessageLogger logger = new PrintingLogger();
    // The connection gets the same logger as the protocol below, so output from both layers lands
    // in one stream.
    SocketConnection connection = new SocketConnection(logger);
    // args[0] is the host and args[1] the port; a missing or non-numeric port throws here, before
    // anything is sent.
    connection.connect(new ConnectionInfo(args[0], Integer.parseInt(args[1]), false));

    NDMessage message = new NDMessage();
    // Each header setter returns the header, so the fields chain in one statement; version and
    // content type are left to the header's own values.
    message.getNdMessageHeader().setSrcComp("example").setDestComp("collector").setMsgName("Hello").setMsgType((byte) 0);
    NDMessageTextBody body = new NDMessageTextBody();
    body.setTextBody("Hello, collector! 1 + 1 = 2");
    message.setNdMessageBody(body);

    NDMessageProtocol protocol = new NDMessageProtocol(logger);
    // Writes the header and the text body onto the connection; nothing is read until the next
    // step.
    protocol.writeMessage(message, connection);

    // Only the first line is read here; readMessage is given it and reads the rest of the message
    // from the same connection.
    String line = connection.readResponseLine();
    // A null line or a plain HTTP status line is rejected, as NDMessageProtocolTest shows, and is
    // printed as it came.
    if (protocol.isNewProtocolMessage(line))
    {
      NDMessage reply = protocol.readMessage(line, connection);
      NDMessageHeader header = reply.getNdMessageHeader();
      System.out.println("Reply header: Version=" + header.getVersion() + ", SrcComp=" + header.getSrcComp() + ", DestComp="
          + header.getDestComp() + ", MsgName=" + header.getMsgName() + ", ContentType=" + header.getContentType()
          + ", ContentLength=" + header.getContentLength());
      // The cast holds when the reply is this message echoed back; a reply with another body type
      // would throw ClassCastException.
      System.out.println("Reply body: " + ((NDMessageTextBody) reply.getNdMessageBody()).getTextBody());
    }
    else
    {
      System.out.println("Reply is not a protocol message: " + line);
    }
    // Reached only when nothing above threw, since main passes every exception on.
    connection.closeConnection();
  }

  /**
   * Writes each call as one line, LEVEL|class|method|msg, to standard output; logAlways prints at
   * INFO, and the Throwable forms append the Throwable's toString, not its stack trace.
   */
  private static class PrintingLogger implements MessageLogger
  {
    private static void print(String level, String className, String method, String msg)
    {
      System.out.println(level + "|" + className + "|" + method + "|" + msg);
    }

    public void info(String className, String method, String msg) { print("INFO", className, method, msg); }
    public void debug(String className, String method, String msg) { print("DEBUG", className, method, msg); }
    public void trace(String className, String method, String msg) { print("TRACE", className, method, msg); }
    public void logAlways(String className, String method, String msg) { print("INFO", className, method, msg); }
    public void error(String className, String method, String msg) { print("ERROR", className, method, msg); }
    public void error(String className, String method, String msg, Throwable t) { print("ERROR", className, method, msg + " " + t); }
    public void logMessageError(String className, String method, String msg) { print("ERROR", className, method, msg); }
    public void logMessageError(String className, String method, String msg, Throwable t) { print("ERROR", className, method, msg + " " + t); }
    public void logMessageDebug(String className, String method, String msg) { print("DEBUG", className, method, msg); }
    public void logMessageTrace(String className, String method, String msg) { print("TRACE", className, method, msg); }
  }
}
