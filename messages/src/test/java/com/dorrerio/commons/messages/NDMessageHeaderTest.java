/*
 * Checks that NDMessageHeader.encode gives a line that decode turns back into every standard field
 * and each custom entry, and that the header from getCopy encodes to the same line as its source.
 */
package com.dorrerio.commons.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NDMessageHeaderTest
{
  private final MessageLogger logger = new QuietMessageLogger();

  @Test
  void encodeThenDecodeGivesTheFieldsBackAndKeepsUnknownKeys()
  {
    NDMessageHeader header = new NDMessageHeader(logger);
    // Every field gets a distinct value, so a field that is dropped or swapped during the round
    // trip fails its own assertion below; the timestamp holds spaces, slashes and colons.
    header.setVersion("2.0").setTxnId(42).setSeqNo(3).setTimeStamp("12/18/26 10:11:12").setSrcComp("agent")
        .setDestComp("collector").setTier("T1").setServer("S1").setInstance("I1").setMsgName("Hello")
        .setMsgType((byte) 2).setAck((byte) 1).setStatus("OK").setMessage("fine").setOperation("op")
        .setSubOperation("sub").setContentType("json").setContentLength(17).setConnection("Keep")
        .setTimeOut(90).setPriority((byte) 4).setEncoding("gzip");
    // getCustomHeaderList hands out the header's live map: the entry put here is what encode
    // writes, as the decoded value checked below shows.
    header.getCustomHeaderList().put("Zone", "eu:west");
    String line = header.encode();

    NDMessageHeader decoded = new NDMessageHeader(logger);
    decoded.decode(line);
    assertEquals("2.0", decoded.getVersion());
    assertEquals(42, decoded.getTxnId());
    assertEquals(3, decoded.getSeqNo());
    assertEquals("12/18/26 10:11:12", decoded.getTimeStamp());
    assertEquals("agent", decoded.getSrcComp());
    assertEquals("collector", decoded.getDestComp());
    assertEquals("T1", decoded.getTier());
    assertEquals("S1", decoded.getServer());
    assertEquals("I1", decoded.getInstance());
    assertEquals("Hello", decoded.getMsgName());
    assertEquals(2, decoded.getMsgType());
    assertEquals(1, decoded.getAck());
    assertEquals("OK", decoded.getStatus());
    assertEquals("fine", decoded.getMessage());
    assertEquals("op", decoded.getOperation());
    assertEquals("sub", decoded.getSubOperation());
    assertEquals("json", decoded.getContentType());
    assertEquals(17, decoded.getContentLength());
    assertEquals("Keep", decoded.getConnection());
    assertEquals(90, decoded.getTimeOut());
    assertEquals(4, decoded.getPriority());
    assertEquals("gzip", decoded.getEncoding());
    // The value contains a colon and still comes back whole.
    assertEquals("eu:west", decoded.getCustomHeaderList().get("Zone"));
    // Exactly one custom entry means decode puts none of the standard keys into the custom map.
    assertEquals(1, decoded.getCustomHeaderList().size());
    // Encoding the decoded header reproduces the line exactly, so field order and formatting
    // survive a full round trip.
    assertEquals(line, decoded.encode());
  }

  @Test
  void theCopyOfAVersion2HeaderEncodesAsTheOriginal()
  {
    NDMessageHeader header = new NDMessageHeader(logger);
    header.setVersion("2.0").setSrcComp("agent").setDestComp("collector").setMsgType((byte) 3).setContentType("json");
    header.getCustomHeaderList().put("Zone", "eu");
    header.getCustomHeaderList().put("Rack", "r7");

    NDMessageHeader copy = header.getCopy();
    // The test sets the copy's logger before encoding, assigning the field directly because it
    // shares the package.
    copy.logger = logger;
    // Comparing whole lines covers both custom entries and the order in which they are written.
    assertEquals(header.encode(), copy.encode());
  }
}
