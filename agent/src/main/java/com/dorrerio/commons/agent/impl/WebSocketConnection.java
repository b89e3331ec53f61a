/*
 * Opens and drives one WebSocket client connection for the agent. createConnection applies TLS,
 * proxy, timeout and compression settings to a shared factory, then opens the socket and registers
 * an inner listener. That listener fills two shared buffers: text frames go to sb, and binary
 * frames go to byteBuffer, or to a file while a text marker has switched on file mode. The
 * caller-side read methods poll those buffers in 10 ms steps under one ReentrantLock until data
 * appears, the connection drops or loopCount steps pass. createConnection must succeed before any
 * send or read method, because they use ws without a null check.
 */
package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.AbstractConnection;
import com.dorrerio.commons.agent.api.Logger;
import com.neovisionaries.ws.client.ProxySettings;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/*
 * Purpose : Connection implementation for Websocket
 * */
public class WebSocketConnection extends AbstractConnection 
{
  /**
   * Stays null until createConnection runs, and reConnnect replaces it. Only closeConnection and
   * the address getters check it for null.
   */
  protected WebSocket ws;
  /**
   * Kept in a field so closeConnection can detach exactly the listener that was registered.
   */
  protected WebSocketConnectionAdapter wsAdapter;
  /**
   * Guards sb, byteBuffer, the file-mode flag and the file streams. These are shared between the
   * library's callback thread, which writes them, and the caller's read methods, which drain them.
   */
  private final ReentrantLock lock = new ReentrantLock();
  /**
   * Set true by a successful connect and by onConnected. Set false by connect failures, onError,
   * onDisconnected and closeConnection. The polling reads use it to stop waiting early.
   */
  private boolean isConnected = false;
  /**
   * Holds the TLS, proxy and timeout settings applied to every socket it creates. It is also where
   * getConnectionTimeOut reads the timeout back from.
   */
  WebSocketFactory factory;
  /**
   * Receives binary frame payloads outside file mode; readResponse(byte[]...) drains it.
   */
  CircularByteBuffer byteBuffer;
  //for writting the string response from server
  StringBuilderWrapper sb;

  private String className = "WebSocketConnection";

  /**
   * Number of 10 ms polls a read waits before timing out. It stays -1 until the constructor
   * divides the inherited timeout by readSleepInterval.
   */
  private  int loopCount = -1;
  /**
   * Milliseconds each polling read, and a blocked binary writer, sleeps between checks.
   */
  private int readSleepInterval = 10;

  /**
   * Builds the buffers and the factory but opens nothing; createConnection does the network work.
   */
  public WebSocketConnection(Logger logger)
  {
    super(logger);
    // The byte buffer gets a size of 1048576 (1 MiB). When it is full, onBinaryMessage waits for
    // readers to make room instead of dropping data.
    byteBuffer = new CircularByteBuffer(1048576);

    // The text buffer gets the same 1048576 size argument. Text frames are appended here and read
    // back as lines or char runs.
    sb = new StringBuilderWrapper(1048576);
    //initialize the factory
    factory = new WebSocketFactory();
    //Calculate loop count for reading
    loopCount = connectionTimeOut / readSleepInterval;
  }
  
