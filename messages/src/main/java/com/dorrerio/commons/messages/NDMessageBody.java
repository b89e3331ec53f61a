/*
 * A message body: enCode gives the one line it travels on, and deCode reads that line back for the
 * header's version. NDMessage and NDMessageProtocol set the logger before either runs.
 */
package com.dorrerio.commons.messages;

public abstract class NDMessageBody
{
  protected MessageLogger logger;    //logger object

  public abstract String enCode();

  public abstract void deCode(String messageBody, String version);
}
