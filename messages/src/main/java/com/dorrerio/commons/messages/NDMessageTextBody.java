/*
 * Carries a plain text body and converts it to and from URL-encoded form, so it fits on a single
 * line of the message stream.
 */
package com.dorrerio.commons.messages;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class NDMessageTextBody extends NDMessageBody
{
  public  String textBody = null;    // for body
  
  public String getTextBody()
  {
    return textBody;
  }

  public void setTextBody(String stringBody)
  {
    this.textBody = stringBody;
  }

  @Override
  public String enCode()
  {
    try
    {
      // If the body is null or cannot be encoded, the result is an empty string, not null, so the
      // message still goes out with ContentLength 0.
      return URLEncoder.encode(getTextBody());
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessageTextBody" , "enCode"," Exception while encoding text body " ,e);
      return "";
    }
  }

  @Override
  public void deCode(String messageBody, String version) 
  {
    try 
    {
      // Version 1.0 bodies start with the five characters "Body:" added by NDMessage.enCode; they
      // are removed before decoding.
      if (version.equals("1.0")) 
      {
        messageBody = messageBody.substring(5);
      }
      setTextBody(URLDecoder.decode(messageBody));
    }
    catch (Exception e) 
    {
      logger.logMessageError("NDMessageTextBody" , "deCode","Exception while decoding text body" ,e);
    }
  }
  

  @Override
  public String toString()
  {
    return enCode();
  }
}