  /*
   * Methods to create websocket connection
   * @see com.dorrerio.commons.agent.api.AbstractConnection#createConnection()
  */
  @Override
  protected byte createConnection() throws ConnectionException {
    // Returns -2 when validation fails or the library throws a WebSocketException, and 1 on
    // success. An IOException is thrown as IO_ERROR instead. TLS setup errors are only logged, so
    // the connect still goes ahead with whatever SSL settings the factory already has.
    try
    {
      logger.debug(className, "createConnection", "Method called.");
      StringBuilder sbError = new StringBuilder();

      //Check connection validation
      if(!validate(sbError))
      {
        logger.error(className, "createConnection", sbError.toString());
        // Nothing on the factory has been touched yet, so a failed validation leaves the previous
        // settings in place.
        return -2;
      }

      // getConnectionTimeOut returns the factory's stored value, not the connectionTimeOut field.
      logger.logAlways(className, "createConnection", "Making connection with URL = "+connectionInfo.getUrl()+" getConnectionTimeOut "+getConnectionTimeOut());

      //Check if SSL enabled 
      if(connectionInfo.isSecure())
      {
        //Check if hostname verification enabled
        if (connectionInfo.isVerifyHostName())
          this.factory.setVerifyHostname(true);
        else
          this.factory.setVerifyHostname(false);

        //Check if server certificate verification enabled
        //Enable MTLS
        if (connectionInfo.isVerifyServerCert())
        {
          // Mutual-TLS mode: a context built from the configured client key, client certificate
          // and server CA certificate replaces the factory's SSL context.
          try
          {
            SSLContext sslContext = createSSLContext();
            this.factory.setSSLContext(sslContext);
          }
          catch(Exception e)
          {
            logger.error(className, "createConnection", "Unable to enable MTLS for connection url : " + connectionInfo.getUrl(), e);
          }
        }
        //Check if untrusted certificate is allowed
        else if (connectionInfo.getEnableUntrustedCertificate() == 2)
        {
          // Mode 2 fetches the server's leaf certificate over a separate TLS handshake and writes
          // it into the JVM trust store file before the real connect.
          try
          {
            installCert(connectionInfo.getHost(), connectionInfo.getPort());
          }
          catch(Exception e) 
          {
            logger.error(className, "createConnection", "Unable to install SSL certificate. Connection url : " + connectionInfo.getUrl(), e);
          }
          catch(Error e) 
          {
            // Errors are caught as well as exceptions, so a failed certificate install never stops
            // the connect attempt.
            logger.error(className, "createConnection", "Error in installing SSL certificate. Connection url : " + connectionInfo.getUrl(), e);
          }
        }
        else if (connectionInfo.getEnableUntrustedCertificate() == 1)
        {
          try
          {
            // Mode 1 gives the factory a context whose trust manager accepts any server chain. Any
            // other value leaves the factory's default SSL handling as it is.
            allowedUnTrustCertificate();
          }
          catch(Exception e) 
          {
            logger.error(className, "createConnection", "Unable to install untrusted certificate. Connection url : " + connectionInfo.getUrl(), e);
          }
        }
      }

      // This writes the factory's own timeout back onto it, because getConnectionTimeOut reads
      // from the factory. Changes therefore come only through setConnectionTimeOut.
      factory.setConnectionTimeout(getConnectionTimeOut());

      //setup proxy settings
      if(connectionInfo.isProxy())
      {
        // The proxy settings object belongs to the factory and is changed in place, so these
        // values apply to every socket the factory creates afterwards.
        ProxySettings ps = factory.getProxySettings();
        // An empty proxy URL means host, port and protocol are set one by one. A non-empty URL is
        // handed whole to setServer, which takes those parts from the URL.
        if(connectionInfo.getProxyUrl().isEmpty())
        {
          ps.setHost(connectionInfo.getProxyHost());
          ps.setPort(connectionInfo.getProxyPort());
          // A protocol other than http or https leaves the proxy's secure flag at its current
          // value.
          if("http".equalsIgnoreCase(connectionInfo.getProxyProtocol()))
          {
            ps.setSecure(false);
          }
          else if("https".equalsIgnoreCase(connectionInfo.getProxyProtocol()))
          {
            ps.setSecure(true);
          }
        }
        else
        {
          ps.setServer(connectionInfo.getProxyUrl());
        }
        // Credentials are set only when non-empty, so blank configuration values leave any earlier
        // id or password on the shared settings untouched.
        if(!connectionInfo.getProxyUser().isEmpty())
        {
          ps.setId(connectionInfo.getProxyUser());
        }
        if(!connectionInfo.getProxyPassword().isEmpty())
        {
          ps.setPassword(connectionInfo.getProxyPassword());
        }

        // The password is logged only as asterisks, or as nothing when blank.
        logger.logAlways(className, " createConnection", " Proxy settings applied, connection will be made through host = "+connectionInfo.getProxyHost()+" port = "+connectionInfo.getProxyPort()+" url = "+connectionInfo.getProxyUrl()+" user = "+connectionInfo.getProxyUser()+" password = "+(connectionInfo.getProxyPassword().isEmpty() ? "" : "******"));
      }

      //Create Websocket
      ws = factory.createSocket(connectionInfo.getUrl());
      // Caps the outgoing frame queue at 20. With a positive size, the library's send methods wait
      // while the queue is full.
      ws.setFrameQueueSize(20); 
      // The listener is added before connect so that onConnected and the earliest incoming frames
      // reach the buffers.
      wsAdapter = new WebSocketConnectionAdapter();
      ws.addListener(wsAdapter);
      if(connectionInfo.isCompress())
      {
        // The compression extension is only requested in the opening handshake; the server's reply
        // decides whether it is used.
        ws.addExtension("permessage-deflate");
      }
      // Blocks until the opening handshake completes, or throws WebSocketException, which the
      // catch below turns into -2.
      ws.connect();
      isConnected = true;
      logger.logAlways(className, "createConnection", "Successfully connection made with URL = "+connectionInfo.getUrl());
    
      logger.debug(className, "createConnection", "after connecting connection state is : "+ws.getState() + "  and hashcode is : "+ws.hashCode());
      return 1;
    }
    catch(WebSocketException e)
    {
      logger.error(className, "createConnection", "Unable to make connection with server ="+connectionInfo.getUrl(), e);
      ConnectionError.getValue(String.valueOf(e.getError()));
      // The -2 return matches the validation failure, so callers cannot tell the two apart by code
      // alone.
      isConnected = false;
      return -2;
    } 
    catch (IOException e) 
    {
      isConnected = false;
      logger.error(className, "createConnection", "Unable to make connection with server ="+connectionInfo.getUrl(), e);
      // Unlike the WebSocketException path, an I/O failure reaches the caller as an exception
      // carrying the IO_ERROR code.
      throw new ConnectionException(ConnectionError.IO_ERROR, "Unable to make connection with server ="+connectionInfo.getUrl(), e);
    }
  }
  
  /**
   * Needs a ws from an earlier createConnection. recreate builds a new socket with the previous
   * socket's settings, which is then connected. Returns 0, unlike createConnection's 1, and any
   * failure becomes a ConnectionException with isConnected false.
   */
  protected byte reConnnect() throws ConnectionException
  {
    try
    {
      ws = ws.recreate().connect();
      isConnected = true;
      return 0;
    }
    catch(Exception e)
    {
      logger.error(className, "reConnnect", "ERROR In : Reconnecting with the server",e);
      isConnected=false;
      throw new ConnectionException("Exception in Reconnecting with the server");
    }
  }

  /**
   * Runs the parent's checks first; the URL check only runs when they pass, so sbError holds the
   * parent's message when they fail.
   */
  @Override
  protected boolean validate(StringBuilder sbError)
  {
    if(!super.validate(sbError))
    {
      return false;
    }

    // A null or empty URL fails and appends a reason to sbError for the caller to log.
    if(connectionInfo.getUrl() != null && !connectionInfo.getUrl().equals(""))
    {
      return true;
    }
    else
    {
      sbError.append(" Websocket Connection URL is null or blank");
      return false;
    }
  }

  /*
   * This method have to be used for making a conntrl connection
   * For sending the initial message to NDC
   * (non-Javadoc)
   * @see com.dorrerio.commons.agent.api.AbstractConnection#sendRequest(java.lang.String)
   */
  @Override
  public void sendRequest(String message) throws ConnectionException
  {
    // The message is logged at debug level in full.
    logger.debug(className, "sendRequest", "Message TO SENT :"+message);
    
    String messageInfo = "Sending Message to server = " +connectionInfo.toString()+  ", Request Message = " +message;
    logger.debug(className, "sendRequest", messageInfo );
    //check socket state
    if(ws.getState() == WebSocketState.OPEN)
    {
      // sendText only queues the frame and returns; no reply is awaited here.
      ws.sendText(message);
    }
    else
    {
      // Any state other than OPEN fails fast, including CONNECTING and CLOSING, and the state is
      // reported in the message.
      throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Websocket is not connected. Exception in "+messageInfo +", Socket state : " +ws.getState());
    }
  }

  /**
   * Sends the first length bytes, starting at offset 0.
   */
  @Override
  public void sendRequest(byte[] message, int length) throws ConnectionException
  {
    sendRequest(message, 0, length);
  }

