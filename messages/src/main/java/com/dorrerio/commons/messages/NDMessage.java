/*
 * Pairs a message header with an optional body and writes them to a Connection as newline-framed
 * text. enCode serializes the header first, and when a text or json body is present it encodes the
 * body before re-encoding the header, so the header carries the body's length. Header, body and a
 * trailing blank line then go out in one write. sendAckMsg reuses the current header to build a
 * header-only reply with source and destination swapped. The logger field must be set before
 * enCode, sendAckMsg or toString's error path run, because they call it directly.
 */
package com.dorrerio.commons.messages;

import com.dorrerio.commons.agent.api.Connection;

public class NDMessage 
{
  //header class object
  public NDMessageHeader ndMessageHeader = null;    //header object
  public NDMessageBody   ndMessageBody = null;      //body object
  protected MessageLogger logger;                   //logger object

  /**
   * Creates a fresh header but leaves logger unset. The logger-taking constructor does the
   * reverse: it leaves the header null until setNdMessageHeader is called, as
   * NDMessageProtocol.readMessage does.
   */
  public NDMessage()
  {
    ndMessageHeader = new NDMessageHeader();
  }  

  public NDMessage(MessageLogger logger) 
  {
    this.logger = logger;
  }
  
  public NDMessageHeader getNdMessageHeader() 
  {
    return ndMessageHeader;
  }

  public void setNdMessageHeader(NDMessageHeader ndMessageHeader) 
  {
    this.ndMessageHeader = ndMessageHeader;
  }

  public NDMessageBody getNdMessageBody() 
  {
    return ndMessageBody;
  }

  public void setNdMessageBody(NDMessageBody ndMessageBody)
  {
    this.ndMessageBody = ndMessageBody;
  }

  //Main Encoding() method
  public  void enCode(NDMessageHeader ndmessageHeader, NDMessageBody ndmessageBody, Connection connection) 
  {
    // Header encode writes to the logger, so the header takes this message's logger before its
    // first encode call.
    ndmessageHeader.logger = logger;
    String header = ndmessageHeader.encode();
    String body = null;
    
    // Without a body, only the header goes out, as a single line carrying whatever ContentLength
    // it already holds.
    if(null == ndmessageBody)
    { 
      try
      {
        connection.sendRequest(header+"\n") ;
        logger.logAlways("NDMessage", "enCode", "Sent header : " + header);
      }
      catch(Exception e)
      {
        logger.logMessageError("NDMessage", "enCode", "Error in sending Header : ", e);
      } 
    }
    else
    {  
      if(ndmessageHeader.getContentType().equals("text") || ndmessageHeader.getContentType().equals("json"))
      {
        String responseMessage = null; 
        ndmessageBody.logger = logger;
        // A text body returns an empty string when encoding fails, while a json body returns null.
        // A failed json encode therefore falls through to the header-only branch below.
        body = ndmessageBody.enCode();

        if( body != null)
        {
          // The header is encoded again so that ContentLength matches the URL-encoded body. For
          // example, body text "a b" encodes to "a+b", which gives ContentLength:3. The "Body:"
          // prefix added for version 1.0 is not counted.
          ndmessageHeader.setContentLength(body.length());
          header = ndmessageHeader.encode();

          // Version 1.0 prefixes the body line with "Body:", which the body deCode methods strip
          // with substring(5); version 2.0 sends the body bare. Both end with an empty line, which
          // NDMessageProtocol.readMessage consumes after reading the body.
          if(ndmessageHeader.getVersion().equals("1.0"))
          {
            responseMessage = header + "\n" + "Body:" + body + "\n" + "\n";
          }
          else if(ndmessageHeader.getVersion().equals("2.0"))
          {
            responseMessage = header + "\n" + body + "\n" + "\n";
          }
        }
        else
        {
          responseMessage = header + "\n";
        }
        
        logger.logAlways("NDMessage", "enCode ", "Response message sent : " + responseMessage);  
        
        try
        {
          connection.sendRequest(responseMessage);
        }
        catch(Exception e)
        {
          logger.logMessageError("NDMessage", "enCode ", "Exception in sending response : ", e);
        }
      }
    }
  }

  //Main Decoding() method
  public String deCode() 
  {
    return null;
  }
  
  @Override
  public String toString()
  {
    try
    {
      if(null != ndMessageBody)
      {
        return ndMessageHeader.toString() + "Body :" + ndMessageBody.toString();
      }
      else
      {
        return ndMessageHeader.toString();
      }
    }
    catch(Exception e)
    {
     logger.logMessageError("NDMessage", "toString", "Exception occured in toString : " , e);
     return "";
    }
  }
  
  //To send ack msg on server
  public void sendAckMsg(Connection connection)
  {
    try
    {
      // Works on a shallow clone, so this message's own header keeps its source, destination and
      // flags. The clone still shares the custom header map, so those entries are sent with the
      // ack too.
      NDMessageHeader ndMsgHeader = (NDMessageHeader)getNdMessageHeader().clone();
      
      String source = ndMsgHeader.getSrcComp();
      // Setting the ack flag , msg type, source destination ,timestamp , content length 
      ndMsgHeader.setAck((byte)1)
      .setMsgType((byte)1)
      .setSrcComp(ndMessageHeader.getDestComp())
      .setDestComp(source)
      .setTimeStamp(ndMessageHeader.getCurrentTimeStamp()).setContentLength(0);
      // Only a header line is sent, with ContentLength 0, so the receiver reads no body line for
      // the ack.
      String header1 = ndMsgHeader.encode();
      connection.sendRequest(header1+"\n") ;
      logger.logAlways("NDMessage", "sendAckMsg", "Ack messages sent : " + header1);
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessage", "sendAckMsg", "Exception in sending ack message : " , e);
    }
  }
}
