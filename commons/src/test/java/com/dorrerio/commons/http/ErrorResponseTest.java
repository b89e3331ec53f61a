/*
 * Checks, through its assertions alone, that ErrorResponse starts with no event, holds at most the
 * first ten errors it is given, writes them into one event string after a caller-given prefix, and
 * is empty again once that event has been read.
 */
package com.dorrerio.commons.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ErrorResponseTest
{
  @Test
  void keepsTenErrorsBuildsTheEventAndEmptiesAfterReading()
  {
    ErrorResponse response = new ErrorResponse(null);
    assertFalse(response.isEventPresent());

    // Twelve errors go in, plus one more below, but the assertions expect only indices 0 to 9, so
    // errors 10 and 11 and the null entry are all left out.
    for (int i = 0; i < 12; i++)
      response.addErrorInfo("http://h/" + i, "50" + i, "failed " + i);
    response.addErrorInfo(null, null, "ignored");
    assertTrue(response.isEventPresent());

    String event = response.getEventMsg("Collector down");
    assertTrue(event.startsWith("Collector down; Url = http://h/0; status Code = 500; Error Msg = failed 0\n"), event);
    assertTrue(event.contains("Url = http://h/9; status Code = 509; Error Msg = failed 9\n"), event);
    assertFalse(event.contains("http://h/10"), event);
    assertFalse(event.contains("ignored"), event);
    // Ten errors give ten pieces: the prefix shares the first line with error 0, and split drops
    // the empty string after the final newline.
    assertEquals(10, event.split("\n").length);

    // Reading the event clears it, so a second read, even with a null prefix, gives the empty
    // string.
    assertFalse(response.isEventPresent());
    assertEquals("", response.getEventMsg(null));
  }
}
