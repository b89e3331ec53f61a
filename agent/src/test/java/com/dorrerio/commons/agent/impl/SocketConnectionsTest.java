/*
 * Tests for SocketConnection, BinarySocketConnection and NIOConnection against a CollectorStub
 * that echoes what it receives on its TCP port. One stub is started before all tests and shared by
 * them. Each test connects, sends text or bytes, reads the echo back through a different read
 * method, and closes. A plain ServerSocket sink stands in for the stub where only the byte count
 * matters. One test also checks the faults every connect reports for bad settings.
 */
package com.dorrerio.commons.agent.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.commons.agent.api.Connection;
import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.stubs.CollectorStub;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SocketConnectionsTest
{
  private static final Logger logger = new QuietLogger();
  private static CollectorStub stub;

  @BeforeAll
  static void startStub() throws Exception
  {
    // The certificate path is relative, so it resolves against the working directory the tests run
    // from.
    stub = new CollectorStub(0, 0, 0, Paths.get("../stubs/certs"));
  }

  @AfterAll
  static void stopStub() throws Exception
  {
    stub.close();
  }

  private static ConnectionInfo stubInfo()
  {
    // The third argument is false here; the wss tests pass true for the same position.
    return new ConnectionInfo("localhost", stub.tcpPort(), false);
  }

  @Test
  void socketConnectionEchoesLinesCharsAndBytesAndTimesOut() throws Exception
  {
    SocketConnection connection = new SocketConnection(logger);
    // A successful connect returns 1.
    assertEquals(1, connection.connect(stubInfo()));
    assertTrue(connection.isConnected());

    // The echoed line comes back without its trailing newline.
    assertEquals("hello", connection.sendRequestAndWaitForResponse("hello\n"));

    // No newline is sent, so the three chars are read with the char-array form, which reports how
    // many it filled.
    connection.sendRequest("abc");
    char[] chars = new char[3];
    assertEquals(3, connection.readResponse(chars));
    assertArrayEquals("abc".toCharArray(), chars);

    connection.sendRequest(new byte[] { 9, 8, 7 }, 3);
    byte[] bytes = new byte[3];
    assertEquals(3, connection.readResponse(bytes));
    assertArrayEquals(new byte[] { 9, 8, 7 }, bytes);

    // readByte returns the byte as an int, so it compares equal to the char 'Q'.
    connection.sendRequest("Q");
    assertEquals('Q', connection.readByte());

    connection.setConnectionTimeOut(200);
    // Nothing was sent, so the read runs into the 200 ms timeout; the message only starts with
    // SOCKET_TIME_OUT because the error name is followed by " : " and more text.
    ConnectionException timeOut = assertThrows(ConnectionException.class, connection::readResponseLine);
    assertTrue(timeOut.getMessage().startsWith("SOCKET_TIME_OUT"), timeOut.getMessage());

    assertTrue(connection.closeConnection());
    assertFalse(connection.isConnected());
    // After closing, both getters report "NA".
    assertEquals("NA", connection.getRemotePort());
    assertEquals("NA", connection.getLocalAddress());
  }

  @Test
  void binarySocketConnectionEchoesALineAndTheBytesAfterIt() throws Exception
  {
    BinarySocketConnection connection = new BinarySocketConnection(logger);
    assertEquals(1, connection.connect(stubInfo()));
    assertEquals("binary line", connection.sendRequestAndWaitForResponse("binary line\n"));

    // Each read below gets up to two seconds, so a read that never completes fails the test
    // instead of hanging it.
    connection.setConnectionTimeOut(2000);
    // One send carries a line and three more bytes; the line read must stop at the newline so that
    // 'X' and then "YZ" are still there for the byte reads.
    connection.sendRequest("head\nXYZ");
    assertEquals("head", connection.readResponseLine());
    assertEquals('X', connection.readByte());
    byte[] bytes = new byte[2];
    assertEquals(2, connection.readResponse(bytes));
    assertArrayEquals("YZ".getBytes(), bytes);
    assertTrue(connection.closeConnection());
  }

  @Test
  void nioConnectionSendsOnlyTheRangeAndReadsItBack() throws Exception
  {
    NIOConnection connection = new NIOConnection(logger);
    assertEquals(1, connection.connect(stubInfo()));

    // Offset 2 and length 5 of "xxRANGEyy" cover "RANGE"; only those five bytes may reach the
    // stub.
    connection.sendRequest("xxRANGEyy".getBytes(StandardCharsets.UTF_8), 2, 5);
    ByteBuffer buffer = ByteBuffer.allocate(64);
    // The ByteBuffer's position ends at 5, so the string is decoded from index 0 up to the
    // position.
    assertEquals(5, connection.readResponse(buffer));
    assertEquals("RANGE", new String(buffer.array(), 0, buffer.position(), StandardCharsets.UTF_8));

    // Sent without a trailing newline and read back as a whole line; the é checks that multi-byte
    // UTF-8 text survives the round trip.
    connection.sendRequest("nio line é");
    assertEquals("nio line é", connection.readResponseLine());
    assertTrue(connection.closeConnection());
  }

  @Test
  void nioConnectionWritesAMessageLargerThanItsBuffersWhole() throws Exception
  {
    // Backlog 1 on the loopback address and a free port; the sink only counts what it receives.
    try (ServerSocket sink = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      // Accepts one peer and drains its stream until end of stream; transferTo returns the number
      // of bytes it moved.
      CompletableFuture<Long> received = CompletableFuture.supplyAsync(() -> {
        try (Socket peer = sink.accept())
        {
          return peer.getInputStream().transferTo(OutputStream.nullOutputStream());
        }
        catch (IOException e)
        {
          // The supplier cannot throw a checked exception, so the IOException is wrapped.
          throw new UncheckedIOException(e);
        }
      });
      NIOConnection connection = new NIOConnection(logger);
      assertEquals(1, connection.connect(new ConnectionInfo("localhost", sink.getLocalPort(), false)));
      // 16 << 20 is 16,777,216 bytes.
      int length = 16 << 20;
      // The array is one byte longer than length, so offset 1 with that length ends exactly at the
      // array's end.
      connection.sendRequest(new byte[length + 1], 1, length);
      // Closing ends the peer's stream, which lets transferTo return its count.
      connection.closeConnection();
      // The future must finish within 30 seconds and must count exactly length bytes, neither more
      // nor fewer.
      assertEquals(length, received.get(30, TimeUnit.SECONDS));
    }
  }

  @Test
  void everyConnectChecksItsSettingsAndTheStringFormsReachTheStub() throws Exception
  {
    // All three constructors take a Logger and yield a Connection, so one loop can run the same
    // checks on each kind.
    List<Function<Logger, Connection>> kinds = List.of(SocketConnection::new, BinarySocketConnection::new, NIOConnection::new);
    for (Function<Logger, Connection> kind : kinds)
    {
      Connection connection = kind.apply(logger);
      // A null ConnectionInfo must be refused with a ConnectionException, not a
      // NullPointerException.
      assertFault(connection, null, "Connection Info is not initialized.");
      assertFault(connection, new ConnectionInfo("", stub.tcpPort(), false), "Host Name is not initialized.");
      // Port 0 and port 70000 are both refused with the same message.
      assertFault(connection, new ConnectionInfo("localhost", 0, false), "Port should be in the range of 0-65535");
      assertFault(connection, new ConnectionInfo("localhost", 70000, false), "Port should be in the range of 0-65535");

      // The string form takes the port as a String.
      assertEquals(1, connection.connect("localhost", String.valueOf(stub.tcpPort()), false));
      assertTrue(connection.isConnected());
      connection.closeConnection();
    }
    // WebSocketConnection is only checked here for the null case.
    assertFault(new WebSocketConnection(logger), null, "Connection Info is not initialized.");
  }

  private static void assertFault(Connection connection, ConnectionInfo info, String fault)
  {
    // The message is passed to assertTrue, so a failing check shows what connect actually
    // reported.
    ConnectionException e = assertThrows(ConnectionException.class, () -> connection.connect(info));
    assertTrue(e.getMessage().contains(fault), e.getMessage());
  }

  @Test
  void theUriFormOfConnectReachesTheStub() throws Exception
  {
    SocketConnection connection = new SocketConnection(logger);
    // The URI names a ws path, yet the echo proves the connection reached the stub's TCP port
    // given as host and port strings.
    assertEquals(1, connection.connect("localhost", String.valueOf(stub.tcpPort()), false, URI.create("ws://localhost/collector")));
    assertEquals("over the uri form", connection.sendRequestAndWaitForResponse("over the uri form\n"));
    connection.closeConnection();
  }
}
