/*
 * Base for connection types: connect stores a ConnectionInfo, runs validate (which subclasses
 * extend) and then returns the status byte from the subclass's createConnection. The two
 * string-based connect overloads build a ConnectionInfo and take the same path. Byte-buffer
 * transfers and getLocalAddress throw UNSUPPORTED_METHOD_EXCEPTION unless a subclass overrides
 * them.
 */
package com.dorrerio.commons.agent.api;

import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.commons.agent.impl.ConnectionInfo;

import java.net.URI;
import java.nio.ByteBuffer;

public abstract class AbstractConnection implements Connection {

    protected Logger logger;
    protected ConnectionInfo connectionInfo; 
    protected Constants.ConnectionType connectionType;
    private String className = "AbstractConnection";
    protected Constants.ConnectionSubType conSubType;

    /**
     * Default 5000, replaced by the base setConnectionTimeOut; an override such as the one in
     * BinarySocketConnection sets the socket time-out instead and leaves this field unchanged.
     */
    protected int connectionTimeOut = 5000;
    
    public AbstractConnection(Logger logger) {
        this.logger = logger;
    }
    
    @Override
     public byte connect(ConnectionInfo connectionInfo) throws ConnectionException {
        logger.logAlways(className, "connect", "Creating Connection!");
        this.connectionInfo = connectionInfo;
        StringBuilder sb = new StringBuilder();
        if (!validate(sb))
            throw new ConnectionException(sb.toString());
        
        return createConnection();
    }
     
  @Override
  public byte connect(String host, String port, boolean isSecure, URI uri) throws ConnectionException {
   // The port goes through Integer.parseInt, so a non-numeric port such as "80a" fails with an
   // unchecked NumberFormatException rather than a ConnectionException.
   connectionInfo = new ConnectionInfo(host, Integer.parseInt(port), uri , isSecure);
   return connect(connectionInfo);
 }

  @Override
  public byte connect(String host, String port, boolean isSecure) throws ConnectionException {
   connectionInfo = new ConnectionInfo(host, Integer.parseInt(port), isSecure);
   return connect(connectionInfo);
 }

  /**
   * Appends instead of replacing, so overrides call this first and add their own messages; a null
   * connectionInfo fails here before any subclass reads it.
   */
  protected boolean validate(StringBuilder sbError) {
      logger.debug(className, "validate", "Method called.");
      if (null == connectionInfo) {
          sbError.append(" Connection Info is not initialized.\n");
          return false;
      }
      return true;
  }
  
 protected abstract byte createConnection() throws ConnectionException;
  
 @Override
 public int sendRequest(ByteBuffer byteBuffer) throws ConnectionException {
      logger.info(className, "sendRequest(ByteBuffer byteBuffer)", "This method is not supported");
      throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method sendRequest(ByteBuffer byteBuffer) is not supported");
 }
  
 @Override
  public int readResponse(ByteBuffer byteBuffer) throws ConnectionException {
      logger.info(className, "readResponse(ByteBuffer byteBuffer)", "This method is not supported");
      throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(ByteBuffer byteBuffer) is not supported");
  }
 
  @Override
  public String getLocalAddress() throws ConnectionException{
      logger.info(className, "getLocalAddress()", "This method is not supported");
      throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(ByteBuffer byteBuffer) is not supported");
  }
  
   @Override
  public boolean setConnectionTimeOut(int timeOUT) throws ConnectionException{
      connectionTimeOut = timeOUT;
      return true;
  }
   
   @Override
  public String toString(){
       String message = null;
       try {
           message = "Host="+connectionInfo.getHost()+",Port="+connectionInfo.getPort()+",isSecure="+connectionInfo.isSecure()+",localHost="+getLocalHost()+",localPort="+getLocalPort();
       } catch (Exception e) {
           logger.error(className, "toString()", "Exception occured!", e);
           message = super.toString();
       }
       return message;
  }
}
