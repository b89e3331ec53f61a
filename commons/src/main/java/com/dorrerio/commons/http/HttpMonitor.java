/*
 * Declares an HTTP client's operations: sending requests, optionally with a
 * GenericRestConfiguration or a resolved endpoint, and parsing JSON with json-simple. It also
 * covers holding an access token as a string or TokenDto, proxy and password lookup, and reporting
 * collected request errors through getEventRespMsg and isEventPresent.
 */
package com.dorrerio.commons.http;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.agent.api.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public interface HttpMonitor 
{
  public String sendRequestToServer(String urlStr);
  public String sendRequestToServer(String urlStr, String resolvedEndPoint);
  
  public String sendRequestToServer(GenericRestConfiguration grc, String urlStr);
  public String sendRequestToServer(GenericRestConfiguration grc, String urlStr, String resolvedEndPoint);

  public String getEventRespMsg(String custMsg);
  public boolean isEventPresent();
  public JSONObject getJSONObject(String jsonString);
  /**
   * Unlike getJSONObject, this declares json-simple's ParseException, so callers must handle a
   * parse failure.
   */
  public JSONObject getJSONObjectFromURL(String url) throws ParseException;
  public JSONArray getJSONArray(String jsonString);
  public String getToken();
  public void setToken(String token);
  public TokenDto getTokenDTOObj();
  public void setTokenDTOObj(TokenDto tokenDTO);
  public boolean setTokenToDTO(String jsonString);
  public String getTokenFromDTO();
  public void doSslHandshake();
  public void setLogger(Logger logger);
  public Logger getLogger();
  public String getDecryptedPassword(String pswrd);
  public String getProxyPassword();
  public String getPassword();
  public String getTokenFilePath();
  public void setTokenFilePath(String tokenFilePath);
  public String getServiceAccPath();
  public void setServiceAccPath(String serviceAccPath);
}
