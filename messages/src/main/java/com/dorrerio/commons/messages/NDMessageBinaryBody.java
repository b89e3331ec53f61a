/*
 * Carries a binary body and converts it to and from Base64, so that it travels as a single line of
 * the message stream.
 */
package com.dorrerio.commons.messages;

import java.util.Base64;

public class NDMessageBinaryBody extends NDMessageBody
{
  public  byte[] binaryBody = null;    // for body
  
  public byte[] getBinaryBody()
  {
    return binaryBody;
  }

  public void setBinaryBody(byte[] binaryBody)
  {
    this.binaryBody = binaryBody;
  }

  @Override
  public String enCode()
  {
    try
    {
      return Base64.getEncoder().encodeToString(getBinaryBody());
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessageBinaryBody" , "enCode"," Exception while encoding binary body " ,e);
      return null;
    }
  }

  @Override
  public void deCode(String messageBody, String version)
  {
    try
    {
      // Version 1.0 bodies arrive prefixed with the five characters "Body:", which are cut off
      // before decoding.
      if(version.equals("1.0"))
      {
        messageBody = messageBody.substring(5);
      }
      setBinaryBody(Base64.getDecoder().decode(messageBody));
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessageBinaryBody" , "deCode", "Exception while decoding binary body" ,e);
    }
  }

  @Override
  public String toString()
  {
    return enCode();
  }
}
