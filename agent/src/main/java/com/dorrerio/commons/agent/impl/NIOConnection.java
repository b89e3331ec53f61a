/*
 * Connects to a single host and port over a java.nio SocketChannel and serves the agent connection
 * calls through that one channel. createConnection must run first: it validates the host and port,
 * opens the channel, connects while the channel is still blocking, then switches it to
 * non-blocking mode and registers it with a selector for reads. String sends are encoded as UTF-8
 * and, like byte sends, end in direct channel writes. Reads fill the caller's arrays or buffers,
 * and only the ByteBuffer read waits on the selector. closeConnection releases the channel and
 * selector and resets the connected flag, and several interface methods are not supported and
 * always throw.
 */
package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.AbstractConnection;
import com.dorrerio.commons.agent.api.Logger;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.AlreadyConnectedException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class NIOConnection extends AbstractConnection {
	/**
	 * Direct scratch buffer of 4096 bytes, grown where a message is larger, cleared at the start
	 * of each offset-based send, so it carries nothing from one send to the next.
	 */
	private ByteBuffer nioMsgBuffer = ByteBuffer.allocateDirect(4096);
	/**
	 * All sends and reads go through this channel. It is null until createConnection and again
	 * after closeConnection, which is why the address getters and setConnectionTimeOut check it
	 * for null.
	 */
	protected SocketChannel NIOCollectorChannel = null;
    /**
     * UTF-8 charset and its encoder, used by stringToByteBuffer to turn string requests into
     * bytes. One encoder instance serves every string send on this object.
     */
    public Charset charset = Charset.forName("UTF-8");
    public CharsetEncoder encoder = charset.newEncoder();
	/**
	 * Set only after createConnection has connected and registered the channel, and cleared first
	 * in closeConnection. isConnected reports this flag, not the live socket state.
	 */
	private boolean isConnected = false;
	private String className = "NIOConnection";
	/**
	 * Opened in createConnection, with the channel registered on it for OP_READ.
	 * readResponse(ByteBuffer) selects on it to wait for incoming data.
	 */
	private Selector selector = null;

	/**
	 * Only passes the logger to the superclass. No socket or selector exists until
	 * createConnection runs.
	 */
	public NIOConnection(Logger logger) {
		super(logger);
	}

	/**
	 * This method validate and take create connection decision.
	 */

	@Override
	protected boolean validate(StringBuilder sbError) {
		// The superclass checks run first. If they fail, this returns at once with whatever they
		// appended to sbError.
		if (!super.validate(sbError)) {
			return false;
		}
		// Null and empty host names are both rejected before any socket is opened.
		if ((connectionInfo.getHost() == null) || connectionInfo.getHost().equals("")) {
			sbError.append(" Host Name is not initialized.\n");
			return false;
		}
		// Accepted ports are 1 through 65535, so 0, negative values and, for example, 70000 all
		// fail here.
		if (connectionInfo.getPort() <= 0 || connectionInfo.getPort() > 65535) {
			sbError.append(" Port should be in the range of 0-65535 \n");
			return false;
		}

		return true;
	}

	/**
	 * To make a connection with the server
	 * 
	 * @return byte
	 * @throws ConnectionException
	 */

	@Override
	protected byte createConnection() throws ConnectionException {
		// The success text is built up front but logged only after the try block finishes without
		// throwing.
		String message = "Server  [" + connectionInfo.getHost() + ":" + connectionInfo.getPort() + "] is connected successfully";
		try {
			StringBuilder sb = new StringBuilder();
			// A validation failure is reported through the log and the return value -2 rather than
			// an exception. A successful connect returns 1.
			if (!validate(sb)) {
				logger.error(className, "createConnection", sb.toString());
				return -2;
			}

			// A newly opened channel is in blocking mode, so the connect below blocks until the
			// connection is made or fails, and no finishConnect step is needed.
			NIOCollectorChannel = SocketChannel.open();
			// Building the address tries to resolve the host name. If that fails, connect throws
			// UnresolvedAddressException, which is mapped to its own error code below.
			SocketAddress socketAddress = new InetSocketAddress(connectionInfo.getHost(), connectionInfo.getPort());
			// A 30000 ms timeout is set on the channel's socket before connecting.
			// setConnectionTimeOut and readResponse(ByteBuffer) change it later.
			NIOCollectorChannel.socket().setSoTimeout(30000);
			NIOCollectorChannel.connect(socketAddress);

			// Getting the Selector object
			selector = Selector.open();

			// Non-blocking mode must be set before register, which rejects blocking channels. From
			// here on, writes and reads return at once and may move fewer bytes than asked, or
			// none.
			NIOCollectorChannel.configureBlocking(false);
			// Registering OP_READ to the spawned Channel
			NIOCollectorChannel.register(selector, SelectionKey.OP_READ);

			// set isConnected in order to tell whether channel is connected.
			isConnected = true;
		}

		catch (ClosedByInterruptException interruptException) {
			// Each failure is logged and rethrown as a ConnectionException with its own
			// ConnectionError code. ClosedByInterruptException has to be caught before
			// AsynchronousCloseException and ClosedChannelException, its superclasses, or the
			// later catches would not compile.
			logger.error(className, "createConnection", "Exception while creating connection with server", interruptException);
			throw new ConnectionException(ConnectionError.CLOSED_BY_INTERRUPT_EXCEPTION, "Exception in While creating connection with server",
					interruptException);
		}

		catch (AsynchronousCloseException asynchronousCloseException) {
			logger.error(className, "createConnection", "Exception while creating connection with server", asynchronousCloseException);
			throw new ConnectionException(ConnectionError.ASYNCHRONOUS_CLOSE_EXCEPTION, "Exception in While creating connection with server",
					asynchronousCloseException);
		}

		catch (AlreadyConnectedException alreadyConnectedException) {
			logger.error(className, "createConnection", "Exception while creating connection with server", alreadyConnectedException);
			throw new ConnectionException(ConnectionError.ALREADY_CONNECTED__EXCEPTION, "Exception in While creating connection with server",
					alreadyConnectedException);
		}

		catch (ConnectionPendingException connectionPendingException) {
			logger.error(className, "createConnection", "Exception while creating connection with server", connectionPendingException);
			throw new ConnectionException(ConnectionError.CONNECTION_PENDING__EXCEPTION, "Exception in While creating connection with server",
					connectionPendingException);
		} catch (ClosedChannelException closedChannelException) {
			logger.error(className, "createConnection", "Exception while creating connection with server", closedChannelException);
			throw new ConnectionException(ConnectionError.CLOSED_CHANNEL_EXCEPTION, "Exception in While creating connection with server",
					closedChannelException);
		} catch (UnresolvedAddressException unresolvedAddressException) {
			logger.error(className, "createConnection", "Exception while creating connection with server", unresolvedAddressException);
			throw new ConnectionException(ConnectionError.UNRESOLVED_ADDRESS_EXCEPTION, "Exception in While creating connection with server",
					unresolvedAddressException);
		}

		catch (UnsupportedAddressTypeException unsupportedAddressTypeException) {
			logger.error(className, "createConnection", "Exception while creating connection with server", unsupportedAddressTypeException);
			throw new ConnectionException(ConnectionError.UNSUPPORTED_ADDRESSTYPE_EXCEPTION, "Exception in While creating connection with server",
					unsupportedAddressTypeException);
		}

		catch (SecurityException securityException) {
			logger.error(className, "createConnection", "Exception while creating connection with server", securityException);
			throw new ConnectionException(ConnectionError.SECURITY_EXCEPTION, "Exception in While creating connection with server",
					securityException);

		}

		catch (IOException e) {
			logger.error(className, "createConnection", "Exception while creating connection with server", e);
			// Any other IOException, such as a refused connection, is reported with the host and
			// port in the message.
			throw new ConnectionException(ConnectionError.IO_ERROR, "Unable to make connection with server =" + connectionInfo.getHost() + ", "
					+ connectionInfo.getPort(), e);
		}

		// Reached only when nothing escaped the try block, so a return value of 1 always means the
		// channel is connected and registered.
		logger.logAlways(className, "createConnection", message + "i.e.Data Connection Created Successfully!");
		return 1;
	}

	/**
	 * To send request
	 * 
	 * @param message
	 * @throws ConnectionException
	 */

	@Override
	public void sendRequest(String message) throws ConnectionException {
		
			// Encodes the string as UTF-8 and writes it whole through sendRequest(ByteBuffer). The
			// byte count that call returns is dropped here.
			sendRequest(stringToByteBuffer(message));
		}
	/**
	 * Returns the encoded bytes in a buffer starting at position 0, with the limit at the encoded
	 * length; for example, "héllo" becomes 6 bytes because é takes two. If encoding throws, the
	 * error is logged and thrown on as ILLEGAL_ARGUMENT_EXCEPTION.
	 */
	private ByteBuffer stringToByteBuffer(String msg) throws ConnectionException {
		    try {
		      return encoder.encode(CharBuffer.wrap(msg));
		    } catch(Exception e) { 
            logger.error(className, "stringToByteBuffer", "Exception Occured :", e); 
		      throw new ConnectionException(ConnectionError.ILLEGAL_ARGUMENT_EXCEPTION, "Unable to encode the request as UTF-8", e);
		    }
		}

/**
	 * To send request
	 * 
	 * @param message
	 * @param length
	 * @throws ConnectionException
	 */

	@Override
	public void sendRequest(byte message[], int length) throws ConnectionException {
		
			// Delegates with offset 0, so the first length bytes of message are sent.
			sendRequest(message, 0, length);

		}



	/**
	 * To send request
	 * 
	 * @param message
	 * @param offset
	 * @param length
	 * @throws ConnectionException
	 */

	@Override
	public void sendRequest(byte message[], int offset, int length) throws ConnectionException {
		try {
			if (nioMsgBuffer.capacity() < length)
				nioMsgBuffer = ByteBuffer.allocateDirect(length);
			nioMsgBuffer.clear();
			nioMsgBuffer.put(ByteBuffer.wrap(message, offset, length));
			nioMsgBuffer.flip();
			ByteBuffer[] buffers = new ByteBuffer[1];
			// The wrap views the caller's array without copying it. With offset 4 and length 10,
			// bytes 4 through 13 are what gets written.
			buffers[0] = ByteBuffer.wrap(message, offset, length);
			// Gathering writes on the non-blocking channel, each of which may write fewer than the
			// bytes left, until all length bytes are written. The count is only logged.
			long bytesWritten = 0;
			while (buffers[0].hasRemaining())
				bytesWritten += NIOCollectorChannel.write(buffers);
			logger.info(className, "sendRequest", "Bytes written:" + bytesWritten);
		} catch (NotYetConnectedException notYetConnectedException) {
			logger.error(className, "sendRequestAndWaitForResponse", "Not yet connected with the server", notYetConnectedException);
			throw new ConnectionException(ConnectionError.NOT_YET_CONNECTED, "Not yet connected with the server", notYetConnectedException);

		} catch (IOException ioException) {
			logger.error(className, "sendRequestAndWaitForResponse", "Exception while sending the request", ioException);
			throw new ConnectionException(ConnectionError.IO_ERROR, "Exception while sending the request", ioException);
		}
	}

	/**
	 * To send request
	 * 
	 * @param byteBuffer
	 * @throws ConnectionException
	 */
	@Override
	public int sendRequest(ByteBuffer byteBuffer) throws ConnectionException {
		int bytesWritten = 0;
		
			try{
				// Writes from the buffer's position up to its limit and moves the position forward
				// by the count returned. On the non-blocking channel one write can take less than
				// remaining(), so it writes again until no bytes remain.
				while (byteBuffer.hasRemaining())
					bytesWritten += NIOCollectorChannel.write(byteBuffer);
				logger.info(className, "sendRequest", "Bytes Written :" + bytesWritten);
			}catch (NotYetConnectedException notYetConnectedException) {
				logger.error(className, "sendRequest", "Not yet connected with the server", notYetConnectedException);
				throw new ConnectionException(ConnectionError.NOT_YET_CONNECTED, "Not yet connected with the server", notYetConnectedException);

			} catch (IOException ioException) {
				logger.error(className, "sendRequest", "Exception while sending the request", ioException);
				throw new ConnectionException(ConnectionError.IO_ERROR, "Exception while sending the request", ioException);
			}
		
		return bytesWritten;
	}

	/**
	 * To send request and wait for response
	 * 
	 * @param message
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String sendRequestAndWaitForResponse(String message) throws ConnectionException {
		// Request-and-wait is not offered on this connection. Both variants log and then always
		// throw UNSUPPORTED_METHOD_EXCEPTION.
		logger.info(className, "sendRequestAndWaitForResponse(String message)", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method sendRequestAndWaitForResponse(byte[] message, int length) is not supported");
	}

	/**
	 * To send request and wait for response
	 * 
	 * @param message
	 * @param length
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String sendRequestAndWaitForResponse(byte message[], int length) throws ConnectionException {
		logger.info(className, "sendRequestAndWaitForResponse(byte[] message, int length)", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method sendRequestAndWaitForResponse(byte[] message, int length) is not supported");
	}

	/**
	 * To return a string which is present in the response
	 * 
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String readResponseLine() throws ConnectionException {
		// Allocates a fresh 4096-byte direct buffer on every call and fills it through
		// readResponse(ByteBuffer), which waits up to 10 seconds for data.
		ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
		readResponse(buffer);
		buffer.flip();
		return charset.decode(buffer).toString();
	}

	/**
	 * To read response from server
	 * 
	 * @param message
	 * @return int
	 * @throws ConnectionException
	 */

	@Override
	public int readResponse(byte message[]) throws ConnectionException {
		// Uses the whole array length as the read limit, starting at index 0 through
		// readResponse(byte[], int).
		return readResponse(message, message.length);
	}

	/**
	 * To read response from server
	 * 
	 * @param message
	 * @param offset
	 * @param length
	 * @return int
	 * @throws ConnectionException
	 */

	@Override
	public int readResponse(byte message[], int offset, int length) throws ConnectionException {
        long characterReadCount = 0;
        // Built before the try block so the exception messages below can name the server and the
        // channel. The channel part prints as null if no connection was ever made.
        String messageInfo = "Method called. Server Info = [ " + connectionInfo.toString() + "], Socket Adress =, [ " + NIOCollectorChannel + " ] ";

        logger.debug(className, "readResponse", messageInfo);

        try {

            // READING
            ByteBuffer[] buffer = new ByteBuffer[1];
            // Reads straight into the caller's array from offset up to offset+length with no wait.
            // In non-blocking mode the read returns 0 when nothing has arrived and -1 once the
            // peer has closed.
            buffer[0] = ByteBuffer.wrap(message, offset, length);
             characterReadCount = NIOCollectorChannel.read(buffer);
        } catch (NotYetConnectedException nyce) {
            throw new ConnectionException(ConnectionError.NOT_YET_CONNECTED, "Exception in " + messageInfo, nyce);
        } catch (IOException e) {
            throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, e);
        } catch (Exception e) {
            // Other exceptions are also wrapped with IO_ERROR, including the NullPointerException
            // thrown when the channel was never opened.
            throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, e);
        }

		// The long from the scattering read is narrowed to int. With a single array it can never
		// exceed length, so the cast cannot overflow.
		return (int)characterReadCount;
	}
	
	/**
	 * To read response from server
	 * 
	 * @param message
	 * @param length
	 * @return int
	 * @throws ConnectionException
	 */

	@Override
	public int readResponse(byte message[], int length) throws ConnectionException {
		// Offset is fixed at 0, so reading starts at the front of the array.
		return readResponse(message, 0, length);
	}


	/**
	 * To set the time out in milli sec,any operation
	 * 
	 * @param timeOUT
	 * @return boolean
	 * @throws ConnectionException
	 */

	@Override
	public boolean setConnectionTimeOut(int timeOUT) throws ConnectionException {
		try {
			// Before a channel exists this does nothing and still returns true, so the value is
			// not kept for later; createConnection then sets its own 30000 ms.
			if (NIOCollectorChannel != null) {
				NIOCollectorChannel.socket().setSoTimeout(timeOUT);
			}
		} catch (SocketException e) {
			logger.error(className, "setConnectionTimeOut", "Exception occured while setting the socket time out :" + timeOUT, e);
			throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Exception occured while setting the socket time out :" + timeOUT, e);
		}
		return true;
	}

	/**
	 * To get the time out in milli sec,any operation
	 * 
	 * @return int
	 * @throws ConnectionException
	 */

	@Override
	public int getConnectionTimeOut() throws ConnectionException {
		try {
			// Returns the socket's SO_TIMEOUT in milliseconds, where 0 means no timeout.
			return NIOCollectorChannel.socket().getSoTimeout();
		} catch (SocketException socketException) {
			throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Caught Exception in getting connection time-out for socket =" + NIOCollectorChannel, socketException);
		}
	}

	/**
	 * This method checks if a connection is already established.
	 * 
	 * @param none
	 * @return boolean true, if connection is established else false.
	 */

	@Override
	public boolean isConnected() {
		// Returns the flag as it was last set, so a peer closing the socket does not change it.
		return isConnected;
	}

	/**
	 * This method closes the connection by closing the socket and related streams.
	 * 
	 * @param none
	 * @return boolean
	 * @throws ConnectionException
	 */
	@Override
	public boolean closeConnection() throws ConnectionException {

		logger.logAlways(className, "closeConnection", "Method called. Closing connection with server [ " + connectionInfo.toString() + " ]");

		try {
			// Cleared before anything that can throw, so the connection reads as down even when
			// closing fails and false is returned.
			isConnected = false;

			if (NIOCollectorChannel != null) {
				// Closing the channel also cancels its registration with the selector.
				NIOCollectorChannel.close();

				if (!NIOCollectorChannel.isOpen()) {
					logger.debug(className, "closeConnection", "Data Connection closed successfully!");
				} else {
					logger.debug(className, "closeConnection", "Data Connection could not closed successfully!");
				}
				// Setting the channel to null makes the address getters return "NA" and lets a
				// later createConnection open a fresh channel.
				NIOCollectorChannel = null;
			}

			if (selector != null) {
				// The selector is closed after the channel. Both fields are set to null, so a
				// second closeConnection call finds nothing left to close.
				selector.close();
				selector = null;
			}

			return true;
		} catch (Exception e) {
			// Any failure is logged and reported as false instead of being thrown, even though the
			// method declares ConnectionException.
			logger.error(className, "closeConnection", "Error occured in closing connection with server [ " + connectionInfo.toString() + "]", e);
			return false;
		}

	}

	/**
	 * This method returns the local host address bound to the socket.
	 * 
	 * @param none
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String getLocalHost() throws ConnectionException {
		if (NIOCollectorChannel != null) {
			// Host name of the local address the socket is bound to, or "NA" when there is no
			// channel.
			return (NIOCollectorChannel.socket().getLocalAddress().getHostName());
		} else {
			return "NA";
		}
	}

	/**
	 * This method returns the local port number bound to the socket.
	 * 
	 * @param none
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String getLocalPort() throws ConnectionException {
		if (NIOCollectorChannel != null) {
			// Local port as text, so port 54321 becomes "54321". Socket.getLocalPort gives -1 when
			// the socket is not bound.
			return (String.valueOf(NIOCollectorChannel.socket().getLocalPort()));
		} else {
			return "NA";
		}
	}

	/**
	 * This method returns the remote IP address to which this socket is connected, or null if the socket is not connected.
	 * 
	 * @param none
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String getRemoteHost() throws ConnectionException {
		if (NIOCollectorChannel != null) {
			// String.valueOf of the InetAddress gives its host-name/IP text form, or "null" while
			// the socket is not connected.
			return (String.valueOf(NIOCollectorChannel.socket().getInetAddress()));
		} else {
			return "NA";
		}
	}

	/**
	 * This method returns the remote port number to which this socket is connected, or 0 if the socket is not connected yet.
	 * 
	 * @param none
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String getRemotePort() throws ConnectionException {
		if (NIOCollectorChannel != null) {
			// Remote port as text, which is "0" while the socket is not connected.
			return (String.valueOf(NIOCollectorChannel.socket().getPort()));
		} else {
			return "NA";
		}
	}

	/**
	 * This method returns the string containing the URL.
	 * 
	 * @param none
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String getURL() throws ConnectionException {
		// URL accessors have no meaning on a raw socket connection, so both log and always throw.
		logger.info(className, "getURL()", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method getURL() is not supported");
	}

	/**
	 * This method returns the base string containing the URL.
	 * 
	 * @param none
	 * @return String
	 * @throws ConnectionException
	 */

	@Override
	public String getBaseURL() throws ConnectionException {
		logger.info(className, "getBaseURL()", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method getBaseURL() is not supported");
	}

	/**
	 * To read response from server
	 * 
	 * @param message
	 * @return int
	 * @throws ConnectionException
	 */

	@Override
	public int readResponse(char message[]) throws ConnectionException {
		// Char-array reads are not offered on this channel. Every char variant logs and throws
		// UNSUPPORTED_METHOD_EXCEPTION.
		logger.info(className, "readResponse(char message[])", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(byte message[], int offset, int length) is not supported");
	}

	/**
	 * To read response from server
	 * 
	 * @param message
	 * @param offset
	 * @param length
	 * @return int
	 * @throws ConnectionException
	 */

	@Override
	public int readResponse(char message[], int offset, int length) throws ConnectionException {
		logger.info(className, "readResponse(char message[], int offset, int length)", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(byte message[], int offset, int length) is not supported");

	}

	/**
	 * To read response from server
	 * 
	 * @param message
	 * @param length
	 * @return int
	 * @throws ConnectionException
	 */

	@Override
	public int readResponse(char message[], int length) throws ConnectionException {
		logger.info(className, "readResponse(char message[], int length)", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(byte message[], int length) is not supported");

	}

	@Override
	public int readResponse(ByteBuffer byteBuffer) throws ConnectionException {
		int characterReadCount = 0;
		String messageInfo = "Method called. Server Info = [ " + connectionInfo.toString() + "], Socket Adress =, [ " + NIOCollectorChannel + " ] ";

		logger.debug(className, "readResponse", messageInfo);

		// Every call resets the socket timeout to 10000 ms, replacing any value set through
		// setConnectionTimeOut, before waiting on the selector.
		try {
            // Setting socket timeout
            NIOCollectorChannel.socket().setSoTimeout(10*1000);

            // Waits up to 10000 ms for the OP_READ registration to become ready. The ready count
            // is ignored, so the read below runs even when nothing arrived and may then return 0.
            selector.select(10*1000);

            // READING
			characterReadCount = NIOCollectorChannel.read(byteBuffer);
		} catch (NotYetConnectedException nyce) {
		            logger.error(className, "readResponse", "NotYetConnectedException");
		            throw new ConnectionException(ConnectionError.NOT_YET_CONNECTED, "Exception in " + messageInfo, nyce);
		} catch (IOException e) {
		            logger.error(className, "readResponse", "IOException");
		            throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, e);
		} catch (Exception e) {
		            // Any other exception, such as a NullPointerException when createConnection
		            // never ran, is logged and thrown on as IO_ERROR.
		            logger.error(className, "readResponse", "Exception - "+e);
		            throw new ConnectionException(ConnectionError.IO_ERROR, "Exception in " + messageInfo, e);
		}

		// Returns the number of bytes read into byteBuffer, -1 at end of stream, or 0 if nothing
		// arrived within the wait.
		return characterReadCount;
	}

	/**
	 * This is used to read single byte Response
	 * 
	 * @return int
	 * @throws ConnectionException
	 */
	@Override
	public int readByte() throws ConnectionException {
		// Single-byte reads are not offered on this channel. The method logs and always throws
		// UNSUPPORTED_METHOD_EXCEPTION.
		logger.info(className, "readByte()", "This method is not supported");
		throw new ConnectionException(ConnectionError.UNSUPPORTED_METHOD_EXCEPTION, "This method readResponse(byte message[], int offset, int length) is not supported");
	}

	/**
	 * Does nothing, because file properties play no part in this socket connection.
	 */
	@Override
	public void setFileProperties(File fileObj, long fileSize) {		
	}

	/**
	 * Always returns false, since no FTP transfer takes place over this connection.
	 */
	@Override
	public boolean getFTPStatus() {
		return false;
	}

}
