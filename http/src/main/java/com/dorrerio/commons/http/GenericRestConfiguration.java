/*
 * Holds the settings for one REST data source: target URL and method, credentials, headers and
 * body, token retrieval, proxy, key and trust store, timeouts and delays, and per-URL keyword
 * split indexes. Every setter stores its argument unchecked, so nulls, zeros and negative values
 * are kept as given. The copy constructors take a template plus a request URL and carry over only
 * the basic request fields; every other field keeps its declared default. Lists and the index map
 * are shared by reference, so changing one through any instance is seen by every instance holding
 * it.
 */
package com.dorrerio.commons.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericRestConfiguration {
  
  private String baseURL;
  /**
   * Starts as the GET constant; the copy constructors replace it with the template's value.
   */
  private String urlRequestType = HttpConstants.GET_REQUEST;
  private String userName;
  private String password;
  private List<String> URLHeadersList;
  private String URLRequestBody;
  /**
   * Set from the copy constructor's argument, not the template, so several copies can share one
   * base URL while each targets its own request URL.
   */
  private String requestUrl;
  
  /**
   * Defaults to 0, which matches none of the short token constants 1 to 4 in HttpConstants.
   */
  private short tokenMode;
  private String tokenAPI;
  private String tokenArgument;
  private String tokenUserName;
  private String tokenPassword;
  private List<String> tokenRequestHeaders;
  private String tokenRequestBody;
  
  /**
   * Kept apart from urlRequestType and not carried over by the copy constructors, so a copy always
   * starts with GET here.
   */
  private String tokenRequestType = HttpConstants.GET_REQUEST; //default 
  private String tokenBufferPeriod;
  private boolean enableBufferPeriod = false;
  private String tokenURLJsonPath;
  private String tokenExpireJsonPath;
  /**
   * Starts as the milliseconds unit string; HttpConstants also defines hour, minute and second
   * strings.
   */
  private String tokenTimeFormat = HttpConstants.MILLISECONDS;
  
  private long delayInterval = 0;
  
  private String command; 
  private String commandArgument;
  private String host; 
  private int port;
  /**
   * Host and port have no defaults (null and 0), but the protocol starts as "https".
   */
  private String protocol = "https";
  
  //Google Cloud Platform
  private String clientId;
  /**
   * Starts as an empty string rather than null, unlike the other string fields, so the getter
   * returns non-null even when never set.
   */
  private String clientSecret = "";
  private String tenantId;
  
  //Azure 
  private String tier;
  
  //new relic
  private String server;
  
  //boolean used to check password is encrypted or normal
  private boolean isEncryptedPassword = false;
  private boolean isDecodedURL = false;
  
  private String proxyHost;
  /**
   * Stays 0 when no proxy port is set.
   */
  private int proxyPort;
  private String proxyUser;
  private String proxyPassword;
  
  //Token Mode - Delimiter Vector Mode
  private int delVectorOccurenceCount; // Occurence of "|" delimter vector
  
  // Response Type - It can be TCP or HTTP (default)...
  private int responseType = 0;
  
  private long timeDelay = 0;
  private boolean startUpDelay = false;
  
  /**
   * Connection and read timeouts start at 60000 and 300000; the setters take any int without a
   * range check.
   */
  private int urlTimeout = 60000;
  private int urlReadTimeout = 300000;
  
  //ssl keyword parametes
  private String truststoreFile;
  private String truststorePassword;
  private String keystoreFile;
  private String keystorePassword;
  
  /**
   * Starts at -1, which matches none of the auth mode constants 0, 1 and 2 in HttpConstants, so a
   * never-set mode is distinguishable from basic auth.
   */
  private int authMode = -1;
  
  /**
   * Keyed by URL index, then by keyword, giving an int array of split positions. Starts as an
   * empty HashMap only under the no-arg constructor; the two-argument copy constructor leaves it
   * null.
   */
  private Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes = new HashMap<Integer, Map<String, int[]>>();

  public int getAuthMode() {
    return authMode;
  }

  public void setAuthMode(int authMode) {
    this.authMode = authMode;
  }

  public boolean isStartUpDelay() {
    return startUpDelay;
  }

  public void setStartUpDelay(boolean  startUpDelay) {
    this.startUpDelay = startUpDelay;
  }

  /**
   * Copies baseURL, request type, headers list, user name, password, body and the decoded-URL flag
   * from the template, takes requestUrl and the index map from the arguments, and leaves token,
   * proxy, SSL, timeout and other fields at their defaults. The template's index map is not
   * consulted.
   */
  public GenericRestConfiguration(GenericRestConfiguration genericRestConfiguration, String requestUrl , Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes) {
    this.baseURL = genericRestConfiguration.getBaseURL();
    this.urlRequestType = genericRestConfiguration.getUrlRequestType();
    this.requestUrl = requestUrl;
    this.URLHeadersList = genericRestConfiguration.getURLHeadersList();
    this.userName = genericRestConfiguration.getUserName();
    this.password = genericRestConfiguration.getPassword();
    this.URLRequestBody = genericRestConfiguration.getURLRequestBody();
    this.isDecodedURL = genericRestConfiguration.isDecodedURL();
    this.urlIndexVsKeywordVsSplitIndexes = urlIndexVsKeywordVsSplitIndexes;
  }

  /**
   * Passes null for the index map, so the getter on such a copy returns null rather than an empty
   * map; callers must check for null.
   */
  public GenericRestConfiguration(GenericRestConfiguration genericRestConfiguration, String requestUrl) {
    this(genericRestConfiguration, requestUrl, null);
  }

  /**
   * Leaves every field at its declared default, including the empty index map.
   */
  public GenericRestConfiguration() {
  }

  public String getBaseURL() {
    return baseURL;
  }

  public void setBaseURL(String baseURL) {
    this.baseURL = baseURL;
  }

  public String getUrlRequestType() {
    return urlRequestType;
  }

  public void setUrlRequestType(String urlRequestType) {
    this.urlRequestType = urlRequestType;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Returns the stored list itself, so edits by the caller change this configuration and any copy
   * built from it.
   */
  public List<String> getURLHeadersList() {
    return URLHeadersList;
  }

  public void setURLHeadersList(List<String> uRLHeadersList) {
    URLHeadersList = uRLHeadersList;
  }

  public String getURLRequestBody() {
    return URLRequestBody;
  }

  public void setURLRequestBody(String uRLRequestBody) {
    URLRequestBody = uRLRequestBody;
  }

  public String getRequestUrl() {
    return requestUrl;
  }

  public void setRequestUrl(String requestUrl) {
    this.requestUrl = requestUrl;
  }

  public short getTokenMode() {
    return tokenMode;
  }

  public void setTokenMode(short tokenMode) {
    this.tokenMode = tokenMode;
  }

  public String getTokenAPI() {
    return tokenAPI;
  }

  public void setTokenAPI(String tokenAPI) {
    this.tokenAPI = tokenAPI;
  }

  public String getTokenArgument() {
    return tokenArgument;
  }

  public void setTokenArgument(String tokenArgument) {
    this.tokenArgument = tokenArgument;
  }

  public String getTokenUserName() {
    return tokenUserName;
  }

  public void setTokenUserName(String tokenUserName) {
    this.tokenUserName = tokenUserName;
  }

  public String getTokenPassword() {
    return tokenPassword;
  }

  public void setTokenPassword(String tokenPassword) {
    this.tokenPassword = tokenPassword;
  }

  public List<String> getTokenRequestHeaders() {
    return tokenRequestHeaders;
  }

  public void setTokenRequestHeaders(List<String> tokenRequestHeaders) {
    this.tokenRequestHeaders = tokenRequestHeaders;
  }

  public String getTokenRequestBody() {
    return tokenRequestBody;
  }

  public void setTokenRequestBody(String tokenRequestBody) {
    this.tokenRequestBody = tokenRequestBody;
  }

  public String getTokenRequestType() {
    return tokenRequestType;
  }

  public void setTokenRequestType(String tokenRequestType) {
    this.tokenRequestType = tokenRequestType;
  }

  public String getTokenBufferPeriod() {
    return tokenBufferPeriod;
  }

  public void setTokenBufferPeriod(String tokenBufferPeriod) {
    this.tokenBufferPeriod = tokenBufferPeriod;
  }

  public boolean isEnableBufferPeriod() {
    return enableBufferPeriod;
  }

  public void setEnableBufferPeriod(boolean enableBufferPeriod) {
    this.enableBufferPeriod = enableBufferPeriod;
  }

  public String getTokenURLJsonPath() {
    return tokenURLJsonPath;
  }

  public void setTokenURLJsonPath(String tokenURLJsonPath) {
    this.tokenURLJsonPath = tokenURLJsonPath;
  }

  public String getTokenExpireJsonPath() {
    return tokenExpireJsonPath;
  }

  public void setTokenExpireJsonPath(String tokenExpireJsonPath) {
    this.tokenExpireJsonPath = tokenExpireJsonPath;
  }

  public String getTokenTimeFormat() {
    return tokenTimeFormat;
  }

  public void setTokenTimeFormat(String tokenTimeFormat) {
    this.tokenTimeFormat = tokenTimeFormat;
  }

  public long getDelayInterval() {
    return delayInterval;
  }

  public void setDelayInterval(long delayInterval) {
    this.delayInterval = delayInterval;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public String getCommandArgument() {
    return commandArgument;
  }

  public void setCommandArgument(String commandArgument) {
    this.commandArgument = commandArgument;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }
 
  public String getTier() {
    return tier;
  }

  public void setTier(String tier) {
    this.tier = tier;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  /**
   * Only records the flag; no method in this class decrypts or inspects the password.
   */
  public boolean isEncryptedPassword() {
    return isEncryptedPassword;
  }

  public void setEncryptedPassword(boolean isEncryptedPassword) {
    this.isEncryptedPassword = isEncryptedPassword;
  }
  
  public boolean isDecodedURL() {
    return isDecodedURL;
  }

  public void setDecodedURL(boolean isDecodedURL) {
    this.isDecodedURL = isDecodedURL;
  }

  public String getProxyHost() {
      return proxyHost;
  }
  
  public void setProxyHost(String proxyHost) {
      this.proxyHost = proxyHost;
  }
  
  public int getProxyPort() {
      return proxyPort;
  }
  
  public void setProxyPort(int proxyPort) {
      this.proxyPort = proxyPort;
  }
  
  public String getProxyUser() {
      return proxyUser;
  }
  
  public void setProxyUser(String proxyUser) {
      this.proxyUser = proxyUser;
  }
  
  public String getProxyPassword() {
      return proxyPassword;
  }
  
  public void setProxyPassword(String proxyPassword) {
      this.proxyPassword = proxyPassword;
  }

  public int getDelVectorOccurenceCount() {
    return delVectorOccurenceCount;
  }

  public void setDelVectorOccurenceCount(int delVectorOccurenceCount) {
    this.delVectorOccurenceCount = delVectorOccurenceCount;
  }

  public int getResponseType() {
    return responseType;
  }

  public void setResponseType(int responseType) {
    this.responseType = responseType;
  }

  /**
   * Returns the live map; it is null for copies made with the two-argument constructor.
   */
  public Map<Integer, Map<String, int[]>> getUrlIndexVsKeywordVsSplitIndexes() {
    return urlIndexVsKeywordVsSplitIndexes;
  }

  public void setUrlIndexVsKeywordVsSplitIndexes(Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes) {
    this.urlIndexVsKeywordVsSplitIndexes = urlIndexVsKeywordVsSplitIndexes;
  }

  public int getUrlTimeout() {
    return urlTimeout;
  }

  public void setUrlTimeout(int urlTimeout) {
    this.urlTimeout = urlTimeout;
  }

  public int getUrlReadTimeout() {
    return urlReadTimeout;
  }

  public void setUrlReadTimeout(int urlReadTimeout) {
    this.urlReadTimeout = urlReadTimeout;
  }

  public String getTruststoreFile() {
    return truststoreFile;
  }

  public void setTruststoreFile(String truststoreFile) {
    this.truststoreFile = truststoreFile;
  }

  public String getTruststorePassword() {
    return truststorePassword;
  }

  public void setTruststorePassword(String truststorePassword) {
    this.truststorePassword = truststorePassword;
  }

  public String getKeystoreFile() {
    return keystoreFile;
  }

  public void setKeystoreFile(String keystoreFile) {
    this.keystoreFile = keystoreFile;
  }

  public String getKeystorePassword() {
    return keystorePassword;
  }

  public void setKeystorePassword(String keystorePassword) {
    this.keystorePassword = keystorePassword;
  }

  
  public long getTimeDelay() {
    return timeDelay;
  }

  public void setTimeDelay(long timeDelay) {
    this.timeDelay = timeDelay;
  }

  
  public String getTenantId() {
    return tenantId;
  }

  public void setTenantId(String tenantId) {
    this.tenantId = tenantId;
  }

  /**
   * Concatenates every field into one string, with tenantId printed after clientSecret rather than
   * in declaration order. The int[] values inside the map print as array identity strings, not
   * their contents.
   */
  @Override
  public String toString() {
    return "GenericRestConfiguration [baseURL=" + baseURL + ", urlRequestType=" + urlRequestType + ", userName=" + userName + ", password=" + password + ", URLHeadersList=" + URLHeadersList
        + ", URLRequestBody=" + URLRequestBody + ", requestUrl=" + requestUrl + ", tokenMode=" + tokenMode + ", tokenAPI=" + tokenAPI + ", tokenArgument=" + tokenArgument + ", tokenUserName="
        + tokenUserName + ", tokenPassword=" + tokenPassword + ", tokenRequestHeaders=" + tokenRequestHeaders + ", tokenRequestBody=" + tokenRequestBody + ", tokenRequestType=" + tokenRequestType
        + ", tokenBufferPeriod=" + tokenBufferPeriod + ", enableBufferPeriod=" + enableBufferPeriod + ", tokenURLJsonPath=" + tokenURLJsonPath + ", tokenExpireJsonPath=" + tokenExpireJsonPath
        + ", tokenTimeFormat=" + tokenTimeFormat + ", delayInterval=" + delayInterval + ", command=" + command + ", commandArgument=" + commandArgument + ", host=" + host + ", port=" + port
        + ", protocol=" + protocol + ", clientId=" + clientId + ", clientSecret=" + clientSecret + ", tenantId=" + tenantId + ", tier=" + tier + ", server=" + server + ", isEncryptedPassword="
        + isEncryptedPassword + ", isDecodedURL=" + isDecodedURL + ", proxyHost=" + proxyHost + ", proxyPort=" + proxyPort + ", proxyUser=" + proxyUser + ", proxyPassword=" + proxyPassword
        + ", delVectorOccurenceCount=" + delVectorOccurenceCount + ", responseType=" + responseType + ", timeDelay=" + timeDelay + ", startUpDelay=" + startUpDelay + ", urlTimeout=" + urlTimeout
        + ", urlReadTimeout=" + urlReadTimeout + ", truststoreFile=" + truststoreFile + ", truststorePassword=" + truststorePassword + ", keystoreFile=" + keystoreFile + ", keystorePassword="
        + keystorePassword + ", authMode=" + authMode + ", urlIndexVsKeywordVsSplitIndexes=" + urlIndexVsKeywordVsSplitIndexes + "]";
  }

 
  
  
}
