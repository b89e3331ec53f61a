/*
 * Carries a json body and converts it to and from URL-encoded form, so that it travels as a single
 * line of the message stream.
 */
package com.dorrerio.commons.messages;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class NDMessageJsonBody extends NDMessageBody
{
  public  String jsonBody = null;    // for body
  
  public String getjsonBody()
  {
    return jsonBody;
  }

  public void setJsonBody(String stringBody)
  {
    this.jsonBody = stringBody;
  }

  @Override
  public String enCode()
  {
    try
    {
      // Returns null when encoding fails, which makes NDMessage.enCode send only the header.
      return URLEncoder.encode(getjsonBody());
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessageJsonBody" , "enCode"," Exception while encoding json body " ,e);
      return null;
    }
  }

  @Override
  public void deCode(String messageBody, String version)
  {
    // Version 1.0 bodies arrive prefixed with the five characters "Body:", which are cut off
    // before decoding.
    if(version.equals("1.0"))
    {
      messageBody = messageBody.substring(5);
    }
    try
    {
      setJsonBody(URLDecoder.decode(messageBody));
    }
    catch(Exception e)
    {
      logger.logMessageError("NDMessageJsonBody" , "deCode", "Exception while decoding json body" ,e);
    }
  }
  

  @Override
  public String toString()
  {
    return enCode();
  }
}
