/*
 * Runs NDMessageProtocol against the TCP echo of a CollectorStub on loopback: each test writes a
 * message, reads the echoed header line, and lets readMessage read the rest. One stub serves the
 * whole class, while each test gets its own connection, opened before it and closed after it.
 */
package com.dorrerio.commons.messages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.commons.agent.impl.ConnectionInfo;
import com.dorrerio.commons.agent.impl.SocketConnection;
import com.dorrerio.commons.stubs.CollectorStub;

import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NDMessageProtocolTest
{
  private static final MessageLogger logger = new QuietMessageLogger();
  private static CollectorStub stub;
  private final NDMessageProtocol protocol = new NDMessageProtocol(logger);
  private SocketConnection connection;

  @BeforeAll
  static void startStub() throws Exception
  {
    // Port 0 for all three listeners picks free ports; the certificate folder is needed even
    // though only TCP is used, because the stub always starts its wss listener.
    stub = new CollectorStub(0, 0, 0, Paths.get("../stubs/certs"));
  }

  @AfterAll
  static void stopStub() throws Exception
  {
    stub.close();
  }

  @BeforeEach
  void connect() throws Exception
  {
    connection = new SocketConnection(logger);
    connection.connect(new ConnectionInfo("localhost", stub.tcpPort(), false));
    connection.setConnectionTimeOut(5000);
  }

  @AfterEach
  void close()
  {
    connection.closeConnection();
  }

  /**
   * Fails at once if the first line back is not a protocol header line, and otherwise hands that
   * line to readMessage to read the body from the same connection.
   */
  private NDMessage readBack() throws Exception
  {
    String line = connection.readResponseLine();
    assertTrue(protocol.isNewProtocolMessage(line), line);
    return protocol.readMessage(line, connection);
  }

  private static NDMessage message(String version, String contentType, NDMessageBody body)
  {
    NDMessage message = new NDMessage();
    message.getNdMessageHeader().setVersion(version).setContentType(contentType).setSrcComp("agent").setDestComp("collector")
        .setMsgName("Status").setMsgType((byte) 0);
    message.setNdMessageBody(body);
    return message;
  }

  /**
   * Sequence number, message type and the other fields are not compared here.
   */
  private static void assertSameHeader(NDMessageHeader sent, NDMessageHeader read)
  {
    assertEquals(sent.getVersion(), read.getVersion());
    assertEquals(sent.getTxnId(), read.getTxnId());
    assertEquals(sent.getTimeStamp(), read.getTimeStamp());
    assertEquals(sent.getSrcComp(), read.getSrcComp());
    assertEquals(sent.getDestComp(), read.getDestComp());
    assertEquals(sent.getMsgName(), read.getMsgName());
    assertEquals(sent.getContentType(), read.getContentType());
    assertEquals(sent.getContentLength(), read.getContentLength());
  }

  @Test
  void aVersion1TextBodyComesBack() throws Exception
  {
    NDMessageTextBody body = new NDMessageTextBody();
    // The body holds characters such as ';', '%', '&' and '=' to check that a text body passes
    // through unchanged.
    body.setTextBody("disk 90% full; retry=yes & soon");
    NDMessage sent = message("1.0", "text", body);
    protocol.writeMessage(sent, connection);

    NDMessage read = readBack();
    assertSameHeader(sent.getNdMessageHeader(), read.getNdMessageHeader());
    assertEquals("disk 90% full; retry=yes & soon", ((NDMessageTextBody) read.getNdMessageBody()).getTextBody());
    // message() never sets a length, yet assertSameHeader matched the sent header's length to this
    // positive one, so writeMessage sets the length on the header it sends.
    assertTrue(read.getNdMessageHeader().getContentLength() > 0);
  }

  @Test
  void aVersion2JsonBodyComesBack() throws Exception
  {
    NDMessageJsonBody body = new NDMessageJsonBody();
    body.setJsonBody("{\"cpu\": 42, \"host\": \"a b\"}");
    NDMessage sent = message("2.0", "json", body);
    protocol.writeMessage(sent, connection);

    NDMessage read = readBack();
    assertSameHeader(sent.getNdMessageHeader(), read.getNdMessageHeader());
    // The key and value both hold spaces, and the JSON must come back character for character.
    assertEquals("{\"cpu\": 42, \"host\": \"a b\"}", ((NDMessageJsonBody) read.getNdMessageBody()).getjsonBody());
  }

  @Test
  void aBinaryBodyLineIsReadAsBinaryBody() throws Exception
  {
    NDMessageBinaryBody body = new NDMessageBinaryBody();
    // The bytes include 0, a newline (10) and a carriage return (13), which would break the line
    // if sent raw; Base64 keeps them on one line.
    body.setBinaryBody(new byte[] { 0, 10, 13, (byte) 200, 59 });
    String line = body.enCode();
    NDMessageHeader header = new NDMessageHeader(logger).setContentType("binary").setContentLength(line.length());
    // Builds the wire form by hand: the header line, then "Body:" plus the Base64 text, then a
    // blank line; NDMessageBinaryBody.deCode cuts that prefix off only for version "1.0", so the
    // test relies on the header encoding as 1.0 when no version is set.
    connection.sendRequest(header.encode() + "\nBody:" + line + "\n\n");

    NDMessage read = readBack();
    assertEquals("binary", read.getNdMessageHeader().getContentType());
    assertArrayEquals(new byte[] { 0, 10, 13, (byte) 200, 59 }, ((NDMessageBinaryBody) read.getNdMessageBody()).getBinaryBody());
  }

  @Test
  void anAckSwapsSourceAndDestinationAndCarriesNoBody() throws Exception
  {
    NDMessageTextBody body = new NDMessageTextBody();
    body.setTextBody("needs an ack");
    protocol.writeMessage(message("1.0", "text", body), connection);
    NDMessage received = readBack();
    // The stub echoes the ack back, so the next read returns the ack itself.
    received.sendAckMsg(connection);

    NDMessage read = readBack();
    NDMessageHeader ack = read.getNdMessageHeader();
    assertEquals(1, ack.getAck());
    // The ack is sent with message type 1 and the ack flag 1, whatever the first message's type
    // was.
    assertEquals(1, ack.getMsgType());
    assertEquals("collector", ack.getSrcComp());
    assertEquals("agent", ack.getDestComp());
    assertEquals(0, ack.getContentLength());
    // A length of 0 and a null body mean the ack is a header line with nothing after it.
    assertNull(read.getNdMessageBody());
    // The received header still has ack 0, so sendAckMsg does not change the message it answers.
    assertEquals(0, received.getNdMessageHeader().getAck());
  }

  @Test
  void onlyProtocolHeaderLinesAreNewProtocolMessages()
  {
    assertFalse(protocol.isNewProtocolMessage(null));
    assertFalse(protocol.isNewProtocolMessage("HTTP/1.1 200 OK"));
    // A line starting with the protocol's header marker is accepted.
    assertTrue(protocol.isNewProtocolMessage("NetDiagnosticMessage 1.0;Version:1.0;"));
  }
}
