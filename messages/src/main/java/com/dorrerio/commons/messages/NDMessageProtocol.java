/*
 * Reads and writes messages on a Connection. isNewProtocolMessage recognises a header line by its
 * leading token. readMessage decodes that line into a header; when ContentLength is positive, it
 * reads one more line as the body and then the blank line after it. writeMessage hands encoding
 * back to NDMessage using this protocol's logger. The shared logger is passed to every header,
 * body and message created here.
 */
package com.dorrerio.commons.messages;

import com.dorrerio.commons.agent.api.Connection;

public class NDMessageProtocol 
{
  protected MessageLogger logger; //logger object
  
  public NDMessageProtocol(MessageLogger logger)
  {
    this.logger = logger;
  }
  
  //check for the presence of message in the new message protocol
  public boolean isNewProtocolMessage(String clientMessage)
  {
    try
    {
      // A null message throws here, and the catch reports it as false.
      if(!clientMessage.startsWith("NetDiagnosticMessage")) //not startswith NetDiagnosticMessage
      {
        return false;
      }
      
      logger.logAlways("NDMessageProtocol", "isNewProtocolMessage", "Client message : " + clientMessage);
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }
  
//creating NDMessage and decoding message based on message
  public NDMessage readMessage(String clientMessage, Connection connection)
  {
    logger.logMessageTrace("NDMessageProtocol", "readMessage", " clientMessage : " + clientMessage);
    NDMessage ndMessage = new NDMessage(logger);
    
    try
    {
      // The header is given the logger before decode, because decode logs its errors through that
      // logger.
      NDMessageHeader ndMessageHeader = new NDMessageHeader(logger);
      ndMessageHeader.decode(clientMessage);
      
      logger.logMessageDebug("NDMessageProtocol", "readMessage", " Message Header : " + ndMessageHeader.toString());
      ndMessage.setNdMessageHeader(ndMessageHeader);    //set header in the ndmessage object
      
      String msgBody = null;
      
      // ContentLength only signals that a body line follows. The body is read as one whole line,
      // not as a count of bytes.
      if(ndMessageHeader.getContentLength() > 0)        //if content length present
      {
        try
        { 
          // Read the message body incoming from client
          msgBody = connection.readResponseLine();
          logger.logMessageDebug("NDMessageProtocol", "readMessage", " Message Body : " + msgBody);
        }
        catch(Exception e) // IO Error
        {
          logger.logMessageError("NDMessageProtocol", "readMessage", " Exception in reading body on connection " + e);
          msgBody = null;
        }

        if(msgBody != null) //if body was read
        {
          //check for exact body type
          NDMessageBody ndMessageBody = getTypeOfMessageBody(ndMessageHeader);   
          ndMessageBody.logger = logger;
          
          if(null != ndMessageBody)
          {
            ndMessageBody.deCode(msgBody,ndMessageHeader.getVersion());
            ndMessage.setNdMessageBody(ndMessageBody);      // set here body in the ndmessage object
          }
        }
        
        // The blank line is read even when the body read failed, so the next header read can start
        // on the line after it.
        try
        {
          // Read blank line, after this message should be on next line 
          connection.readResponseLine();
        }
        catch(Exception e) // IO Error
        {
          logger.logMessageError("NDMessageProtocol", "readMessage", " Exception in reading new line. " + e);
        }
      }
      // On failure, the message is still returned, with whatever header was set before the
      // exception.
      return ndMessage;
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessageProtocol", "readMessage", " Error in read message ", e);
    }
    return ndMessage;
  }
  
  // Method to get the type of body
  private NDMessageBody getTypeOfMessageBody(NDMessageHeader ndMessageHeader)
  {
    try
    {
      String contentType = ndMessageHeader.getContentType();
      switch(contentType)
      {
        case "text":
          return new NDMessageTextBody();
        case "json":
          return new NDMessageJsonBody();
        case "binary":
          return new NDMessageBinaryBody();
        default:
          return new NDMessageTextBody();
      } 
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessageProtocol", "getTypeOfMessageBody" ," Exception in getTypeOfMessageBody. " + e);
      return new NDMessageTextBody();
    }
  }

  // Method to write the response To Client
  public void writeMessage(NDMessage ndMessage, Connection connection)
  {
    // The message takes this protocol's logger, which enCode and header encode both rely on.
    ndMessage.logger = logger;
    ndMessage.enCode(ndMessage.getNdMessageHeader(), ndMessage.getNdMessageBody(), connection);
  }
}
