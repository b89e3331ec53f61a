/*
 * Constants shared by the connection types. AbstractConnection keeps a type and a sub-type field of
 * the nested enums below; nothing assigns them yet.
 */
package com.dorrerio.commons.agent.api;

public interface Constants
{
  enum ConnectionType
  {
  }

  enum ConnectionSubType
  {
  }
}
