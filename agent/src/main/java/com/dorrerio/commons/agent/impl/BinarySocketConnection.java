/*
 * Plain TCP client: createConnection opens a keep-alive Socket to the validated host and port and
 * wraps it in a DataOutputStream for writes and a BufferedReader for reads. Sends write and
 * flush at once; line and byte reads both go through the reader, which takes each byte as one
 * char, so neither loses what the other has buffered. The I/O and time-out methods dereference
 * clientSocket or its streams, so they need a successful connect first; I/O failures surface as
 * ConnectionException with IO_ERROR or SOCKET_TIME_OUT.
 */
package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.AbstractConnection;
import com.dorrerio.commons.agent.api.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BinarySocketConnection extends AbstractConnection{
    
    /**
     * Null until createConnection, and null again after a successful closeConnection; the address
     * getters report "NA" while it is null.
     */
    private Socket clientSocket;
    /**
     * Set true once the socket opens and cleared at the start of closeConnection; a peer closing
     * the stream does not change it.
     */
    private boolean isConnected = false;
    /**
     * Wraps the socket's output stream once createConnection succeeds; every send writes to it and
     * flushes it at once. closeConnection closes it before the reader but does not set it back to
     * null.
     */
    private DataOutputStream dataOutputStream = null;
    /**
     * Built over the socket input with ISO_8859_1, so each received byte becomes exactly one char
     * in the range 0–255. readResponseLine, readResponse and readByte all share this one buffer.
     */
    private BufferedReader bufferedReader = null;
    /**
     * Tag passed to every logger call here. The base class keeps its own private field of the same
     * name, so the inherited connect and validate still log under "AbstractConnection".
     */
    private String className = "BinarySocketConnection";
    
    
    /**
     * Only stores the logger through the base constructor; no socket or stream exists until
     * connect reaches createConnection.
     */
    public BinarySocketConnection(Logger logger) {
        super(logger);        
    }
    
    /**
     * Adds host and port rules after the base null check. It returns on the first failure, so only
     * one message is appended here.
     */
    @Override
    protected boolean validate(StringBuilder sbError){
        if (!super.validate(sbError))
            return false;
        
        // The host is checked before the port, so an empty host with port 70000 reports only the
        // host message. With a valid host, port 0 or 70000 appends the port message, and ports 1
        // through 65535 pass.
        if ((connectionInfo.getHost() != null) && !connectionInfo.getHost().equals("")) {
            if (connectionInfo.getPort() > 0 && connectionInfo.getPort() <= 65535) 
                return true;
             
             sbError.append(" Port should be in the range of 0-65535 \n");
             return false;
         } 
         
         sbError.append(" Host Name is not initialized.\n");
         return false;
     }
    
    /**
     * The String is encoded with the platform default charset. Only IOException is caught and
     * wrapped, so a null message or an unconnected stream escapes as an unchecked exception.
     */
    @Override
    public  void sendRequest(String message)throws ConnectionException {
    	String messageInfo = "Sending message to server = " + connectionInfo + ", Connection Type = " + connectionType
                + ", Connection Sub-Type = " + conSubType + ", Request Message = " + message;

        try {
            logger.debug(className, "sendRequest", messageInfo);
            // getBytes() with no charset argument uses the default charset, which is a different
            // mapping from the ISO_8859_1 used on the read side.
            dataOutputStream.write(message.getBytes());
            dataOutputStream.flush(); 
        } catch (IOException e) {
            logger.error(className, "sendRequest", "Exception occured while sending the request",e);
            throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, e);
        }        
    }
    
    @Override
    public  void sendRequest(byte[] message, int length)throws ConnectionException {
    	// Delegates with offset 0, so the first length bytes of the array are sent.
    	sendRequest(message, 0, length);
    }
    
  /**
   * The offset and length must lie inside the array. DataOutputStream.write throws
   * IndexOutOfBoundsException otherwise, and the catch below does not wrap that exception.
   */
  @Override
    public  void sendRequest(byte[] message, int offset, int length)throws ConnectionException {
        // Concatenating the byte array logs its type and identity hash, not its contents.
        String messageInfo = "Sending message to server = " + connectionInfo + ", Connection Type = " + connectionType
                + ", Connection Sub-Type = " + conSubType + ", Request Message = " + message;

        try {
            logger.debug(className, "sendRequest", messageInfo); 
            dataOutputStream.write(message,offset,length);
            dataOutputStream.flush(); 
        } catch (IOException e) {
            logger.error(className, "sendRequest", "Exception in " + messageInfo,e);
            throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, e);
        }        
    }
    
    /**
     * The response is read only after the request has been flushed. The read blocks until a line
     * terminator or end of stream arrives, limited only by any SO_TIMEOUT set through
     * setConnectionTimeOut. A timeout surfaces from readResponseLine as SOCKET_TIME_OUT.
     */
    @Override
    public  String sendRequestAndWaitForResponse(String message)throws ConnectionException 
    {   
        String messageInfo = "Sending message to server = " + connectionInfo+ ", Connection Type = " + connectionType+ ", Connection Sub-Type = " + conSubType+", Request Message = " + message;
       
        try{

            logger.debug(className, "sendRequestAndWaitForResponse", messageInfo);
            dataOutputStream.write(message.getBytes());
            dataOutputStream.flush();            
            String messageSuccInfo= "Successfully sent message Message = " + message + " to server = " + connectionInfo + ", Connection Type = " + connectionType + ", Socket = " + clientSocket;
            logger.debug(className, "sendRequestAndWaitForResponse", messageSuccInfo);
        }catch(IOException e){
           logger.error(className, "sendRequestAndWaitForResponse", "Exception in " + messageInfo,e);
           throw new ConnectionException(ConnectionError.IO_ERROR,"Exception in " + messageInfo, e);
        }
        // Reached only after the write and flush succeed; returns the next line from
        // bufferedReader, or null if the server closed the stream, so callers must handle null.
        return readResponseLine();
    }
    
    @Override
    public  String sendRequestAndWaitForResponse(byte[] message, int length)throws ConnectionException 
    {   
        // The byte-array overload builds the same log text. As in the other array overload,
        // concatenating the array shows its identity rather than its bytes.
        String messageInfo = "Sending message to server = " + connectionInfo+ ", Connection Type = " + connectionType+ ", Connection Sub-Type = " + conSubType+", Request Message = " + message;
       
        try{

            logger.debug(className, "sendRequestAndWaitForResponse", messageInfo);
            logger.trace(messageInfo, "sendRequestAndWaitForResponse", messageInfo);
            dataOutputStream.write(message,0,length);
            dataOutputStream.flush();            
            String messageSuccInfo= "Successfully sent message Message = " + message + " to server = " + connectionInfo + ", Connection Type = " + connectionType + ", Socket = " + clientSocket;
            logger.debug(className, "sendRequestAndWaitForResponse", messageSuccInfo);
        }catch(IOException e){
           logger.error(className, "sendRequestAndWaitForResponse", "Exception in " + messageInfo,e);
           throw new ConnectionException(ConnectionError.IO_ERROR,"Exception in " + messageInfo, e);
        }
        // Same write-then-read order as the String overload, writing from index 0.
        return readResponseLine();
    }
    
    /**
     * readLine strips the terminator, which may be "\n", "\r" or "\r\n". Any bytes after the
     * terminator stay in bufferedReader for the next line, byte or block read.
     */
    @Override
    public String readResponseLine() throws ConnectionException {
        String messageInfo = "Reading response, Server Info = [ " + connectionInfo + "], Socket Adress =, [ " + clientSocket + " ] , Connection Type = " + connectionType + ", connection-subtype =" + conSubType;
        String message = null;

        try{

            logger.debug(className, "readResponseLine", messageInfo);
            message = bufferedReader.readLine();
            if(message == null){
                logger.error(className, "readResponseLine", "Connection is closed from server [" + connectionInfo + "], Socket = " + clientSocket + ", Connection Type =" + connectionType + ", connection subtype = " + conSubType);
            }else {
                // The reader took each byte as one char; the line's text is in the default charset.
                message = new String(message.getBytes(StandardCharsets.ISO_8859_1));
                // The "Read bytes" figure is the length of the decoded String. Under a multi-byte
                // default charset this can be smaller than the number of bytes the line held.
                logger.debug(className, "", "Received Message = " + message + ", Socket = " + clientSocket + ", Connection Type = " + connectionType+ ", connection subtype =" + conSubType +", Read bytes =" + message.length());
            }
            return message;
        } catch (SocketTimeoutException ex) {
           throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT,"Exception in " + messageInfo, ex);
        } catch(IOException ex){
           throw new ConnectionException(ConnectionError.IO_ERROR,"Exception in " + messageInfo, ex);
        }
    }

    /**
     * Fills the array from index 0. It returns the count actually read, which can be less than
     * length.
     */
    @Override
    public  int readResponse(byte[] message, int length) throws ConnectionException {
    	return readResponse(message, 0, length);
    }
    
    /**
     * Asks for up to the whole array. A null array fails on message.length with a
     * NullPointerException that is not wrapped.
     */
    @Override
    public  int readResponse(byte[] message) throws ConnectionException {
         return readResponse(message, 0, message.length);
    }
    
  /**
   * A new char array is allocated on each call and filled from the shared reader, so bytes already
   * buffered by an earlier readLine come first. The call does not guarantee a full read. For
   * example, with length 10 and only 4 bytes available, the method can return 4. At end of stream
   * read returns -1, the copy loop is skipped, and -1 is returned. A length of 0 returns 0.
   */
  @Override
    public  int readResponse(byte[] message, int offset, int length) throws ConnectionException {
        String messageInfo = "Reading response, Server Info = [ " + connectionInfo + "], Socket Adress =, [ " + clientSocket + " ] , Connection Type = " + connectionType + ", connection-subtype =" + conSubType;
        int readBytes = 0;
        
        try{

            logger.debug(className, "readResponse", messageInfo);
            char[] chars = new char[length];
            readBytes = bufferedReader.read(chars, 0, length);
            // Narrowing each char back to a byte is lossless only because the ISO_8859_1 reader
            // never yields a char above 255. The result is written at message[offset + i], so
            // offset + readBytes must fit in the array.
            for (int i = 0; i < readBytes; i++)
                message[offset + i] = (byte) chars[i];
            logger.debug(className, "readResponse", "Number of bytes Read = " + readBytes + ", Connection Type = " + connectionType + ", Socket = " + clientSocket + ", Server [" + connectionInfo + "]");
        }catch (SocketTimeoutException e) {
           throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT,"Exception in " + messageInfo, e);
        } catch(IOException ex){
           throw new ConnectionException(ConnectionError.IO_ERROR,"Exception in " + messageInfo, ex);
        }
        return readBytes;
    }
    
    /**
     * Each char-array overload of readResponse refuses with UNSUPPORTED_METHOD_EXCEPTION instead
     * of reading.
     */
    @Override
    public int readResponse(char[] message) throws ConnectionException {
      logger.info(className, "readResponse(char message[]", "This method is not supported");
      throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(char message[]) is not supported");
    }

    @Override
    public int readResponse(char[] message, int offset, int length) throws ConnectionException {
        logger.info(className, "readResponse(char message[], int offset, int length)", "This method is not supported");
        throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(char message[], int offset, int length) is not supported");
    }

    @Override
    public int readResponse(char[] message, int length) throws ConnectionException {
        logger.info(className, "readResponse(char message[], int length)", "This method is not supported");
        throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(char message[], int length) is not supported");
    }
    
    /**
     * Behaves the same as the inherited ByteBuffer read but logs under this class's tag.
     * sendRequest(ByteBuffer) and getLocalAddress are not overridden, so they keep the base
     * class's refusal.
     */
    @Override 
    public int readResponse(ByteBuffer byteBuffer) throws ConnectionException {
        logger.info(className, "readResponse(ByteBuffer byteBuffer)", "This method is not supported");
        throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(ByteBuffer byteBuffer) is not supported");
    }
    
    /**
     * Returns the single next byte as an int from 0 to 255, or -1 at end of stream. The log calls
     * this value a byte count, but it is the byte value itself.
     */
    @Override
    public int readByte() throws ConnectionException {
        String messageInfo = "Reading bytes, Server Info = [ " + connectionInfo + "], Socket Adress =, [ " + clientSocket + " ] , Connection Type = " + connectionType + ", connection-subtype =" + conSubType;
        int readBytes = 0;
        
        try{
            logger.debug(className, "readByte", messageInfo);
            readBytes = bufferedReader.read();
            logger.debug(className, "readByte", "Number of bytes Read = " + readBytes + ", Connection Type = " + connectionType + ", Socket = " + clientSocket + ", Server [" + connectionInfo + "]");
        }catch (SocketTimeoutException ex) {
           throw new ConnectionException(ConnectionError.SOCKET_TIME_OUT,"Exception in " + messageInfo, ex);
        } catch(IOException e){
           throw new ConnectionException(ConnectionError.IO_ERROR,"Exception in " + messageInfo, e);
        }
        return readBytes;
    }

  /**
   * The value is SO_TIMEOUT in milliseconds and limits only reads. For example, 3000 makes a read
   * that waits three seconds fail with SOCKET_TIME_OUT, and 0 means no limit. A negative value
   * makes setSoTimeout throw an unchecked IllegalArgumentException that is not wrapped. Calling
   * this before connect dereferences a null clientSocket.
   */
  @Override
  public boolean setConnectionTimeOut(int timeOUT) throws ConnectionException {

    logger.debug(className, "setConnectionTimeOut","Method called. Setting server socket  + [ " + connectionInfo + "], timout =" + timeOUT);

    try {
      clientSocket.setSoTimeout(timeOUT);
      return true;
    } catch (SocketException e) {
      logger.error(className, "setConnectionTimeOut","Exception occured while setting the socket time out :" + timeOUT, e);
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION,"Exception occured while setting the socket time out :" + timeOUT, e);
    }
  }
  
  @Override
  public int getConnectionTimeOut() throws ConnectionException {

    logger.debug(className, "getConnectionTimeOut","Method called to check time-out for socket server " + clientSocket);

    try {
      
      // Reads SO_TIMEOUT back from the socket rather than the inherited field, so it reports 0 (no
      // limit) until setConnectionTimeOut is called.
      return clientSocket.getSoTimeout();
    } catch (SocketException e) {
      // Only the SocketException from getSoTimeout is wrapped. Before connect, the null
      // clientSocket gives an unchecked NullPointerException instead.
      throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION,"Caught Exception in getting connection time-out for socket =" + clientSocket, e);
    }    
  }
  
  @Override
  public boolean isConnected() {
    return isConnected;
  }

  /**
   * Any exception during the closes is logged, not rethrown, and the method returns false. In that
   * case clientSocket is not nulled, so the address getters keep reading the old socket. Calling
   * the method a second time closes already-closed streams again and returns true.
   */
  @Override
  public boolean closeConnection() throws ConnectionException {

    logger.logAlways(className, "closeConnection","Method called. Closing connection with server [ " + connectionInfo + " ].");

    try {

      // The flag is cleared before any close runs, so isConnected reports false even if a close
      // below throws.
      isConnected = false;

      // Closing either stream taken from a Socket also closes the socket. The later
      // clientSocket.close is therefore reached only on paths where the stream fields are null.
      if (dataOutputStream != null)
        dataOutputStream.close();

      if (bufferedReader != null)
        bufferedReader.close();

      if (clientSocket != null)
        clientSocket.close();
      clientSocket = null;

      return true;
    } catch (Exception e) {
      logger.error(className, "closeConnection","Error occured in closing connection with server [ " + connectionInfo + "]", e);
    }
    return false;
  }
     
    @Override
    public String getLocalHost(){
       // Host name resolved from the socket's local address; "NA" before connect or after close.
       if(clientSocket != null)
           return clientSocket.getLocalAddress().getHostName();
       else
        return "NA";
    }
    
    /**
     * The local port is the one the operating system picked for this client end of the connection.
     */
    @Override
    public String getLocalPort() {
        if(clientSocket != null)
            return String.valueOf(clientSocket.getLocalPort());
       else
        return "NA";
    }
    
    @Override
    public String getRemoteHost() {
         // InetAddress's toString gives "hostname/address", with an empty host part when no name
         // was resolved.
         if(clientSocket != null)
           return String.valueOf(clientSocket.getInetAddress());
       else
        return "NA";
    }
    
    /**
     * Returns the peer's port as held by the socket, which matches connectionInfo's port for a
     * connection opened here.
     */
    @Override
    public String getRemotePort() {
       if(clientSocket != null)
          return String.valueOf(clientSocket.getPort());
       else
        return "NA";
    }
    
    /**
     * Both URL getters refuse with UNSUPPORTED_METHOD_EXCEPTION, since a raw socket has no URL.
     */
    @Override
    public String getURL() throws ConnectionException {
      logger.info(className, "getURL()", "This method is not supported");
      throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method getURL() is not supported");
    }
    
     @Override
    public String getBaseURL() throws ConnectionException {
      logger.info(className, "getURL()", "This method is not supported");
      throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method getURL() is not supported");
    }

    /**
     * Returns 1 on success and -2 when validation fails. Validation failure is logged rather than
     * thrown, unlike in connect. Host lookup and socket errors are thrown as ConnectionException.
     */
    @Override
    protected byte createConnection() throws ConnectionException {
         logger.debug(className, "createConnection", "Method called.");
        
        try {             
            StringBuilder sb = new StringBuilder();
            if (!validate(sb)) {
                logger.error(className, "createConnection", sb.toString());
                return -2;
            }

            // The Socket constructor resolves the host and blocks until the connection is made or
            // the operating system gives up. The inherited connectionTimeOut field is not applied
            // to this step.
            clientSocket = new Socket(connectionInfo.getHost(), connectionInfo.getPort());
            // Keep-alive lets the operating system probe an idle connection, so a dead peer
            // eventually shows up as an I/O error.
            clientSocket.setKeepAlive(true);
            // The flag is set as soon as the socket opens, before either stream has been created.
            isConnected = true;
            
            dataOutputStream = new DataOutputStream(clientSocket.getOutputStream());
            // ISO_8859_1 is what lets the byte-array and readByte reads recover the exact bytes
            // received from the chars this reader returns.
            bufferedReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), StandardCharsets.ISO_8859_1));    
            String message = "Server  [" +connectionInfo.getHost() + ":" + connectionInfo.getPort() + "] is connected successfully";      
            logger.logAlways(className, "createConnection", message);
            
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so this catch must come before
            // the general one to be reported as UNKNOWN_HOST rather than IO_ERROR.
            throw new ConnectionException(ConnectionError.UNKNOWN_HOST, "Unable to make connection with server =" + connectionInfo.getHost() + ":" + connectionInfo.getPort() + ", " + connectionInfo.getPort(), e);
        } catch (IOException e) {
            throw new ConnectionException(ConnectionError.IO_ERROR, "Unable to make connection with server =" + connectionInfo.getHost() + ":" + connectionInfo.getPort() + ", " + connectionInfo.getPort(), e);
        }
        return 1;
    }

    /**
     * File transfer settings have no effect on this connection type, so the method body is empty.
     */
    @Override
    public void setFileProperties(File fileObj, long fileSize) {
    }
    
    /**
     * Always reports false, since this class performs no FTP transfer.
     */
    @Override
    public boolean getFTPStatus() {
        return false;
    }
}
