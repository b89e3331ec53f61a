/*
 * STAND-IN: not the collector server that agents connect to, but a small peer that lets the
 * connections and the message protocol run here. Every reply is what it received:
 * - TCP: each byte goes back on the same connection;
 * - ws: each text frame goes back as text, each binary frame as binary;
 * - wss: the same over TLS, with the certificate in certs/stub.pem (signed by certs/ca.pem); it
 *   asks for, but does not need, a client certificate signed by that CA.
 * It listens on the loopback address only and prints its ports once listening.
 * Usage: CollectorStub tcpPort wsPort wssPort [certsDir]   (port 0 picks a free one; certsDir
 * defaults to stubs/certs)
 */
package com.dorrerio.commons.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class CollectorStub implements Closeable
{
  private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

  private final ServerSocket tcp;
  private final EchoServer ws;
  private final EchoServer wss;

  public CollectorStub(int tcpPort, int wsPort, int wssPort, Path certs) throws Exception
  {
    tcp = new ServerSocket(tcpPort, 50, LOOPBACK);
    Thread acceptor = new Thread(this::acceptEchoes, "stub-tcp");
    acceptor.setDaemon(true);
    acceptor.start();

    ws = new EchoServer(wsPort);
    ws.begin();

    SSLParameters parameters = new SSLParameters();
    parameters.setWantClientAuth(true);
    wss = new EchoServer(wssPort);
    wss.setWebSocketFactory(new SSLParametersWebSocketServerFactory(sslContext(certs), parameters));
    wss.begin();
  }

  public int tcpPort()
  {
    return tcp.getLocalPort();
  }

  public int wsPort()
  {
    return ws.getPort();
  }

  public int wssPort()
  {
    return wss.getPort();
  }

  @Override
  public void close() throws IOException
  {
    tcp.close();
    try
    {
      ws.stop();
      wss.stop();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  private void acceptEchoes()
  {
    while (!tcp.isClosed())
    {
      try
      {
        Socket socket = tcp.accept();
        Thread echo = new Thread(() -> {
          try (Socket s = socket)
          {
            s.getInputStream().transferTo(s.getOutputStream());
          }
          catch (IOException e)
          {
            // the peer went away
          }
        }, "stub-tcp-echo");
        echo.setDaemon(true);
        echo.start();
      }
      catch (IOException e)
      {
        // closed
      }
    }
  }

  /** Key and chain of the stub, and the CA as the only one it trusts for client certificates. */
  private static SSLContext sslContext(Path certs) throws Exception
  {
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    Certificate ca;
    Certificate own;
    try (InputStream in = Files.newInputStream(certs.resolve("ca.pem")))
    {
      ca = cf.generateCertificate(in);
    }
    try (InputStream in = Files.newInputStream(certs.resolve("stub.pem")))
    {
      own = cf.generateCertificate(in);
    }
    String pem = Files.readString(certs.resolve("stub.key")).replaceAll("-----[A-Z ]+-----|\\s", "");
    PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));

    char[] password = "stub".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(null, null);
    keys.setKeyEntry("stub", key, password, new Certificate[] { own, ca });
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);

    KeyStore trusted = KeyStore.getInstance("PKCS12");
    trusted.load(null, null);
    trusted.setCertificateEntry("ca", ca);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trusted);

    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    return context;
  }

  private static class EchoServer extends WebSocketServer
  {
    private final CountDownLatch started = new CountDownLatch(1);

    EchoServer(int port)
    {
      super(new InetSocketAddress(LOOPBACK, port));
      setReuseAddr(true);
    }

    void begin() throws Exception
    {
      start();
      if (!started.await(10, TimeUnit.SECONDS))
        throw new IOException("WebSocket server did not start on " + getAddress());
    }

    @Override
    public void onStart()
    {
      started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake)
    {
    }

    @Override
    public void onMessage(WebSocket conn, String message)
    {
      conn.send(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message)
    {
      conn.send(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote)
    {
    }

    @Override
    public void onError(WebSocket conn, Exception ex)
    {
      System.err.println("CollectorStub: " + ex);
    }
  }

  public static void main(String[] args) throws Exception
  {
    Path certs = Paths.get(args.length > 3 ? args[3] : "stubs/certs");
    CollectorStub stub = new CollectorStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), certs);
    System.out.println("CollectorStub listening on " + LOOPBACK.getHostAddress() + ": tcp=" + stub.tcpPort() + " ws=" + stub.wsPort()
        + " wss=" + stub.wssPort());
  }
}
