/*
 * Contract every connection type implements: connect variants returning a byte status, blocking
 * sends and reads over several buffer types, time-out control, closing and address lookups.
 * AbstractConnection supplies the connect path and default unsupported versions of some methods,
 * and BinarySocketConnection fills the rest in over a plain socket. In that implementation the
 * streams exist only after createConnection, so the other calls presume a successful connect
 * first.
 */
package com.dorrerio.commons.agent.api;

import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.commons.agent.impl.ConnectionInfo;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;

public interface Connection {
     /**
      * In AbstractConnection the byte is whatever createConnection returns; BinarySocketConnection
      * gives 1 on success and -2 when validation fails.
      */
     byte connect(ConnectionInfo connectionInfo) throws ConnectionException;
     byte connect(String host, String port, boolean isSecure, URI uri) throws ConnectionException;
     byte connect(String host, String port, boolean isSecure) throws ConnectionException;
     void sendRequest(String message) throws ConnectionException ;
     void sendRequest(byte[] message, int length) throws ConnectionException ;
     void sendRequest(byte[] message, int offset, int length) throws ConnectionException;
     int sendRequest(ByteBuffer byteBuffer) throws ConnectionException;
     /**
      * Writes the message and then blocks for one line of reply, so the server must end its answer
      * with a line terminator.
      */
     String sendRequestAndWaitForResponse(String message) throws ConnectionException ;
     String sendRequestAndWaitForResponse(byte[] message, int length) throws ConnectionException;
     String readResponseLine() throws ConnectionException ;
     int readResponse(byte[] message) throws ConnectionException;
     int readResponse(byte[] message, int offset, int length) throws ConnectionException;
     int readResponse(byte[] message, int length) throws ConnectionException;
     int readResponse(char[] message) throws ConnectionException;
     int readResponse(char[] message, int offset, int length) throws ConnectionException;
     int readResponse(char[] message, int length) throws ConnectionException;
     int readByte() throws ConnectionException;
     boolean setConnectionTimeOut(int timeOut) throws ConnectionException;
     int getConnectionTimeOut() throws ConnectionException ;
     boolean isConnected();
     boolean closeConnection() throws ConnectionException;
     String getLocalAddress() throws ConnectionException;
     String getLocalHost() throws ConnectionException;
     String getLocalPort() throws ConnectionException;
     String getRemoteHost() throws ConnectionException;
     String getRemotePort() throws ConnectionException;
     String getURL() throws ConnectionException;
     String getBaseURL() throws ConnectionException;
     public String toString();
     public int readResponse(ByteBuffer byteBuffer) throws ConnectionException;
     public void setFileProperties(File fileObj, long fileSize);
     public boolean getFTPStatus();
 }
