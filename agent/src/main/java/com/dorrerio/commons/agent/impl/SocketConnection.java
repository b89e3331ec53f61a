/*
 * Wraps one TCP client socket as a connection. createConnection validates the host and port,
 * closes any previous socket, opens a new keep-alive socket, and attaches a line reader and the
 * raw output stream to it. The sendRequest methods write and flush bytes, and
 * sendRequestAndWaitForResponse writes and then blocks in readResponseLine for one text line.
 * Character reads go through the shared BufferedReader, while byte reads and readByte go straight
 * to the socket's input stream. closeConnection nulls the streams and the socket and clears
 * isConnected, so createConnection must run again before any further send or read.
 */
package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.AbstractConnection;
import com.dorrerio.commons.agent.api.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SocketConnection extends AbstractConnection
{
  /**
   * The live socket. It is null before the first connect and after a successful close, and each
   * createConnection replaces it.
   */
  protected Socket clientSocket;

  
  /**
   * All send methods write here with no null check. Before createConnection or after
   * closeConnection, sendRequest therefore fails with a NullPointerException, which its
   * IOException catch does not convert, while sendRequestAndWaitForResponse catches Exception and
   * wraps it.
   */
  protected OutputStream os = null;
  /**
   * Only createConnection sets this to true, and only closeConnection sets it to false. Failed
   * reads or writes leave it unchanged, so it reflects the last connect or close call, not the
   * socket's real state.
   */
  private boolean isConnected = false;
  /**
   * Decodes the socket input with the platform default charset, because InputStreamReader is built
   * without one. Only readResponseLine and the char readResponse methods read through it.
   */
  private BufferedReader br = null;
  
  private String className = "SocketConnection";

  public SocketConnection(Logger logger)
  {
    super(logger);
   
  }

  @Override
  protected boolean validate(StringBuilder sbError)
  {
    // The superclass checks run first and append their errors to the same sbError, so one builder
    // collects every message.
    if (!super.validate(sbError))
      return false;

    if ((connectionInfo.getHost() == null) || (connectionInfo.getHost().equals("")))
    {
      sbError.append("Host Name is not initialized.\n");
      return false;
    }
    
    // Only ports 1 to 65535 pass. For example, port 0 or -1 returns false with the range message.
    if ((connectionInfo.getPort() <= 0) || (connectionInfo.getPort() > 65535))
    {
      sbError.append(" Port should be in the range of 0-65535 \n");
      return false;
    }

    return true;
  }

  @Override
  protected byte createConnection() throws ConnectionException
  {
    try
    {
      StringBuilder sb = new StringBuilder();

      // A validation failure returns -2 without throwing, and success returns 1. Socket creation
      // errors are thrown instead, as UNKNOWN_HOST or IO_ERROR.
      if (!validate(sb))
      {
        logger.error(className, "createConnection", sb.toString());
        return -2;
      }

      // Close an already connected socket before creating a new connection
      if (clientSocket != null  && clientSocket.isConnected())
      	this.closeConnection();
      
      // This constructor resolves and connects in one step with no timeout argument. The
      // SO_TIMEOUT set later through setConnectionTimeOut applies only to reads.
      clientSocket = new Socket(connectionInfo.getHost(), connectionInfo.getPort());
      clientSocket.setKeepAlive(true);

      isConnected = true;
    
      br = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
      os = clientSocket.getOutputStream();
      
      String message = "Server  [" + connectionInfo.getHost() + ":" + connectionInfo.getPort() + "] is connected successfully";
      logger.logAlways(className, "createConnection", message);

      return 1;
    }
    catch (UnknownHostException e)
    {
      throw new ConnectionException(ConnectionError.UNKNOWN_HOST, "Unable to make connection with server =" + connectionInfo.getHost() + ", "
          + connectionInfo.getPort(), e);
    }
    catch (IOException e)
    {
      throw new ConnectionException(ConnectionError.IO_ERROR, "Unable to make connection with server =" + connectionInfo.getHost() + ", "
          + connectionInfo.getPort(), e);
    }
  }
  
  @Override
  public void sendRequest(String message) throws ConnectionException
  {
    // getBytes() encodes with the platform default charset, so both ends must agree on that
    // encoding.
    byte outputByteBuffer[] = message.getBytes();
    
    sendRequest(outputByteBuffer, outputByteBuffer.length);
  }
  
  @Override
  public void sendRequest(byte[] message, int length) throws ConnectionException
  {
    sendRequest(message, 0, length);
  }
  
  @Override
  public void sendRequest(byte[] message, int offset, int length) throws ConnectionException
  {

    // new String(message) decodes the whole array for the log text, not just the offset..length
    // range that is actually written.
    String messageInfo = "Sending message to server = " + connectionInfo.toString() + ", Request Message = " + new String(message);

    try
    {
      logger.debug(className, "sendRequest" , messageInfo);

      os.write(message, offset, length);
      // Flushing makes sure the bytes are handed to the socket before the method returns.
      os.flush();

      String messageSuccInfo  = "Successfully sent message Message = "+ new String(message, offset, length) + " to server = "+ connectionInfo.toString();
      logger.debug(className, "sendRequest", messageSuccInfo);
    }
    catch (IOException e)
    {
      logger.error(className, "sendRequest", "Exception occured while sending the request", e);
      throw new ConnectionException(ConnectionError.IO_ERROR, "Exception occured while sending the request", e);
    }
  }


  
  @Override
  public String sendRequestAndWaitForResponse(String message) throws ConnectionException
  {
    
    logger.debug(className, "sendRequestAndWaitForResponse", "Message to Send : " + message);
    // Encodes with the default charset, just like sendRequest(String).
    byte[] outputByteBuffer = message.getBytes();

    return sendRequestAndWaitForResponse(outputByteBuffer, outputByteBuffer.length);
  }
  
  @Override
  public String sendRequestAndWaitForResponse(byte[] message, int len) throws ConnectionException
  {
    
    String messageInfo = "Sending message to server = " + connectionInfo.toString() + ", Request Message = " + new String(message);

    try
    {
      logger.debug(className, "sendRequestAndWaitForResponse" , messageInfo);
      
      os.write(message, 0, len);
      os.flush();
      
      String messageSuccInfo  = "Successfully sent message Message = "+ new String(message, 0, len) + " to server = "+ connectionInfo.toString() + ", Socket = "+ clientSocket;
      logger.debug(className, "sendRequestAndWaitForResponse", messageSuccInfo);
     
    }
    catch (Exception ex)
    {
      logger.error(className, "sendRequestAndWaitForResponse", "ERROR In : " + messageInfo, ex);
      throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, ex);
    }
    
    // The read happens outside the try. Write failures become IO_ERROR here, while read failures
    // keep the SOCKET_TIME_OUT or SOCKET_EXCEPTION codes from readResponseLine.
    return readResponseLine();
    
  }

  /**
   * API to read one line message from buffer.
   * 
   * @return String
   */
  @Override
  public String readResponseLine() throws ConnectionException
  {
    String clientMessage = null;
    String messageInfo = "Reading response, Server Info = [ " + connectionInfo.toString() + "], Socket Adress =, [ " + clientSocket + " ] ";
    logger.debug(className, "readResponseLine", messageInfo);

    try
    {
      // If the socket or a stream is missing, the connection is closed first so the object ends
      // fully reset before SOCKET_EXCEPTION is thrown.
      if ( clientSocket == null || clientSocket.isClosed() || br == null || os == null )
      {
        // Close the connection when the socket or one of its streams is not initialised
        closeConnection();
        throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Internal Socket Error ..");
      }

      // Blocks until a line terminator, end of stream, or the SO_TIMEOUT expires. The returned
      // text has the terminator stripped.
      clientMessage = br.readLine();
      
      // A null line means the peer ended the stream. It is reported as SOCKET_EXCEPTION, but
      // unlike the guard above, this path does not close the connection.
      if (clientMessage == null)
      {
        throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Internal Socket Error ..");
      }
    }
    catch (SocketTimeoutException e)
    {
      throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT, "Exception in " + messageInfo, e);
    }
    catch (IOException ex)
    {
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Exception in " + messageInfo, ex);
    }

    logger.info(className, "readResponseLine", "Client Message :"  + clientMessage);

    return clientMessage;
  }

  @Override
  public int readResponse(char[] message) throws ConnectionException
  {
    // Reads into the whole array from index 0, up to message.length chars.
    return readResponse(message, message.length);
  }
  
  /**
   * @param message
   * @param offset
   * @param length
   * API To read characters from the socket connection input stream.
   * NOTE : Here I use bufferedReader to read character as some sites return content in characters.
   * @return number of characters read
   */
  @Override
  public int readResponse(char[] message,int offset, int length) throws ConnectionException
  {
    int characterReadCount=0;
    String messageInfo = "Method called. Server Info = [ " + connectionInfo.toString() + "], Socket Adress =, [ " + clientSocket + " ] ";
    logger.debug(className, "readResponse", messageInfo);
    logger.trace(className, "readResponse", messageInfo);

    try
    {
      // Blocks until at least one char is available. It may return fewer than length chars, and
      // returns -1 at end of stream, which is passed on unchanged.
      characterReadCount = br.read(message, offset, length);
      
      return characterReadCount;
    }
    catch (SocketTimeoutException ex)
    {
      throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT, "Exception in " + messageInfo, ex);
    }
    catch (IOException e)
    {
      throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, e);
    }
  }
  
  @Override
  public int readResponse(char[] message, int length) throws ConnectionException
  {
    return readResponse(message, 0, length);
  }
  
  /**
   * Method to read one byte of data from input stream as it not giving error on failure of 
   * connection that's why this method is used to check the failure of socket or connection.
   * @throws ConnectionException 
   * 
   */
  @Override
  public int readByte() throws ConnectionException
  {
    int readBytes = 0;
    String messageInfo = "Method called. Server Info = [ " + connectionInfo.toString() + "], Socket Adress =, [ " + clientSocket + " ] ";

    try
    {
      logger.debug(className, "readByte", messageInfo);
      // Returns one byte as 0 to 255, or -1 once the peer has closed, which is why callers use it
      // as a liveness probe. It bypasses br, so bytes already buffered inside br are not seen
      // here.
      readBytes = clientSocket.getInputStream().read();
      logger.debug(className, "readByte", "Number of bytes Read = " + readBytes + ", Socket = "+ clientSocket + ", Server ["+connectionInfo.toString() + "]");
      
      return readBytes;
    }
    catch (SocketTimeoutException e)
    {
      throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT, "Exception in " + messageInfo, e);
    }
    catch (IOException ex)
    {
      throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, ex);
    }
  }

  @Override
  public int readResponse(byte[] message, int length ) throws ConnectionException
  {
    return readResponse(message, 0, length);
  }


  @Override
  public int readResponse(byte[] message) throws ConnectionException
  {
    return readResponse(message, 0, message.length);
  } 

  @Override
  public int readResponse(byte[] message, int offset, int length) throws ConnectionException
  {
    String messageInfo = "Reading response, Server Info = [ " + connectionInfo.toString() + "], Socket Adress =, [ " + clientSocket + " ] ";
    int readBytes = 0;
    
    try
    {
      logger.debug(className, "readResponse", messageInfo);
      // Reads raw bytes directly from the socket stream. It returns the count actually read,
      // possibly fewer than length, or -1 at end of stream, and data already buffered in br is
      // skipped.
      readBytes = clientSocket.getInputStream().read(message, offset, length);
      logger.debug(className, "readResponse", "Number of bytes Read = " + readBytes + ", Socket = "+ clientSocket + ", Server ["+connectionInfo.toString() + "]");
     
      return readBytes;
    }
    catch (SocketTimeoutException e)
    {
      throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT, "Exception in " + messageInfo, e);
    }
    catch (IOException ex)
    {
      throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, ex);
    }
  }

  @Override
  public boolean setConnectionTimeOut(int timeOUT) throws ConnectionException
  {
    try
    {
      // With no socket yet, nothing is stored and true is still returned, so the timeout must be
      // set after createConnection. The value is in milliseconds, and 0 means reads wait forever.
      if (clientSocket != null)
        clientSocket.setSoTimeout(timeOUT);
    }
    catch (SocketException e)
    {
      logger.error(className, "setConnectionTimeOut", "Exception occured while setting the socket time out :" + timeOUT, e);
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Exception occured while setting the socket time out :" + timeOUT, e);
    }
    
    return true;
  }
  
  /**
   * This method is to get time-out for concerned socket
   */
	@Override
	public int getConnectionTimeOut() throws ConnectionException
	{
		logger.debug(className, "getConnectionTimeOut", "Method called to check time-out for socket server " + clientSocket);

		try
		{
			if (clientSocket == null)
				throw new ConnectionException(ConnectionError.NOT_CONNECTED, "No socket to get the time-out of");
			// The value is in milliseconds, and 0 means no read timeout is set.
			return clientSocket.getSoTimeout();
		} catch (SocketException e)
		{
			throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Caught Exception in getting connection time-out for socket =" + clientSocket, e);
		}
	}

  /**
   * This method is using for checking the status
   * @return true if connected successfully
   */
  @Override
  public boolean isConnected()
  {
    return isConnected;
  }

  
  /**
   * This method is to close connection.
   * @return false if an error occurred while closing
   */
  @Override
  public boolean closeConnection()
  {
	logger.logAlways(className, "closeConnection", "Method called. Closing connection with server [ " + connectionInfo.toString() + " ].");

    try
    {
      // Cleared first, so isConnected() reports false even if one of the close steps below throws.
      isConnected = false;

      if(br != null)
      {
        // Closing a socket's input stream also closes the socket itself, so by the time
        // clientSocket.close() runs below, the socket is normally already closed.
        br.close();
        br = null;
      }

      if (os != null)
      {
        os.close();
        os = null;
      }
      
      if (clientSocket != null) 
         clientSocket.close();
      
      // On success the reference is dropped, so the host and port getters return "NA" afterwards.
      if(null != clientSocket && clientSocket.isClosed()) // Check if control connection is closed successfully or not
      {
    	logger.debug(className, "closeConnection", "Control Connection closed Successfully for [ " + connectionInfo.toString() + "]");
    	clientSocket = null;
      }
      else
      {
        // Only reached if the socket still reports open after close. The retries below can block
        // the caller for up to about five seconds.
        checkConnection5times();
      }

    }
    catch (Exception e)
    {
      // Any exception returns false. Fields already nulled before the failure stay null, so the
      // object may be left partly reset.
      logger.error(className, "closeConnection", "Error occured in closing connection with server [ " + connectionInfo.toString() + "]", e);
      return false;
    }

    return true;
  }

  /**
   * Retries closing the socket up to five times, one second apart.
   */
  private void checkConnection5times()
  {
    // Makes at most five attempts, each after a one-second sleep. An exception in one attempt is
    // logged and the loop continues; an interrupt ends it.
    for(int i = 0; i < 5; i++)
    {
      try
      {
        // for every 1 second after retry to closing the control connection
        try
        {
          Thread.sleep(1000); 
        }catch(InterruptedException e)
        {
          // keeps the interrupt for the caller and gives up the retries
          Thread.currentThread().interrupt();
          break;
        }
        if(clientSocket !=null) 
          clientSocket.close();
        if(null != clientSocket && clientSocket.isClosed())
        {
          logger.debug(className, "checkConnection5times", "Control Connection closed Successfully for [ " + connectionInfo.toString() + "]");
          clientSocket = null;
          break;
        }
        
        // Stops early if another step has already dropped the socket reference.
        if(null == clientSocket)
          break;
      }catch(Exception e)
      {
        logger.error(className, "checkConnection5times", "Exception occurred", e);
      }
    }
  }
  
	@Override
	public String getLocalHost()
	{
		// Returns "NA" before the first connect and after a successful close, because clientSocket
		// is null in both cases.
		if (clientSocket != null)
			return clientSocket.getLocalAddress().getHostAddress();

		return "NA";
	}

	@Override
	public String getLocalPort()
	{
		if (clientSocket != null)
			return String.valueOf(clientSocket.getLocalPort());

		return "NA";
	}

	@Override
	public String getRemoteHost()
	{
		if (clientSocket != null)
			return clientSocket.getInetAddress().getHostAddress();
		return "NA";
	}

	@Override
	public String getRemotePort()
	{
		if (clientSocket != null)
			return String.valueOf(clientSocket.getPort());

		return "NA";
	}
	
	@Override
	public String getURL()   throws ConnectionException
    {
	  logger.info(className, "getURL()", "This method is not supported");
	  // Always throws UNSUPPORTED_METHOD_EXCEPTION, since this connection type has no URL.
	  throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION,"This method getURL() is not supported");

    }
	
	@Override
	public String getBaseURL()   throws ConnectionException
    {
	  logger.info(className, "getBaseURL()", "This method is not supported");
	  // Always throws, just like getURL.
	  throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION,"This method getBaseURL() is not supported");
    }

	@Override
	public String getLocalAddress()
	{
		// InetAddress.toString() yields the "hostname/address" form, unlike getLocalHost, which
		// returns only the numeric address.
		if (clientSocket != null)
			return clientSocket.getLocalAddress().toString();

		return "NA";
	}

	/**
	 * Does nothing for socket connections.
	 */
	@Override
	public void setFileProperties(File fileObj, long fileSize)
	{
	}
	
	@Override
	public boolean getFTPStatus()
	{
		// Always returns false for socket connections.
		return false;
	}
}