  @Override
  public void sendRequest(byte[] message, int offset, int length) throws ConnectionException
  {
    // The length itself is missing from this log text; the binary send below copies the slice
    // first.
    String messageInfo = "Sending Server Message on Socket = " +ws.getURI()+ " Request Message = " +message+ ", Message Length =";
    logger.debug(className, "sendRequest", messageInfo );
    if(ws.getState() == WebSocketState.OPEN)
    {
      // The library sends a whole array, so the requested slice is copied into a new array of
      // exactly length bytes.
      ws.sendBinary(subByteArray(message, offset, length));
    }
    else
    {
      throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Websocket is not connected. Exception in "+messageInfo +", Socket state : " +ws.getState());
    }
  }

  //TODO need to optimize
  private byte[] subByteArray(byte[] src, int offset, int len)
  {
    // Copies src[offset..offset+len-1] into a fresh array. For example, offset 4 and len 3 copies
    // src[4], src[5] and src[6] into a 3-byte array. Indexes past src's end throw
    // ArrayIndexOutOfBoundsException.
    logger.debug(className, "subByteArray", "Method called. Creating Temp Buffer, Where offset =" +offset+", Length =" +len);
    byte[] subArray = new byte[len];
    int maxLen = offset+len;
    for(int i=offset, c=0; i<maxLen; i++, c++)
    {
      subArray[c] = src[i];
    }
    return subArray;
  }

  /**
   * Sends text and then blocks in readResponseLine. The reply must therefore arrive as a text
   * frame that completes a line; binary replies go to byteBuffer and are not seen here.
   */
  @Override
  public String sendRequestAndWaitForResponse(String message) throws  ConnectionException
  {
    String messageInfo = "Sending Message to server = " +connectionInfo.toString()+  ", Request Message = " +message;
    logger.debug(className, "sendRequest", messageInfo );
    if(ws.getState() == WebSocketState.OPEN)
    {
      ws.sendText(message);
      return readResponseLine();
    }
    else
    {
      throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Websocket is not connected. Exception in "+messageInfo +", Socket state : " +ws.getState());
    }
  }

  /**
   * Sends message[0..length-1] as one binary frame, then waits for a text line, just like the
   * String overload.
   */
  @Override
  public String sendRequestAndWaitForResponse(byte[] message, int length) throws ConnectionException
  {
    String messageInfo = "Sending Server Message on Socket = " +ws.getURI()+ " Request Message = " +message+ ", Message Length =" +length;
    logger.debug(className, "sendRequest", messageInfo );
    if(ws.getState() == WebSocketState.OPEN)
    {
      ws.sendBinary(subByteArray(message, 0, length));
      return readResponseLine();
    }
    else
    {
      throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Websocket is not connected. Exception in "+messageInfo +", Socket state : " +ws.getState());
    }
  }

