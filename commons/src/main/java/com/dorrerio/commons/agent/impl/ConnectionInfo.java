/*
 * Holds the settings for one agent connection: host, port, secure flag, naming fields, query
 * parameters, and optional proxy and TLS options. getUrl turns the naming fields into a WebSocket
 * URI. Each constructor fills a different subset of fields and leaves the rest at their field
 * initializers, and setters can change any field afterwards. Query parameters build up in one
 * shared StringBuilder through addURLQueryParam until clearURLQueryParams empties it. getUrl reads
 * that builder on every call, so parameters must be added before the URI is built.
 */
package com.dorrerio.commons.agent.impl;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class ConnectionInfo {
    private String host;
    private int port;
    private boolean isSecure;
    private boolean isCompress = false;
    /**
     * Integer flag, 1 by default; the three-argument constructor also passes 1, and two
     * getter/setter pairs read and write this same field.
     */
    private int isEnableUntrustedCertificate = 1;
    /**
     * Holds query parameters as built by addURLQueryParam, each followed by '&'; getUrl appends
     * its contents verbatim after '?'.
     */
    private StringBuilder queryParamBuilder = new StringBuilder();
    /**
     * appName and tier default to "Default"; getUrl URL-encodes both as path segments.
     */
    private String appName = "Default";
    private String tier = "Default";
    /**
     * serverName and agentName have no default, and getUrl inserts them unencoded, so an unset one
     * appears as the text "null" in the path.
     */
    private String serverName;
    private String agentName;
    /**
     * First path segment after host:port in getUrl.
     */
    private String endpointPrefix = "collector";

    // Proxy server settings
    private String proxyHost = "";
    /**
     * Stays -1 until a proxy constructor or setProxyPort supplies a port.
     */
    private int proxyPort = -1;
    private String proxyUrl = "";
    private String proxyUser = "";
    private String proxyPassword = "";
    private String proxyProtocol = "";
    /**
     * Set to true by the nine- and ten-argument proxy constructors; otherwise only setProxy or
     * setIsProxy change it.
     */
    private boolean isProxy = false;
    
    // SSL/TLS settings
    private boolean verifyServerCert = false;
    private boolean verifyHostName = false;
    /**
     * The TLS fields are filled only by the long constructor below or by their setters; this class
     * stores and returns them but does not use them itself.
     */
    private String serverCACertPath = null;
    private String clientCertPath = null;
    private String clientKeyPath = null;
    private boolean acceptSelfSignedCert = false;
    private boolean acceptExpiredCert = false;
    private boolean acceptRevokedCert = false;

    public ConnectionInfo(String host, int port, boolean isSecure)
    {
      // Delegates to the five-argument constructor with isEnableUntrustedCertificate 1 and
      // compression off; no proxy is configured.
      this(host, port, isSecure, 1, false);
    }

    public ConnectionInfo(String host, int port, boolean isSecure, int isEnableUntrustedCertificate, String proxyHost, int proxyPort, String proxyUrl, String proxyUser,
                          String proxyPassword)
    {
        // Same as the next constructor with compression off.
        this(host, port, isSecure, isEnableUntrustedCertificate, proxyHost, proxyPort, proxyUrl, proxyUser, proxyPassword, false);
    }

    public ConnectionInfo(String host, int port, boolean isSecure, int isEnableUntrustedCertificate, String proxyHost, int proxyPort, String proxyUrl, String proxyUser,
                          String proxyPassword,
                          boolean isCompress)
    {
        this.host = host;
        this.port = port;
        this.isSecure = isSecure;
        this.isEnableUntrustedCertificate = isEnableUntrustedCertificate;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        // Marks the connection as proxied whenever this constructor runs, whatever values the
        // proxy arguments hold.
        this.isProxy = true;
        this.proxyUrl = proxyUrl;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.isCompress = isCompress;
    }

    public ConnectionInfo(String host, int port, boolean isSecure, int isEnableUntrustedCertificate)
    {
      // Compression off; proxy and TLS fields keep their defaults.
      this(host, port, isSecure, isEnableUntrustedCertificate, false);
    }

    public ConnectionInfo(String host, int port, boolean isSecure, int isEnableUntrustedCertificate, boolean isCompress)
    {
      this.host = host;
      this.port = port;
      this.isSecure = isSecure;
      this.isEnableUntrustedCertificate = isEnableUntrustedCertificate;
      this.isCompress = isCompress;
    }

    public ConnectionInfo(String host, int port, URI uri, boolean isSecure)
    {
      // Only host, port and the secure flag are set; every other field keeps its initializer,
      // including isEnableUntrustedCertificate at 1.
      this.host = host;
      this.port = port;
      this.isSecure = isSecure;
    }

    public ConnectionInfo(String host, int port, boolean isSecure, int isEnableUntrustedCertificate,
            boolean verifyServerCert, boolean verifyHostName, String serverCACertPath,
            String clientCertPath, String clientKeyPath, boolean acceptSelfSignedCert,
            boolean acceptExpiredCert, boolean acceptRevokedCert,String proxyHost, int proxyPort, String proxyUrl,
            String proxyUser, String proxyPassword)
    {
      // Sets the TLS and proxy fields in one call; isProxy is not touched here, so it stays false
      // unless setProxy or setIsProxy is called, and isCompress also stays false.
      this.host = host;
      this.port = port;
      this.isSecure = isSecure;
      this.isEnableUntrustedCertificate = isEnableUntrustedCertificate;
      this.verifyServerCert = verifyServerCert;
      this.verifyHostName = verifyHostName;
      this.serverCACertPath = serverCACertPath;
      this.clientCertPath = clientCertPath;
      this.clientKeyPath = clientKeyPath;
      this.acceptSelfSignedCert = acceptSelfSignedCert;
      this.acceptExpiredCert = acceptExpiredCert;
      this.acceptRevokedCert = acceptRevokedCert;
      this.proxyHost = proxyHost;
      this.proxyPort = proxyPort;
      this.proxyUrl = proxyUrl;
      this.proxyUser = proxyUser;
      this.proxyPassword = proxyPassword;
    }

    public void clearURLQueryParams()
    {
      // Empties the builder in place, so a builder obtained earlier from getQueryParamBuilder is
      // emptied too.
      queryParamBuilder.setLength(0);
    }
    
    public void addURLQueryParam(String param) 
    {
        // Appends the parameter as given, with no encoding, followed by '&'; adding "a=1" then
        // "b=2" yields "a=1&b=2&", and getUrl keeps the trailing '&'.
        queryParamBuilder.append(param).append("&");
    }
    
    /**
     * Reads the same field as getIsEnableUntrustedCertificate.
     */
    public int getEnableUntrustedCertificate() {
		return isEnableUntrustedCertificate;
	}

	public void setEnableUntrustedCertificate(int isEnableUntrustedCertificate) {
		this.isEnableUntrustedCertificate = isEnableUntrustedCertificate;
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
    public boolean isSecure() {
        return isSecure;
    }
    public void setSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }
    public boolean isCompress() {
        return isCompress;
    }

    public void setCompress(boolean isCompress) {
        this.isCompress = isCompress;
    }

    public String getAppName() {
        return appName;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    public String getTier() {
        return tier;
    }
    public void setTier(String tier) {
        this.tier = tier;
    }
    public String getServerName() {
        return serverName;
    }
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    public String getAgentName() {
        return agentName;
    }
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }
    public String getEndpointPrefix()
    {
      return endpointPrefix;
    }
    public void setEndpointPrefix(String endpointPrefix)
    {
      this.endpointPrefix = endpointPrefix;
    }
    public URI getUrl() {
        URI uri = null;
        
        try {
            StringBuilder urlAttribute = new StringBuilder();
            urlAttribute.append(host).append(":")
                    .append(port).append("/")
                    .append(endpointPrefix).append("/") //collector
                    .append(agentName).append("/")
                    .append(URLEncoder.encode(appName, "UTF-8")).append("/")
                    .append(URLEncoder.encode(tier, "UTF-8")).append("/")
                    .append(serverName);

            // The '?' is added only when at least one query parameter exists, so an empty builder
            // yields a URI with no query part.
            if (queryParamBuilder.length() != 0) 
            {
              urlAttribute.append("?");
            }

            // isSecure picks only the scheme; the port is whatever was configured and is not
            // derived from the scheme.
            if (isSecure)
              uri = new URI("wss://" + urlAttribute + queryParamBuilder); //for SSL
            else
              uri = new URI("ws://" + urlAttribute + queryParamBuilder);

        } catch (URISyntaxException e) {
        	// On either exception the error is printed to standard output and null is returned, so
        	// callers must handle a null URI.
        	System.out.println("com.dorrerio.commons.agent.impl | ConnectionInfo | getUrl | Some Exception Occured in Class ConnectionInfo : " + e);
        } catch (UnsupportedEncodingException e) {
        	System.out.println("com.dorrerio.commons.agent.impl | ConnectionInfo | getUrl | Some Exception Occured in Class ConnectionInfo : " + e);
        }

        return uri;
    }
    
    public String getProxyHost()
    {
      return proxyHost;
    }

    public void setProxyHost(String proxyHost)
    {
      this.proxyHost = proxyHost;
    }

    public int getProxyPort()
    {
      return proxyPort;
    }

    public void setProxyPort(int proxyPort)
    {
      this.proxyPort = proxyPort;
    }

    public String getProxyUrl()
    {
      return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl)
    {
      this.proxyUrl = proxyUrl;
    }

    public String getProxyUser()
    {
      return proxyUser;
    }

    public void setProxyUser(String proxyUser)
    {
      this.proxyUser = proxyUser;
    }

    public String getProxyPassword()
    {
      return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword)
    {
      this.proxyPassword = proxyPassword;
    }

    public String getProxyProtocol()
    {
      return proxyProtocol;
    }

    public void setProxyProtocol(String proxyProtocol)
    {
      this.proxyProtocol = proxyProtocol;
    }

    /**
     * Both setProxy and setIsProxy write this same field.
     */
    public boolean isProxy()
    {
      return isProxy;
    }

    public void setIsProxy(boolean isProxy)
    {
      this.isProxy = isProxy;
    }

    public int getIsEnableUntrustedCertificate()
    {
      return isEnableUntrustedCertificate;
    }

    public void setIsEnableUntrustedCertificate(int isEnableUntrustedCertificate)
    {
      this.isEnableUntrustedCertificate = isEnableUntrustedCertificate;
    }

    /**
     * Returns the live builder rather than a copy, so appending to it changes what getUrl
     * produces.
     */
    public StringBuilder getQueryParamBuilder()
    {
      return queryParamBuilder;
    }

    /**
     * Replaces the builder used by addURLQueryParam, clearURLQueryParams and getUrl.
     */
    public void setQueryParamBuilder(StringBuilder queryParamBuilder)
    {
      this.queryParamBuilder = queryParamBuilder;
    }

    public boolean isVerifyServerCert()
    {
      return verifyServerCert;
    }

    public void setVerifyServerCert(boolean verifyServerCert)
    {
      this.verifyServerCert = verifyServerCert;
    }

    public boolean isVerifyHostName()
    {
      return verifyHostName;
    }

    public void setVerifyHostName(boolean verifyHostName)
    {
      this.verifyHostName = verifyHostName;
    }

    public String getServerCACertPath()
    {
      return serverCACertPath;
    }

    public void setServerCACertPath(String serverCACertPath)
    {
      this.serverCACertPath = serverCACertPath;
    }

    public String getClientCertPath()
    {
      return clientCertPath;
    }

    public void setClientCertPath(String clientCertPath)
    {
      this.clientCertPath = clientCertPath;
    }

    public String getClientKeyPath()
    {
      return clientKeyPath;
    }

    public void setClientKeyPath(String clientKeyPath)
    {
      this.clientKeyPath = clientKeyPath;
    }

    public boolean isAcceptSelfSignedCert()
    {
      return acceptSelfSignedCert;
    }

    public void setAcceptSelfSignedCert(boolean acceptSelfSignedCert)
    {
      this.acceptSelfSignedCert = acceptSelfSignedCert;
    }

    public boolean isAcceptExpiredCert()
    {
      return acceptExpiredCert;
    }

    public void setAcceptExpiredCert(boolean acceptExpiredCert)
    {
      this.acceptExpiredCert = acceptExpiredCert;
    }

    public boolean isAcceptRevokedCert()
    {
      return acceptRevokedCert;
    }

    public void setAcceptRevokedCert(boolean acceptRevokedCert)
    {
      this.acceptRevokedCert = acceptRevokedCert;
    }

    /**
     * Writes the same flag as setIsProxy.
     */
    public void setProxy(boolean isProxy)
    {
      this.isProxy = isProxy;
    }

    @Override
    public String toString() {
        // Lists connection and naming fields only; proxy and TLS settings, including the proxy
        // password, are left out.
        return "ConnectionInfo [host=" + host + ", port=" + port + ", isSecure=" + isSecure  
                + ", isEnableUntrustedCertificate=" + isEnableUntrustedCertificate
                + ", queryParamBuilder=" + queryParamBuilder + ", appName=" + appName
                + ", tier=" + tier + ", serverName=" + serverName + ", agentName=" + agentName
                + ", endpointPrefix=" + endpointPrefix + "]";
    }
}
