/*
 * Holds the header fields of a message and converts them to and from one text line of the form
 * "NetDiagnosticMessage <version>;Key:value;Key:value;". encode writes every string field that is
 * non-null and every numeric field that is non-negative, then the custom entries. decode parses
 * the same layout back and puts any unrecognised key into customHeaderMap. Setters return this so
 * calls can be chained, as NDMessage.sendAckMsg does. encode and decode both log through the
 * logger field, so callers assign it first, as NDMessage and NDMessageProtocol do.
 */
package com.dorrerio.commons.messages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NDMessageHeader implements Cloneable
{
  /**
   * Read by NDMessage.enCode to choose the body framing: "1.0" adds a "Body:" prefix, and "2.0"
   * sends the body alone.
   */
  private String       version              = "1.0";                    // For message header version
  /**
   * -1 marks the id as unset and keeps TxnId out of the encoded line. The no-arg constructor
   * overwrites it with a value derived from the current time.
   */
  private int          txnId                = -1;                        // For transaction id
  private int          seqNo                = 0;                         // For message sequence number
  private String       timeStamp            = null;                    // For timestamp
  private byte         priority             = 0;                         // For priority
  private String       encoding             = "none";                    // For encoding
  
  /**
   * Source and destination are swapped by NDMessage.sendAckMsg, so an ack carries them in reverse
   * order.
   */
  private String       srcComp              = null;                 // For source component
  private String       destComp             = null;                 // For destination component
  private String       tier;                                       // For product source tier/group name
  private String       server;                                  // For product source server name
  private String       instance;                                 // For product source Instance name/id
  private String       msgName              = null;                 // Abstract name of particular message
  /**
   * -1 keeps MsgType out of the encoded header until a type is given, either through the byte
   * constructor or setMsgType.
   */
  private byte         msgType              = -1;                        // For message type value
  /**
   * The default 0 is still written, because encode skips only negative numbers. sendAckMsg sets it
   * to 1.
   */
  private byte         ack                  = 0;                         // For Ack flag
  private String       status;                         // For status
  private String       message;                                    // For status message
  private String       operation;                                  // For operation perform through this message
  private String       subOperation;                               // For sub operation perform through this message.
  /**
   * On read, this value picks the body class: "text", "json" or "binary", with any other value
   * treated as text. On write, NDMessage.enCode sends a body only for "text" and "json".
   */
  private String       contentType          = "text";                    // For body Content type
  /**
   * Receivers treat any value above 0 as meaning that one body line follows. NDMessage.enCode
   * fills it from the encoded body length before sending.
   */
  private long         contentLength        = 0;                         // For body length
  private String       connection           = "Same";                    // For Connection
  /**
   * Defaults to 600. It is written as TimeOut and read back with Long.parseLong.
   */
  private long         timeOut              = 10*60;                     // time out for any agent of call
  /**
   * Holds every key that decode did not recognise. encode writes these after the named fields, in
   * HashMap iteration order, so their order on the wire is not fixed.
   */
  private Map <String, String> customHeaderMap = new HashMap<String, String>();
  
  /**
   * Neither the no-arg constructor nor the byte constructor sets this. encode, decode and their
   * error paths call it, so it must be assigned before those run.
   */
  protected MessageLogger logger;                                  // logger object for logging
  
  /**
   * Every header starts with a clock-derived TxnId and the current timestamp, including headers
   * built only to be decoded into. decode replaces these values only when the incoming line
   * carries those keys.
   */
  public NDMessageHeader ()
  {
    //set txnId as a created time
    setTxnId((int) ((System.currentTimeMillis() - 1577836800L) / 1000));
    setTimeStamp(getCurrentTimeStamp());
  }
  
  public NDMessageHeader (MessageLogger logger) 
  {
    this();
    this.logger = logger;
  }
  
  /**
   * Chains to the no-arg constructor, so TxnId and timestamp are still filled in, but logger stays
   * null.
   */
  public NDMessageHeader (byte msgType)
  {
    this();
    this.msgType = msgType;
  }

  public String getVersion() 
  {
    return version;
  }

  public NDMessageHeader setVersion(String version) 
  {
    this.version = version;
    return this;
  }

  public int getTxnId() 
  {
    return txnId;
  }

  public NDMessageHeader setTxnId(int txnId) 
  {
    this.txnId = txnId;
    return this;
  }

  public int getSeqNo() 
  {
    return seqNo;
  }

  public NDMessageHeader setSeqNo(int seqNo) 
  {
    this.seqNo = seqNo;
    return this;
  }

  public String getTimeStamp() 
  {
    return timeStamp;
  }

  public NDMessageHeader setTimeStamp(String timeStamp) 
  {
    this.timeStamp = timeStamp;
    return this;
  }

  public byte getPriority() 
  {
    return priority;
  }

  public NDMessageHeader setPriority(byte priority) 
  {
    this.priority = priority;
    return this;
  }

  public String getEncoding() 
  {
    return encoding;
  }

  public NDMessageHeader setEncoding(String encoding) 
  {
    this.encoding = encoding;
    return this;
  }
  
  public String getSrcComp() 
  {
    return srcComp;
  }

  public NDMessageHeader setSrcComp(String srcComp) 
  {
    this.srcComp = srcComp;
    return this;
  }

  public String getDestComp() 
  {
    return destComp;
  }

  public NDMessageHeader setDestComp(String destComp) 
  {
    this.destComp = destComp;
    return this;
  }

  public String getTier() 
  {
    return tier;
  }

  public NDMessageHeader setTier(String tier) 
  {
    this.tier = tier;
    return this;
  }

  public String getServer() 
  {
    return server;
  }

  public NDMessageHeader setServer(String server) 
  {
    this.server = server;
    return this;
  }

  public String getInstance() 
  {
    return instance;
  }

  public NDMessageHeader setInstance(String instance) 
  {
    this.instance = instance;
    return this;
  }

  public String getMsgName() 
  {
    return msgName;
  }

  public NDMessageHeader setMsgName(String msgName) 
  {
    this.msgName = msgName;
    return this;
  }

  public byte getMsgType() 
  {
    return msgType;
  }

  public NDMessageHeader setMsgType(byte msgType) 
  {
    this.msgType = msgType;
    return this;
  }

  public byte getAck() 
  {
    return ack;
  }

  public  NDMessageHeader setAck(byte ack) 
  {
    this.ack = ack;
    return this;
  }

  public String getStatus() 
  {
    return status;
  }

  public NDMessageHeader setStatus(String status) 
  {
    this.status = status;
    return this;
  }

  public String getMessage() 
  {
    return message;
  }

  public NDMessageHeader setMessage(String message) 
  {
    this.message = message;
    return this;
  }

  public String getOperation() 
  {
    return operation;
  }

  public NDMessageHeader setOperation(String operation) 
  {
    this.operation = operation;
    return this;
  }

  public String getSubOperation() 
  {
    return subOperation;
  }

  public NDMessageHeader setSubOperation(String subOperation) 
  {
    this.subOperation = subOperation;
    return this;
  }

  public String getContentType() 
  {
    return contentType;
  }

  public NDMessageHeader setContentType(String contentType) 
  {
    this.contentType = contentType;
    return this;
  }

  public long getContentLength() 
  {
    return contentLength;
  }

  public NDMessageHeader setContentLength(long contentLength) 
  {
    this.contentLength = contentLength;
    return this;
  }

  public String getConnection() 
  {
    return connection;
  }

  public NDMessageHeader setConnection(String connection) 
  {
    this.connection = connection;
    return this;
  }

  public long getTimeOut() 
  {
    return timeOut;
  }

  public NDMessageHeader setTimeOut(long timeOut) 
  {
    this.timeOut = timeOut;
    return this;
  }
  
  /**
   * Returns the live map, so entries a caller adds here appear in the next encode output.
   */
  public Map<String, String> getCustomHeaderList() 
  {
    return customHeaderMap;
  }

  /**
   * Replaces the map reference itself, so later decode calls put unknown keys into the map the
   * caller supplied.
   */
  public NDMessageHeader setCustomHeaderList(Map<String, String> customHeaderList) 
  {
    this.customHeaderMap = customHeaderList;
    return this;
  }
  
  
  //This method is used from NDMessage.enCode
  public String encode()
  {
    StringBuilder sb = new StringBuilder();
    try 
    {
      // The version appears twice. The leading token is skipped by decode; the Version pair is the
      // one decode actually reads back.
      sb.append("NetDiagnosticMessage" + " " + getVersion() + ";");
      sb.append("Version" + ":" + getVersion() + ";");
      if (getTxnId() >= 0) sb.append("TxnId" + ":" + getTxnId() + ";");
      if (getSeqNo() >= 0) sb.append("SeqNo" + ":" + getSeqNo() + ";");
      if (null != getTimeStamp() ) sb.append("TimeStamp" + ":" + getTimeStamp() + ";");
      if (null != getSrcComp() ) sb.append("SrcComp" + ":" + getSrcComp() + ";");
      if (null != getDestComp()) sb.append("DestComp" + ":" + getDestComp() + ";");
      if (null != getTier()) sb.append("Tier" + ":" + getTier() + ";");
      if (null != getServer()) sb.append("Server" + ":" + getServer() + ";");
      if (null != getInstance()) sb.append("Instance" + ":" + getInstance() + ";");
      if (null != getMsgName()) sb.append("MsgName" + ":" + getMsgName() + ";");
      if (getMsgType() >= 0) sb.append("MsgType" + ":" + getMsgType() + ";");
      if (getAck() >= 0) sb.append("Ack" + ":" + getAck() + ";");
      if (null != getStatus()) sb.append("Status" + ":" + getStatus() + ";");
      if (null != getMessage()) sb.append("Message" + ":" + getMessage() + ";");
      if (null != getOperation()) sb.append("Operation" + ":" + getOperation() + ";");
      if (null != getSubOperation()) sb.append("SubOperation" + ":" + getSubOperation() + ";");
      if (null != getContentType()) sb.append("ContentType" + ":" + getContentType() + ";");
      if (getContentLength() >= 0) sb.append("ContentLength" + ":" + getContentLength() + ";");
      if (null != getConnection()) sb.append("Connection" + ":" + getConnection() + ";");
      if (getTimeOut() >= 0) sb.append("TimeOut" + ":" + getTimeOut() + ";");
      if (getPriority() >= 0) sb.append("Priority" + ":" + getPriority() + ";");
      if (null != getEncoding()) sb.append("Encoding" + ":" + getEncoding() + ";");
      
      //Customs headers
      for(Map.Entry<String,String> entry : customHeaderMap.entrySet())
      {
        sb.append(entry.getKey() + ":" + entry.getValue() + ";");
      }
      logger.logMessageDebug("NDMessageHeader", "encode", sb.toString());
    } 
    catch (Exception e) 
    {
      logger.error("NDMessageHeader", "encode", "Exception occured while encoding header..", e);
    }
    return sb.toString();
  }
  
  //This method is used from NDMessageProtocol.readMessage
  public void decode(String clientMsg)
  {
    if(null == clientMsg || clientMsg.equals("") || clientMsg.equalsIgnoreCase("NA"))
    {
      logger.logMessageError("NDMessageHeader", "decode", "Got header message null/blank.");
    }
    
    try
    {   
      // NetDiagnosticMessage <version>;<header1>;<header2>....
      String args [] = clientMsg.split(";");
      String key = null;
      String value = null;
      
      // Starts at 1 to skip the "NetDiagnosticMessage <version>" token. For example,
      // "NetDiagnosticMessage 2.0;Version:2.0;Foo:bar" sets version to "2.0" and puts Foo=bar into
      // customHeaderMap.
      for(int i = 1; i < args.length; i++)
      {
        // split only at the first ':' so values such as timestamps keep their colons
        String [] keyValue = args[i].split(":", 2);
        
        // Tokens without a ':' are dropped silently. A key with an empty value, such as "Status:",
        // still sets the field, here to an empty string after trim.
        if(keyValue.length > 1 )
        {
          key = keyValue[0].trim();
          value = keyValue[1].trim();
          
          switch(key)
          {
            case "Version": 
              setVersion(value);
              break;
            case "TxnId": 
              setTxnId(Integer.parseInt(value));
              break;
            case "SeqNo": 
              setSeqNo(Integer.parseInt(value));
              break;
            case "TimeStamp": 
              setTimeStamp(value);
              break;
            case "Priority": 
              setPriority(Byte.parseByte(value));
              break;
            case "Encoding": 
              setEncoding(value);
              break;
            case "SrcComp": 
              setSrcComp(value);
              break;
            case "DestComp": 
              setDestComp(value);
              break;
            case "Tier": 
              setTier(value);
              break;
            case "Server": 
              setServer(value);
              break;
            case "Instance": 
              setInstance(value);
              break;
            case "MsgName": 
              setMsgName(value);
              break;
            case "MsgType": 
              setMsgType(Byte.parseByte(value));
              break;
            case "Ack": 
              setAck(Byte.parseByte(value));
              break;
            case "Status": 
              setStatus(value);
              break;
            case "Message": 
              setMessage(value);
              break;
            case "Operation": 
              setOperation(value);
              break;
            case "SubOperation": 
              setSubOperation(value);
              break;
            case "ContentType": 
              setContentType(value);
              break;
            case "ContentLength": 
              setContentLength(Integer.parseInt(value));
              break;
            case "Connection": 
              setConnection(value);
              break;
            case "TimeOut": 
              setTimeOut(Long.parseLong(value));
              break;
            // Unknown keys are kept so encode can write them back. If a key repeats, the last
            // value wins.
            default:
              customHeaderMap.put(key, value);
          }
        }
      }  
    }
    catch(Exception e)
    {
      logger.error("NDMessageHeader", "decode", "Exception occured while decoding header..", e);
    }
  }
  
  /**
   * Formats the local time as two-digit month, day and year followed by 24-hour time. A new
   * formatter is made on every call, so no SimpleDateFormat instance is shared between threads.
   */
  public String getCurrentTimeStamp()
  {
     return new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date());
  }
  
  /**
   * Returns the wire form, so logging or concatenating a header runs encode, which needs the
   * logger to be set.
   */
  @Override
  public String toString()
  {
    return encode();
  }
  
  @Override
  public Object clone() //used in NDMessage.sendAckMsg
  {
    try
    {
    return super.clone();
    }
    catch (Exception e)
    {
     return null;
    }
  }
  
  /**
   * Builds a separate header through the public setters. The constructor gives the new header its
   * own TxnId and timestamp, and this header's values replace them when they are non-negative or
   * non-null. The new header gets its own customHeaderMap filled with the same entries, and its
   * logger stays null.
   */
  public NDMessageHeader getCopy()
  {
    NDMessageHeader ndMessageHeader = new NDMessageHeader();
    
    ndMessageHeader.setVersion(getVersion());
    if (getTxnId() >= 0) ndMessageHeader.setTxnId(getTxnId());
    if (getSeqNo() >= 0)ndMessageHeader.setSeqNo(getSeqNo());
    if (null != getTimeStamp())ndMessageHeader.setTimeStamp(getTimeStamp());
    if (null != getSrcComp()) ndMessageHeader.setSrcComp(getSrcComp());
    if (null != getDestComp())ndMessageHeader.setDestComp(getDestComp());
    if (null != getTier()) ndMessageHeader.setTier(getTier());
    if (null != getServer())ndMessageHeader.setServer(getServer());
    if (null != getInstance()) ndMessageHeader.setInstance(getInstance());
    if (null != getMsgName()) ndMessageHeader.setMsgName(getMsgName());
    if (getMsgType() >= 0) ndMessageHeader.setMsgType(getMsgType());
    if (getAck() >= 0) ndMessageHeader.setAck(getAck());
    if (null != getStatus()) ndMessageHeader.setStatus(getStatus());
    if (null != getMessage()) ndMessageHeader.setMessage(getMessage());
    if (null != getOperation()) ndMessageHeader.setOperation(getOperation());
    if (null != getSubOperation()) ndMessageHeader.setSubOperation(getSubOperation());
    if (null != getContentType()) ndMessageHeader.setContentType(getContentType());
    if (getContentLength() >= 0) ndMessageHeader.setContentLength(getContentLength());
    if (null != getConnection()) ndMessageHeader.setConnection(getConnection());
    if (getTimeOut() >= 0) ndMessageHeader.setTimeOut(getTimeOut());
    if (getPriority() >= 0) ndMessageHeader.setPriority(getPriority());
    if (null != getEncoding()) ndMessageHeader.setEncoding(getEncoding());
    //Customs headers
    for(Map.Entry<String,String> entry : customHeaderMap.entrySet())
    {
      ndMessageHeader.customHeaderMap.put(entry.getKey(), entry.getValue());
    }
    return ndMessageHeader;
  }
  
}