  /**
   * Waits for one complete line in sb. It fails with SOCKET_EXCEPTION when sb is empty and the
   * connection is down, and with SOCKET_TIME_OUT when no line appears within the polls. At least
   * one 10 ms sleep happens before the first read, even if a line is already buffered.
   */
  @Override
  public String readResponseLine() throws ConnectionException
  {
    String str = null;
    try 
    {
      logger.debug(className, "readResponseLine", "buffer state to CHEK EMPTY = " +sb.isEmpty());
      lock.lock();
      // Starting at -1 gives loopCount + 1 sleeps. For example, a 5000 ms timeout gives loopCount
      // 500 and 501 polls (about 5010 ms); a 0 timeout gives one 10 ms poll. A negative loopCount
      // skips the loop entirely and times out at once.
      int counter = -1;
      while(counter<loopCount)
      {
        // Data already buffered is still delivered after a disconnect; only an empty buffer with
        // no connection ends the wait.
        if(sb.isEmpty() && !isConnected)
        {
          logger.error(className, "readResponseLine", "Connection has been close for NDC.");
          throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION);
        }
        // The lock is released during the sleep so that the listener thread can append incoming
        // frames.
        lock.unlock();
        try
        {
          Thread.sleep(readSleepInterval);
        }
        catch(IllegalArgumentException e)
        {
          logger.error(className, "readResponseLine", "Exception occur whiile reading the response", e);
          throw new ConnectionException(ConnectionError.ILLEGAL_ARGUMENT_EXCEPTION, "Exception occur whiile reading the response", e);
        }
        catch(InterruptedException e)
        {
          logger.error(className, "readResponseLine", "Exception occur whiile reading the response", e);
          throw new ConnectionException(ConnectionError.INTERRUPTED_EXCEPTION, "Exception occur whiile reading the response", e);
        }
        // The lock is taken again before sb is read. This keeps a half-appended message invisible
        // to the reader.
        lock.lock();
        // Counting only happens for a non-negative loopCount; the loop condition already keeps
        // negative values from looping.
        if(loopCount>-1)
        {
          counter++;
        }
        if(sb.isEmpty())
        {
          continue;
        }
        // A null result means sb holds text but no complete line yet, so polling continues.
        str = sb.readResponseLine();
        if(str!=null)
        {
          break;
        }
      }
      // Reaching here with null means every poll found no complete line, which is reported as a
      // timeout.
      if(null == str )
      {
        logger.debug(className, "readResponseLine", "str is null so throwing TimeOut exception.");
        throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT);
      }
    }  
    catch(NullPointerException e)
    {
      // Runtime failures from the buffer are all reported to the caller as SOCKET_EXCEPTION.
      logger.error(className, "readResponseLine", "Exception while reading the response", e);
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Exception while reading the response", e);
    }
    catch(StringIndexOutOfBoundsException e)
    {
      logger.error(className, "readResponseLine", "Exception while reading the response", e);
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Exception while reading the response", e);
    }
    catch(IndexOutOfBoundsException e)
    {
      logger.error(className, "readResponseLine", "Exception while reading the response", e);
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Exception while reading the response", e);
    }
    finally 
    {
      //the sleep error paths leave the loop without holding the lock
      if(lock.isHeldByCurrentThread())
      {
        lock.unlock();
      }
    }
    logger.debug(className, "readResponseLine", "Response Line read from NDC = " +str);
    return str;
  }

  /**
   * Reads into the whole array; the count returned may be smaller than message.length.
   */
  @Override
  public int readResponse(byte[] message) throws ConnectionException
  { 
    return readResponse(message, 0, message.length);
  }

  /**
   * Returns the bytes available right away, or waits up to the poll limit for the first data. It
   * then returns whatever the single buffer read yields, so the count may be below length. A zero
   * count becomes NOT_CONNECTED if the socket is no longer OPEN, and SOCKET_TIME_OUT otherwise.
   * Every exit releases the lock explicitly, since there is no finally block.
   */
  @Override
  public int readResponse(byte[] message, int offset, int length) throws ConnectionException
  {
    int readLength=0;  
    try
    {
      lock.lock();
      logger.debug(className, "readResponse", "Before reading, Data Read Index " +byteBuffer.getReadIndex()+ ", Data Write Index = " +byteBuffer.getWriteIndex() );

      //check empty
      if(byteBuffer.isEmpty())
      {
        // Same polling arithmetic as readResponseLine: loopCount + 1 sleeps of readSleepInterval
        // ms.
        int counter = -1;
        while(counter<loopCount)
        {
          lock.unlock();
          // Unlike readResponseLine, a dropped connection ends the wait even though the buffer
          // might refill, and the error code is NOT_CONNECTED.
          if(!isConnected)
          {
            logger.error(className, "readResponseLine", "Connection has been close for NDC.");
            throw new ConnectionException(ConnectionError.NOT_CONNECTED);
          }
          try
          {
            Thread.sleep(readSleepInterval);
          }
          catch(IllegalArgumentException e)
          {
            logger.error(className, "readResponse", "Exception occur whiile reading the response", e);
            throw new ConnectionException(ConnectionError.ILLEGAL_ARGUMENT_EXCEPTION, "Exception occur whiile reading the response", e);
          }
          catch(InterruptedException e)
          {
            logger.error(className, "readRespone", "Exception occur whiile reading the response", e);
            throw new ConnectionException(ConnectionError.INTERRUPTED_EXCEPTION, "Exception occur whiile reading the response", e);
          }
          // The lock is taken again so the emptiness check and the read see a consistent buffer.
          lock.lock();
          if(loopCount>-1)
          {
            counter++;
          }
          if(byteBuffer.isEmpty())
          {
            continue;
          }
          try {
            // A failed buffer read is only logged. readLength stays 0, so it surfaces below as
            // NOT_CONNECTED or SOCKET_TIME_OUT.
            readLength = byteBuffer.read(message, offset, length);
          } catch (Exception e) {
            logger.error(className, "readResponse", "ERROR : Reading data :", e);
          }
          logger.debug(className, "readResponse", "Before reading, Data Read Index " +byteBuffer.getReadIndex()+ ", Data Write Index = " +byteBuffer.getWriteIndex() );
          // The wait ends after the first read attempt; no second poll tries to fill the rest of
          // length.
          break;
        }
      }
      else
      {
        try {
          // Fast path: buffered bytes are read without any sleep.
          readLength = byteBuffer.read(message, offset, length);
        } catch (Exception e) {
          logger.error(className, "readResponse", "ERROR : Reading data :", e.getCause());
        }
        logger.debug(className, "readResponse", "ELSE: Before reading, Data Read Index " +byteBuffer.getReadIndex()+ ", Data Write Index = " +byteBuffer.getWriteIndex());
      }
      // A zero read on a socket that is no longer OPEN is treated as a lost connection, not as a
      // timeout.
      if(readLength == 0 && ws.getState() != WebSocketState.OPEN)
      {
        lock.unlock();
        throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Websocket is not connected. WebSocket state : " +ws.getState());
      }
      logger.debug(className, "readResponse", "Number of bytes read from NDC = " +readLength);
      // Zero bytes on an open socket means the wait expired.
      if(readLength == 0)
      {
        lock.unlock();
        throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT);
      }
    }
    catch(NullPointerException e)
    {
      // Each runtime failure keeps its own error code here, unlike readResponseLine.
      logger.error(className, "readResponse", "Exception while reading the response", e);
      lock.unlock();
      throw new ConnectionException(ConnectionError.NULL_POINTER_EXCEPTION, "Exception while reading the response", e);
    }
    catch(StringIndexOutOfBoundsException e)
    {
      logger.error(className, "readResponse", "Exception while reading the response", e);
      lock.unlock();
      throw new ConnectionException(ConnectionError.STRING_INDEX_OUT_OF_BOUNDS_EXCEPTION, "Exception while reading the response", e);
    }
    catch(IndexOutOfBoundsException e)
    {
      logger.error(className, "readResponse", "Exception while reading the response", e);
      lock.unlock();
      throw new ConnectionException(ConnectionError.INDEX_OUT_OF_BOUNDS_EXCEPTION, "Exception while reading the response", e);
    }
    // Normal exit: the lock from the last lock() call is still held and is released here.
    lock.unlock();
    return readLength;
  }

  @Override
  public int readResponse(byte[] message, int length) throws ConnectionException {
    return readResponse(message, 0, length);
  }  
  
  /**
   * Reads chars from the text buffer into the whole array.
   */
  @Override
  public int readResponse(char[] message) throws ConnectionException {
    return readResponse(message,0,message.length);
  }

  /**
   * Same wait-and-read flow as the byte version, but it drains sb instead of byteBuffer. It can
   * return part of a line or several lines at once, since no line boundary is looked for.
   */
  @Override
  public int readResponse(char[] message, int offset, int length) throws ConnectionException 
  {
    int readLength = 0; 
    try
    {
      lock.lock();
      logger.debug(className, "readResponse", "Data ["+sb+"]" );
      // The log above prints sb's whole contents at debug level.
      if(sb.isEmpty())
      {
        int counter = -1;
        while(counter<loopCount)
        {
          lock.unlock();
          if(!isConnected)
          {
            logger.error(className, "readResponse", "Connection has been close for NDC.");
            throw new ConnectionException(ConnectionError.NOT_CONNECTED);
          }
          try
          {
            Thread.sleep(readSleepInterval);
          }
          catch(IllegalArgumentException e)
          {
            logger.error(className, "readResponse", "Exception occur whiile reading the response", e);
            throw new ConnectionException(ConnectionError.ILLEGAL_ARGUMENT_EXCEPTION, "Exception occur whiile reading the response", e);
          }
          catch(InterruptedException e)
          {
            logger.error(className, "readRespone", "Exception occur whiile reading the response", e);
            throw new ConnectionException(ConnectionError.INTERRUPTED_EXCEPTION, "Exception occur whiile reading the response", e);
          }
          lock.lock();
          if(loopCount>-1)
          {
            counter++;
          }
          if(sb.isEmpty())
          {
            continue;
          }
          // Returns after the first non-empty poll, with however many chars sb.readResponse
          // supplies.
          readLength = sb.readResponse(message, offset, length);
          break;
        }
      }
      else 
      {
        // Fast path when text is already buffered.
        readLength = sb.readResponse(message, offset, length);
        logger.debug(className, "readResponse", "Data ["+sb+"], read len = "+readLength+", oofser = "+offset);        
      }
      // Zero chars on a socket that is not OPEN becomes NOT_CONNECTED; on an open socket it
      // becomes SOCKET_TIME_OUT.
      if(readLength == 0 && ws.getState() != WebSocketState.OPEN)
      {
        lock.unlock();
        throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Websocket is not connected. WebSocket state : " +ws.getState());
      }
      logger.debug(className, "readResponse", "Number of bytes read from NDC = " +readLength);
      if(readLength == 0)
      {
        lock.unlock();
        throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT);
      }
    }
    catch(NullPointerException e)
    {
      logger.error(className, "readResponse", "Exception while reading the response", e);
      lock.unlock();
      throw new ConnectionException(ConnectionError.NULL_POINTER_EXCEPTION, "Exception while reading the response", e);
    }
    catch(StringIndexOutOfBoundsException e)
    {
      logger.error(className, "readResponse", "Exception while reading the response", e);
      lock.unlock();
      throw new ConnectionException(ConnectionError.STRING_INDEX_OUT_OF_BOUNDS_EXCEPTION, "Exception while reading the response", e);
    }
    catch(IndexOutOfBoundsException e)
    {
      logger.error(className, "readResponse", "Exception while reading the response", e);
      lock.unlock();
      throw new ConnectionException(ConnectionError.INDEX_OUT_OF_BOUNDS_EXCEPTION, "Exception while reading the response", e);
    }
    lock.unlock();
    return readLength;
  }

  @Override
  public int readResponse(char[] message, int length) throws ConnectionException {
    return readResponse(message, 0, length);
  }
  
  /**
   * Always throws UNSUPPORTED_METHOD_EXCEPTION; ByteBuffer reads are not offered by this
   * connection.
   */
  @Override
  public int readResponse(ByteBuffer byteBuffer) throws ConnectionException {
    logger.info(className, "readResponse(ByteBuffer byteBuffer)", "This method is not supported");
    throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(ByteBuffer byteBuffer) is not supported");
  }

  /**
   * Despite its name, it reads a whole text line and returns that line's length, not a byte value.
   */
  @Override
  public int readByte() throws ConnectionException 
  {
    String messageInfo = "Method called. Server Info = [ " +connectionInfo.toString() +  "], Socket Adress =, [ " +ws+ " ] " ;
    int readBytes = 0;
    try 
    {
      logger.debug(className, "readByte", messageInfo );

      // Every failure below, including timeouts, is wrapped again as SOCKET_EXCEPTION.
      readBytes = readResponseLine().length();

      logger.debug(className, "readByte", "Number of bytes Read = " +readBytes + ", Socket = " +ws+ ", Server [" +connectionInfo.toString()+ "]");
      return readBytes;
    } 
    catch (Exception ex) 
    {
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION,"Exception in " +messageInfo, ex);
    }
  }

  /**
   * Stores the timeout in the parent, in the factory (for the connect) and in the field, then
   * recomputes the poll count. For example, 25 ms gives 25 / 10 = 2 by integer division, so three
   * 10 ms polls are made.
   */
  @Override
  public boolean setConnectionTimeOut(int timeOUT) throws ConnectionException 
  {
    super.setConnectionTimeOut(timeOUT);
    try 
    {
      if(factory != null)
      {
        this.factory.setConnectionTimeout(timeOUT);
      }
      // The field is written again here, after the parent's setter, so the poll count below is
      // based on the new value.
      connectionTimeOut = timeOUT;
      //Calculate loop count for reading
      loopCount = connectionTimeOut / readSleepInterval;
      return true;
    } 
    catch (Exception ex) 
    {
      throw new ConnectionException("Caught Exception in setting connection time-out for socket =" +connectionInfo.toString()+", Time-Out =" +timeOUT);
    }
  }
  
  
  /**
   * Reads the value back from the factory, so it reflects the last setConnectionTimeOut or the
   * factory's default.
   */
  @Override
  public int getConnectionTimeOut() throws ConnectionException 
  {
    try
    {
      return factory.getConnectionTimeout();
    }
    catch(Exception e)
    {
      throw new ConnectionException("Caught Exception in getting connection time-out for socket =" +connectionInfo.toString());
    }
  }

  /**
   * Returns the flag kept by the connect paths and listener callbacks; it does not ask the socket.
   */
  @Override
  public boolean isConnected() 
  {
    return isConnected;
  }

  /**
   * The listener is removed before disconnect, so onDisconnected does not run for this close. Both
   * buffers are emptied, any open transfer file is closed, and the method returns false whether or
   * not a socket existed.
   */
  @Override
  public boolean closeConnection() throws ConnectionException 
  {
    if(ws != null)
    {
      ws.removeListener(wsAdapter);
      ws.disconnect();
      logger.trace(className, "closeConnection", "Control Connection closed Successfully with NDC URI : "+connectionInfo.getUrl());
    }
    // Unread text and bytes are discarded, so a later reconnect starts with empty buffers.
    sb.emptyBuffer();
    byteBuffer.reset();
    isConnected = false;
    closeFileStreams();
    return false;
  }

  /**
   * Returns "NA" only when no socket was ever created; otherwise it reads the underlying TCP
   * socket's local IP.
   */
  @Override
  public String getLocalHost() 
  {
    if(ws != null)
    {
      return ws.getSocket().getLocalAddress().getHostAddress();
    }
    return "NA";
  }

  @Override
  public String getLocalPort() 
  {
    if(ws != null)
    {
      return String.valueOf(ws.getSocket().getLocalPort());
    }
    return "NA";
  }
  
  /**
   * The remote getters return the peer IP and port of the TCP socket; with a proxy this is the
   * proxy's address.
   */
  @Override
  public String getRemoteHost() 
  {
    if(ws != null)
    {
      return ws.getSocket().getInetAddress().getHostAddress();
    }
    return "NA";
  }

  @Override
  public String getRemotePort() 
  {
    if(ws != null)
    {
      return String.valueOf(ws.getSocket().getPort());
    }
    return "NA";
  }

  /**
   * Returns the URI the socket was created with.
   */
  @Override
  public String getURL() 
  {
    if(ws != null)
    {
      return ws.getURI().toString();
    }
    return "NA";
  }

  /**
   * Always throws UNSUPPORTED_METHOD_EXCEPTION.
   */
  @Override
  public String getBaseURL() throws ConnectionException {
    logger.info(className, "getBaseURL()", "This method is not supported");
    throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method getBaseURL() is not supported");
  }

  /**
   * Receives library callbacks off the caller's thread. It shares the outer lock with the read
   * methods so that buffer writes and reads do not interleave.
   */
  class WebSocketConnectionAdapter extends WebSocketAdapter
  {
    /**
     * True between a text frame starting with "FTPFile" and one starting with "CLOSE_SESSION".
     * While true, binary frames go to the transfer file instead of byteBuffer.
     */
    private boolean isFTP = false;

    /**
     * Null messages are ignored. Each other text frame may switch file mode, and is then appended
     * to sb whole, markers included.
     */
    @Override
    public void onTextMessage(WebSocket websocket, String message) throws Exception 
    {
      try
      {
        if(null == message)
        {
          return;
        }
        lock.lock();
        // The mode check runs before the append, so a marker's own text is still delivered to line
        // readers.
        if(message.startsWith("FTPFile"))
        {
          isFTP = true;
        }
        else   if(message.startsWith("CLOSE_SESSION"))
        {
          isFTP = false;
        }
        
        sb.append(message);
      }
      catch(Exception e)
      {
        logger.error(className, "onTextMessage", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+":", e);
        return;
      }
      finally
      {
        lock.unlock();
      }
    }

    /**
     * In file mode each chunk is written to the transfer file, and a KEEP_ALIVE line is appended.
     * A caller blocked in readResponseLine then gets one line per chunk instead of timing out.
     * Otherwise the payload is copied into byteBuffer, waiting for room as needed.
     */
    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception 
    {
      try 
      {
        lock.lock();
        if(isFTP)
        {
          writeFileResponse(binary);
          sb.append("KEEP_ALIVE to persist ftp readline\n");
        }
        else
        {
          //what does not fit waits until the readers make room for it
          int written = 0;
          // The loop stops once the connection is marked down; any bytes not yet written by then
          // are dropped.
          while(written < binary.length && isConnected)
          {
            // Writes as much as fits. For example, a 3000-byte frame with 1000 bytes free writes
            // 1000 now, then waits for readers to free space for the other 2000.
            int part = Math.min(binary.length - written, byteBuffer.getFreeSpace());
            if(part == 0)
            {
              // The lock is released while sleeping. Otherwise readers could never drain the full
              // buffer, and this thread would wait forever.
              lock.unlock();
              try
              {
                Thread.sleep(readSleepInterval);
              }
              finally
              {
                lock.lock();
              }
              continue;
            }
            // Copies binary[written..written+part-1] into the circular buffer.
            byteBuffer.write(binary, written, part);
            written += part;
          }
        }
      } 
      catch (BufferOverflowException e) 
      {
        // Errors are logged and swallowed so the library's reading thread keeps running; what was
        // written before the error stays buffered.
        logger.error(className, "onBinaryMessage", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Buffer has been excced it's limit, Exception in writting data into buffer = ", e);
        return;
      }
      catch (IOException io) 
      {
        logger.error(className, "onBinaryMessage", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Exception in writting data into file from buffer.", io);
        return;
      }
      catch (Exception e) 
      {
        logger.error(className, "onBinaryMessage", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Exception in writting data into buffer is :", e);
        return;
      }
      finally
      {
        lock.unlock();
      }
    }
    
    
    /**
     * Marks the connection live as soon as the handshake completes, along with createConnection's
     * own flag update.
     */
    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception 
    {
      logger.info(className, "onConnected", "Successfully Connected . Websocket state is :"+ws.getState());
      isConnected = true;
    }
    
    /**
     * A protocol or I/O error marks the connection down, so waiting reads stop at their next poll.
     */
    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception
    {
      logger.error(className, "onError", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Error Occuerd in NDC-CMON connection cause: ", cause);
      isConnected = false;
    }
    
    /**
     * Any close, by either side, marks the connection down; buffered data stays readable by
     * readResponseLine.
     */
    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception 
    {
      logger.error(className, "onDisconnected", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Exception while disconnecting. Websocket state is :"+ws.getState());
      isConnected = false;
    }
    
    /**
     * Only logs; createConnection sees the same failure as a thrown WebSocketException and sets
     * the flag there.
     */
    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception 
    {
      logger.error(className, "onConnectError", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Exception while making connection. WebSocket state is : " +ws.getState(), exception);
    }
    
    /**
     * Only logs; the connection flag is left as it is.
     */
    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception
    {
      logger.error(className, "onSendError", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Exception while sending. WebSocket state is :" +ws.getState(), cause);
    }
    
    /**
     * Only logs; a text frame that fails to decode is not appended to sb.
     */
    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception
    {
      logger.error(className, "onTextMessageError", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Exception while sending text message. Websocket state is :" +ws.getState(), cause);
    }

  }
  
  /**
   * Sends all remaining bytes of the buffer as one binary frame and returns their count.
   */
  @Override
  public int sendRequest(ByteBuffer byteBuffer) throws ConnectionException 
  {
    try 
    {
      // The buffer's position is advanced before the state check, so its bytes are used up even
      // when NOT_CONNECTED is thrown.
      byte[] arr = new byte[byteBuffer.remaining()];
      byteBuffer.get(arr);
      if(ws.getState() == WebSocketState.OPEN)
      {
        ws.sendBinary(arr);
      }
      else
      {
        throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Websocket is not connected. Socket state : " +ws.getState());
      }

      logger.info(className, "sendRequest", "Amount of Bytes Written to NDC :"+arr.length);
      return arr.length;
    } 
    catch (NotYetConnectedException e) 
    {
      // Maps a NotYetConnectedException to its own error code.
      logger.error(className, "sendRequest", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Not yet connected with the server", e);
      throw new ConnectionException(ConnectionError.NOT_YET_CONNECTED, "Not yet connected with the server", e);
    }
  }

  /**
   * Uses InetAddress.toString, which gives "hostname/ip" form, unlike getLocalHost's bare IP.
   */
  @Override
  public String getLocalAddress() {
    if(ws != null)
    {
      return ws.getSocket().getLocalAddress().toString();
    }
    return "NA";
  }

   
  /**
   * Makes the factory accept any server certificate chain. Failures are logged rather than thrown,
   * so the connect continues with the factory's earlier SSL settings.
   */
  public void allowedUnTrustCertificate()
  {
    try 
    {
      logger.debug(className, "allowedUnTrustCertificate", "Inside allowedUnTrustCertificate method");
      // Every check method returns without throwing, and getAcceptedIssuers returns null.
      TrustManager[] trustAllCerts = new TrustManager[]{
         new X509TrustManager(){
              public X509Certificate[] getAcceptedIssuers(){return null;}
              public void checkClientTrusted(X509Certificate[] certs, String authType){}
              public void checkServerTrusted(X509Certificate[] certs, String authType){}
        }};
      // Initialised with no key managers, so no client certificate is offered.
      SSLContext sc = SSLContext.getInstance("SSL");
      logger.debug(className, "allowedUnTrustCertificate", "Initializing SSLContext");
      sc.init(null, trustAllCerts, new java.security.SecureRandom());
      logger.debug(className, "allowedUnTrustCertificate", "Setting SSLContext");
      // Both the context and its socket factory are given to the WebSocket factory so that secure
      // sockets use this trust manager.
      this.factory.setSSLContext(sc);
      logger.debug(className, "allowedUnTrustCertificate", "Setting SSLSocketFactory");
      this.factory.setSSLSocketFactory(sc.getSocketFactory());
    }
    catch(Exception e)
    {
      logger.error(className, "allowedUnTrustCertificate", "Unable to enable untrusted certificate. Connection url : " + connectionInfo.getUrl(), e);
    }
  }

  /**
   * Configure TLS for mutual authentication (client certificate) and
   * SSL Handshake.
   *
   */
  private SSLContext createSSLContext() throws Exception
  {
    // Add BouncyCastle provider
    Security.addProvider(new BouncyCastleProvider());

    // Load the client private key from file (.key)
    File clientKeyFile = new File(connectionInfo.getClientKeyPath());
    // Relative paths are resolved under ../certs, taken from the process's working directory; the
    // same rule is used for the two certificate files below.
    if(!clientKeyFile.isAbsolute())
      clientKeyFile = new File(new File("..", "certs"), connectionInfo.getClientKeyPath());
    PEMParser parser = new PEMParser(new FileReader(clientKeyFile));
    Object object = parser.readObject();
    parser.close();
    // The cast requires the PEM file's first object to be a key pair; any other object type throws
    // ClassCastException out of this method.
    PEMKeyPair keyPair = (PEMKeyPair) object;
    // The BouncyCastle provider registered above is selected by its "BC" name for the key
    // conversion.
    PrivateKey privateKey =new JcaPEMKeyConverter().setProvider("BC").getKeyPair(keyPair).getPrivate();

    // Load certificate to authenticate client for MTLS
    // Load the client certificate from file(.pem)
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    File clientCertFile = new File(connectionInfo.getClientCertPath());
    if(!clientCertFile.isAbsolute())
      clientCertFile = new File(new File("..", "certs"), connectionInfo.getClientCertPath());
    // Client certificate for the mutual-TLS chain.
    X509Certificate clientCert =  (X509Certificate) cf.generateCertificate(new FileInputStream(clientCertFile));

    // Load certificate to authenticate server (for SSL handshake)
    // Load the server (CA) certificate from file (.pem)
    File caCertFile = new File(connectionInfo.getServerCACertPath());
    if(!caCertFile.isAbsolute())
      caCertFile = new File(new File("..", "certs"), connectionInfo.getServerCACertPath());
    // CA certificate that will be trusted for the server.
    X509Certificate caCert =  (X509Certificate) cf.generateCertificate(new FileInputStream(caCertFile));

    // Build truststore to verify server certificate
    String trustStoreProp = System.getProperty("javax.net.ssl.trustStore");
    char SEP = File.separatorChar;
    // A fixed default passphrase is used unless the trust-store password property is set.
    char[] passphrase = "changeit".toCharArray();
    File file;

    // Without the trust-store property, the JRE's own cacerts file under java.home is loaded.
    if (trustStoreProp == null) 
    {
      File dir = new File(System.getProperty("java.home") + SEP + "lib" + SEP + "security");
      file = new File(dir, "cacerts");
    } 
    else 
    {
      file = new File(trustStoreProp);
      String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
      if (trustStorePassword != null) 
      {
        passphrase = trustStorePassword.toCharArray();
      }
    }
    
    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // The trust store's existing entries are kept, so servers trusted by the JVM stay trusted
    // alongside the CA below.
    FileInputStream tsStream = new FileInputStream(file);
    trustStore.load(tsStream, passphrase);
    tsStream.close();

    // The CA is added only to this in-memory store; the file on disk is not changed.
    trustStore.setCertificateEntry("ca", caCert);

    //MTLS Keystore for client certificate and client private key
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    // Loading with null creates an empty PKCS12 store that exists only in memory.
    keyStore.load(null, null);
    // The chain is the client certificate followed by its CA. The key's empty password must match
    // the one passed to kmf.init below, or the key cannot be recovered.
    keyStore.setKeyEntry("client", privateKey, "".toCharArray(), new X509Certificate[] {clientCert, caCert});

    // Create KeyManagerFactory for client authentication using the client keystore
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, "".toCharArray());

    // Create TrustManagerFactory for server certificate verification using the truststore
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trustStore);

    // Create SSLContext using the keystore and truststore
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // Combines client key managers and server trust managers into the context used for the
    // WebSocket connection.
    sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

    return sslContext;
  }
  
  /**
   * Handshakes with host:port to capture the server's certificate chain. It then stores the first
   * certificate in the trust store file (system property or JRE cacerts) and writes that file
   * back. It returns quietly when no chain was captured.
   */
  public void installCert(String host, int port) throws Exception 
  {
    // Fixed default passphrase, replaced when the trust-store password property is set.
    char[] passphrase = "changeit".toCharArray();
    char SEP = File.separatorChar;
    File file = null;

    // Try to get the trust store from the system property, otherwise use the jre cacerts
    try
    {
      // The same trust-store selection rule as createSSLContext.
      String trustStore = System.getProperty("javax.net.ssl.trustStore");

      if (trustStore == null) 
      {
        File dir = new File(System.getProperty("java.home") + SEP + "lib" + SEP + "security");
        file = new File(dir, "cacerts");
      } 
      else 
      {
        file = new File(trustStore);

        String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");

        if (trustStorePassword != null) 
        {
          passphrase = trustStorePassword.toCharArray();
        }
      }
    }
    catch(Exception e)
    {
      logger.error(className, "installCert", "Unable to find trust store. Connection url : " + connectionInfo.getUrl(), e);
    }

    InputStream in = new FileInputStream(file);
    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    ks.load(in, passphrase);
    in.close();

    SSLContext context = SSLContext.getInstance("TLS");
    TrustManagerFactory tmf =TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ks);
    // Only the first trust manager from the factory is wrapped.
    X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
    // The wrapper records the chain the server presents before delegating, so the chain is
    // captured even when validation fails.
    SavingTrustManager tm = new SavingTrustManager(defaultTrustManager);
    context.init(null, new TrustManager[] {tm}, null);
    SSLSocketFactory factory = context.getSocketFactory();

    // A short-lived socket separate from the WebSocket, used only for the handshake.
    SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
    // Socket reads time out after 10 seconds.
    socket.setSoTimeout(1000 * 10); // WAIT UPTO 10 SECONDS.

    try
    {
      socket.startHandshake();
      socket.close();
    }
    catch (SSLException e)
    {
      // A failed handshake, such as an untrusted server certificate, is logged and processing
      // continues, since the chain was already captured.
      logger.error(className, "installCert", "Unable to install SSL certificate. Connection url : " + connectionInfo.getUrl(), e);
    }

    X509Certificate[] chain = tm.chain;

    // A null chain means the handshake never reached certificate checking, so nothing is stored.
    if (chain == null)
    {
      return;
    }

    MessageDigest sha1 = MessageDigest.getInstance("SHA1");
    MessageDigest md5 = MessageDigest.getInstance("MD5");

    for (int i = 0; i < chain.length; i++)
    {
      X509Certificate cert = chain[i];
      sha1.update(cert.getEncoded());
      md5.update(cert.getEncoded());
    }

    // Only the first (server leaf) certificate of the chain is stored.
    X509Certificate cert = chain[0];
    // The alias is the host plus "-1", so for host a.b it is "a.b-1". A later install for the same
    // host overwrites that entry.
    String alias = host + "-" + 1;
    ks.setCertificateEntry(alias, cert);

    // Overwrites the trust store file on disk with the updated store.
    OutputStream out = new FileOutputStream(file);
    ks.store(out, passphrase);
    out.close();

    logger.logAlways(className, "installCert", "Added certificate to keystore 'cacerts' using alias '" + alias + "'");
  }

  /**
   * Wraps a trust manager to record the last server chain it was asked to check.
   */
  private static class SavingTrustManager implements X509TrustManager
  {
    private final X509TrustManager tm;
    private X509Certificate[] chain;

    SavingTrustManager(X509TrustManager tm)
    {
      this.tm = tm;
    }

    /**
     * Returns an empty array rather than null.
     */
    public X509Certificate[] getAcceptedIssuers()
    {
      // Empty array rather than null
      return new X509Certificate[0];
   }

    /**
     * Only used on the client side, so client checks always throw.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
      throw new UnsupportedOperationException();
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
      // Stored before delegating, so the chain survives a CertificateException from the wrapped
      // manager.
      this.chain = chain;
      tm.checkServerTrusted(chain, authType);
    }
  }
  
  /**
   * State of the current file transfer. setFileProperties sets the target and expected size; the
   * listener writes chunks under the lock and lowers fileSize.
   */
  private File fileObj = null;
  private long fileSize = 0;
  /**
   * Both streams are null when no transfer file is open; writeFileResponse opens them on the first
   * chunk.
   */
  private FileOutputStream fout = null;
  private BufferedOutputStream out = null;
  
  /*
   Purpose - Stores the target file and the expected size for the binary data of an FTP transfer
   */  
  @Override
  public void setFileProperties(File fileObj, long fileSize)
  {
      // Closes any unfinished transfer first, so the next chunk opens the new target file.
      closeFileStreams();
      this.fileObj = fileObj;
      this.fileSize = fileSize;
  }

  
  /**
   * Writes each whole chunk while bytes are still expected, then closes the file once fileSize
   * reaches zero or below. For example, an expected 1500 with chunks of 1000 and 1000 leaves 500,
   * then -500, and the file is closed after the second chunk.
   */
  private void writeFileResponse(byte[] binary) throws IOException 
  {
    if(null == fout)
    {
      logger.logAlways(className, "writeFileResponse", "Creating object for fileObj = "+fileObj+", size = "+fileSize);
      // FileOutputStream's default mode replaces any existing file contents.
      fout = new FileOutputStream(fileObj);
      out = new BufferedOutputStream(fout); 
    }
    // The whole chunk is written even when it is larger than the bytes left, so fileSize can go
    // negative.
    if(fileSize > 0)
    {
      out.write(binary);
      out.flush();
      // The remaining count drives both the close below and getFTPStatus.
      fileSize = fileSize - binary.length;
    }
    //Close the streams once the expected size has been written
    if(fileSize <= 0)
    {
      try {
        if (null != out) {
          out.close();
          out = null;
        }

        if (null != fout) {
          fout.close();
          fout = null;
        }
        logger.logAlways(className, "writeFileResponse", "Successfully closed File stream = " + fileObj);
      } catch (Exception e) {

        logger.logAlways(className, "writeFileResponse", "Error to close File stream = " + fileObj);
        logger.error(className, "writeFileResponse", "Exception in recieving message from NDC = "+connectionInfo.getUrl()+": Error to close File stream = " + fileObj, e);
      }
    }
  }

  /*
   Purpose - Closes the streams of a transfer that did not reach its expected size
   */
  private void closeFileStreams()
  {
    // Called by setFileProperties and closeConnection. Both fields are cleared even if close
    // fails, so the next chunk opens a fresh stream.
    try
    {
      //closing the buffered stream closes the file stream beneath it
      if(null != out)
        out.close();
    }
    catch(IOException e)
    {
      logger.error(className, "closeFileStreams", "Error to close File stream = " + fileObj, e);
    }
    // The file stream is cleared without its own close call; the comment above explains why that
    // is enough.
    out = null;
    fout = null;
  }

  /**
   * True once no bytes remain expected, which also holds before any transfer has started, since
   * fileSize starts at 0.
   */
  @Override
  public boolean getFTPStatus()
  {
    if(fileSize <=0)
      return true;
    else
      return false;
  }
  

}
