/*
 * Collects up to errCount (10) failed-request records as parallel lists of URL, status code and
 * message, all guarded by one ReentrantLock, and turns them into a single text message.
 * getEventMsg formats every stored record and then calls reset, so each record is reported once.
 * Until that happens, addErrorInfo drops records beyond the cap.
 */
package com.dorrerio.commons.http;

import com.dorrerio.commons.agent.api.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ErrorResponse
{
  private List<String> urls;
  private List<String> statusCodes;
  private List<String> errMsgs;
  
  private Lock lock; 
  /**
   * Cap on stored records; addErrorInfo ignores calls once urls holds this many.
   */
  private int errCount = 10;
  private Logger logger;
  private StringBuilder builder = new StringBuilder();
  
  final String className = "ErrorResponse";
  
  public ErrorResponse(Logger logger)
  {
    urls = new ArrayList<String>(10);
    statusCodes = new ArrayList<String>(10);
    errMsgs = new ArrayList<String>(10);
    
    lock = new ReentrantLock();
    this.logger = logger;
  }
  
  public void setLogger(Logger logger)
  {
    this.logger = logger;
  }
  
  public void reset()
  {
    lock.lock();
    try
    {
      urls.clear();
      statusCodes.clear();
      errMsgs.clear();
    }
    finally
    {
      lock.unlock();
    }
  }
  
  public void addErrorInfo(String url, String statusCode, String errMsg)
  {
    lock.lock();
    try
    {
      // All three lists grow together, so checking urls alone keeps one index pointing at the same
      // record in each list.
      if(errCount > urls.size())
      {
        urls.add(url);
        statusCodes.add(statusCode);
        errMsgs.add(errMsg);
      }
    }
    catch(Exception e)
    {
      logger.error(className, "addErrorInfo", e.getMessage());
    }
    finally
    {
      lock.unlock();
    }
  }

  public boolean isEventPresent()
  {
    if(urls.size() > 0)
      return true;
    
    return false;
  }
  
  /**
   * Example: custMsg "X" with one record ("u", "500", "m") gives "X; Url = u; status Code = 500;
   * Error Msg = m" plus a newline, and a null part is left out along with its label.
   */
  public String getEventMsg(String custMsg)
  {
    lock.lock();
    try
    {
      builder.setLength(0);
      
      if(custMsg != null)
        builder.append(custMsg + "; ");
      
      for(int i = 0; i < errMsgs.size(); i++)
      {
        if(urls.get(i) != null)
        {
          builder.append("Url = ");
          builder.append(urls.get(i));
        }
        

        if(statusCodes.get(i) != null)
        {
          if(builder.length() > 0) 
            builder.append("; ");
          
          builder.append("status Code = ");
          builder.append(statusCodes.get(i));
        }
        
        if(builder.length() > 0) 
          builder.append("; ");
        
        if(errMsgs.get(i) != null)
        {
          builder.append("Error Msg = ");
          builder.append(errMsgs.get(i)).append("\n");
        }
      }
    }
    catch(Exception e)
    {
      logger.error(className, "getEventMsg", e.getMessage());
    }
    finally
    {
      // reset takes the lock again, which the ReentrantLock allows because this thread already
      // holds it; the lock is released only after the shared builder is read below, so another
      // call cannot overwrite the text first.
      reset();
    }
      
    try
    {
      return builder.toString();
    }
    finally
    {
      lock.unlock();
    }
  }
}
