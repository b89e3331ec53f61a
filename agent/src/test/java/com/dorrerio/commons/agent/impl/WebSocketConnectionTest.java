/*
 * Tests for WebSocketConnection against the ws and wss ports of a CollectorStub shared by all
 * tests. They cover text and binary echo, reads into char and byte arrays, and receiving a file
 * announced by an "FTPFile" line and confirmed with KEEP_ALIVE lines. Other tests read data that
 * arrived before the socket dropped, reconnect, and let echoed frames pile up before reading them.
 * The rest check the read timeout, a refused connect and three TLS set-ups; one of those changes a
 * JVM-wide system property and restores it afterwards.
 */
package com.dorrerio.commons.agent.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.stubs.CollectorStub;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

// Install-certificate mode goes last: the JVM's default SSL context, which it connects through,
// reads the trust store once, and no other test may find the stub's certificate trusted there.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebSocketConnectionTest
{
  private static final Logger logger = new QuietLogger();
  /**
   * An absolute, normalized path, because the mutual TLS test passes files under it to
   * ConnectionInfo as plain strings.
   */
  private static final Path certs = Paths.get("../stubs/certs").toAbsolutePath().normalize();
  private static CollectorStub stub;

  /**
   * JUnit gives each test a fresh directory and deletes it afterwards, so received files never
   * carry over between tests.
   */
  @TempDir
  Path dir;

  @BeforeAll
  static void startStub() throws Exception
  {
    stub = new CollectorStub(0, 0, 0, certs);
  }

  @AfterAll
  static void stopStub() throws Exception
  {
    stub.close();
  }

  /**
   * Fails the test unless connect returns 1 and the connection reports itself connected.
   */
  private static WebSocketConnection connect(ConnectionInfo info) throws Exception
  {
    WebSocketConnection connection = new WebSocketConnection(logger);
    assertEquals(1, connection.connect(info));
    assertTrue(connection.isConnected());
    return connection;
  }

  /**
   * Used by the wss tests: one echoed line proves the TLS session works, then the connection is
   * closed.
   */
  private static void assertEchoes(WebSocketConnection connection) throws Exception
  {
    assertEquals("over tls", connection.sendRequestAndWaitForResponse("over tls\n"));
    connection.closeConnection();
  }

  @Test
  void wsEchoesTextBinaryCharsAndReceivesAFile() throws Exception
  {
    WebSocketConnection connection = connect(new ConnectionInfo("localhost", stub.wsPort(), false));

    assertEquals("text line", connection.sendRequestAndWaitForResponse("text line\n"));

    // (byte) 255 is -1 in Java; the byte array is larger than the frame, and the read returns only
    // the 5 bytes held.
    connection.sendRequest(new byte[] { 0, 1, 2, 3, (byte) 255 }, 5);
    byte[] bytes = new byte[16];
    assertEquals(5, connection.readResponse(bytes));
    assertArrayEquals(new byte[] { 0, 1, 2, 3, (byte) 255 }, Arrays.copyOf(bytes, 5));

    // Sent without a newline, so the chars are read with the char-array form, which returns 5 of
    // the 16 asked for.
    connection.sendRequest("chars");
    char[] chars = new char[16];
    assertEquals(5, connection.readResponse(chars));
    assertEquals("chars", new String(chars, 0, 5));

    Path file = dir.resolve("received.bin");
    byte[] content = "0123456789".getBytes();
    // The target file and its expected length, 10 bytes, are set before the FTPFile line is sent;
    // until the transfer completes, getFTPStatus stays false.
    connection.setFileProperties(file.toFile(), content.length);
    assertFalse(connection.getFTPStatus());
    // The FTPFile command line itself comes back as the echo.
    assertEquals("FTPFile received.bin 10", connection.sendRequestAndWaitForResponse("FTPFile received.bin 10\n"));
    // The 10 bytes go in two binary parts of 6 and 4 bytes.
    connection.sendRequest(content, 0, 6);
    connection.sendRequest(content, 6, 4);
    // Two KEEP_ALIVE lines are read, one for each part sent.
    assertEquals("KEEP_ALIVE to persist ftp readline", connection.readResponseLine());
    assertEquals("KEEP_ALIVE to persist ftp readline", connection.readResponseLine());
    // After 10 of 10 bytes the status turns true and the file holds exactly the content.
    assertTrue(connection.getFTPStatus());
    assertArrayEquals(content, Files.readAllBytes(file));

    connection.setConnectionTimeOut(300);
    ConnectionException timeOut = assertThrows(ConnectionException.class, connection::readResponseLine);
    // Here the message is exactly the error name, with no " : " suffix, unlike SocketConnection's
    // timeout.
    assertEquals("SOCKET_TIME_OUT", timeOut.getMessage());
    connection.closeConnection();
    assertFalse(connection.isConnected());
  }

  @Test
  void dataReceivedBeforeADropIsReadAndReconnectingSendsAgain() throws Exception
  {
    WebSocketConnection connection = connect(new ConnectionInfo("localhost", stub.wsPort(), false));
    connection.sendRequest(new byte[] { 4, 5, 6 }, 3);
    // byteBuffer and ws are read directly, which works because the test shares the class's
    // package; the loop waits up to 5 seconds (500 × 10 ms) for the echo to land.
    for (int i = 0; i < 500 && connection.byteBuffer.isEmpty(); i++)
      Thread.sleep(10);
    // The socket is dropped underneath the connection, and the next loop waits until its state is
    // CLOSED.
    connection.ws.disconnect();
    for (int i = 0; i < 500 && connection.ws.getState() != WebSocketState.CLOSED; i++)
      Thread.sleep(10);

    byte[] bytes = new byte[8];
    // Bytes buffered before the drop can still be read after it.
    assertEquals(3, connection.readResponse(bytes));
    assertArrayEquals(new byte[] { 4, 5, 6 }, Arrays.copyOf(bytes, 3));

    // reConnnect is called by its name as it stands; afterwards a new line must echo.
    connection.reConnnect();
    assertEquals("again", connection.sendRequestAndWaitForResponse("again\n"));
    connection.closeConnection();
  }

  @Test
  void binaryDataBeyondTheBufferWaitsForTheReader() throws Exception
  {
    WebSocketConnection connection = connect(new ConnectionInfo("localhost", stub.wsPort(), false));
    // Three frames of 600,000 bytes, 1,800,000 in all; seed 1 makes the random content the same on
    // every run.
    int frame = 600_000;
    byte[] sent = new byte[3 * frame];
    new Random(1).nextBytes(sent);
    for (int offset = 0; offset < sent.length; offset += frame)
      connection.sendRequest(sent, offset, frame);
    // The pause lets the echoed frames arrive before any read frees room.
    Thread.sleep(500);

    byte[] received = new byte[sent.length];
    // A read may return fewer bytes than asked, so counts are added until all 1,800,000 bytes are
    // in.
    for (int total = 0; total < received.length;)
      total += connection.readResponse(received, total, received.length - total);
    assertArrayEquals(sent, received);
    connection.closeConnection();
  }

  @Test
  void aTransferCutByClosingLeavesTheNextTransferItsOwnFile() throws Exception
  {
    WebSocketConnection connection = connect(new ConnectionInfo("localhost", stub.wsPort(), false));
    Path first = dir.resolve("first.bin");
    // The first file expects 10 bytes, but only 5 are sent before the connection closes.
    connection.setFileProperties(first.toFile(), 10);
    connection.sendRequestAndWaitForResponse("FTPFile first.bin 10\n");
    connection.sendRequest("01234".getBytes(), 5);
    assertEquals("KEEP_ALIVE to persist ftp readline", connection.readResponseLine());
    connection.closeConnection();

    // The same object connects again and starts a second transfer.
    assertEquals(1, connection.connect(new ConnectionInfo("localhost", stub.wsPort(), false)));
    Path second = dir.resolve("second.bin");
    connection.setFileProperties(second.toFile(), 4);
    connection.sendRequestAndWaitForResponse("FTPFile second.bin 4\n");
    connection.sendRequest("abcd".getBytes(), 4);
    assertEquals("KEEP_ALIVE to persist ftp readline", connection.readResponseLine());
    // The second file holds only its own four bytes, and the first keeps the five it got, so the
    // cut transfer leaks into neither.
    assertArrayEquals("abcd".getBytes(), Files.readAllBytes(second));
    assertArrayEquals("01234".getBytes(), Files.readAllBytes(first));
    connection.closeConnection();
  }

  @Test
  void connectingWhereNothingListensGivesMinusTwo() throws Exception
  {
    // Binding port 0 picks a free port; closing the socket right away leaves nothing listening
    // there.
    int port;
    try (ServerSocket free = new ServerSocket(0))
    {
      port = free.getLocalPort();
    }
    // A refused connect returns -2 instead of throwing.
    assertEquals(-2, new WebSocketConnection(logger).connect(new ConnectionInfo("localhost", port, false)));
  }

  @Test
  void wssWithUntrustedCertificateModeEchoes() throws Exception
  {
    // The fourth argument is 1; the stub's certificate is not trusted by the JVM here, yet the
    // echo must succeed.
    assertEchoes(connect(new ConnectionInfo("localhost", stub.wssPort(), true, 1)));
  }

  @Test
  @Order(Integer.MAX_VALUE)
  void wssWithInstallCertificateModeAddsTheStubCertificateToTheTrustStore() throws Exception
  {
    // A copy of the JDK's cacerts in the temp directory, so the real trust store is never written.
    Path trustStore = dir.resolve("cacerts");
    Files.copy(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"), trustStore);
    String previous = System.getProperty("javax.net.ssl.trustStore");
    // The JVM's default SSL context reads this property, pointing it at the copy.
    System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
    try
    {
      assertEchoes(connect(new ConnectionInfo("localhost", stub.wssPort(), true, 2)));

      KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
      try (InputStream in = Files.newInputStream(trustStore))
      {
        // changeit is the JDK's default cacerts password.
        store.load(in, "changeit".toCharArray());
      }
      // With mode 2, the stub's certificate must now sit in the copied store under the alias
      // localhost-1.
      assertNotNull(store.getCertificate("localhost-1"));
    }
    finally
    {
      // Restores the earlier value, or clears it when there was none, so later tests in the JVM
      // see the original setting.
      if (previous == null)
        System.clearProperty("javax.net.ssl.trustStore");
      else
        System.setProperty("javax.net.ssl.trustStore", previous);
    }
  }

  @Test
  void wssWithMutualTlsEchoes() throws Exception
  {
    // A CA file, a client certificate and its key, all in PEM, from the certs directory.
    assertEchoes(connect(new ConnectionInfo("localhost", stub.wssPort(), true, 1, true, false, certs.resolve("ca.pem").toString(),
        certs.resolve("client.pem").toString(), certs.resolve("client.key").toString(), false, false, false, "", -1, "", "", "")));
  }
}
