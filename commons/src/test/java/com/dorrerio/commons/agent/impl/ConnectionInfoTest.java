/*
 * Checks the URL that ConnectionInfo builds: the scheme follows the secure flag, the path holds
 * the agent, app, tier and server names, and query parameters are added or cleared.
 */
package com.dorrerio.commons.agent.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConnectionInfoTest
{
  @Test
  void urlCarriesSchemeEncodedNamesAndQueryParameters()
  {
    ConnectionInfo info = new ConnectionInfo("localhost", 7892, false);
    info.setAgentName("cmon");
    info.setServerName("srv1");
    // With app and tier unset, both path parts read Default.
    assertEquals("ws://localhost:7892/collector/cmon/Default/Default/srv1", info.getUrl().toString());

    info.setSecure(true);
    info.setAppName("My App");
    info.setTier("T&1");
    info.addURLQueryParam("a=1");
    info.addURLQueryParam("b=2");
    // The space becomes + and & becomes %26; each query parameter ends with &, the last one
    // included.
    assertEquals("wss://localhost:7892/collector/cmon/My+App/T%261/srv1?a=1&b=2&", info.getUrl().toString());

    info.clearURLQueryParams();
    assertEquals("wss://localhost:7892/collector/cmon/My+App/T%261/srv1", info.getUrl().toString());
  }
}
