/*
 * Public static values shared by the HTTP code: placeholder strings, HTTP method names, time-unit
 * and size-unit codes, and numeric token and auth modes that GenericRestConfiguration compares
 * against.
 */
package com.dorrerio.commons.http;

public class HttpConstants {

  public static String FIXED = "fixed";
  /**
   * Holds the same ">" string as HIERARCHY.
   */
  public static String DEFREPLACECHAR = ">";
  public static String DYNAMIC = "dynamic";
  public static String KEY = "key";
  public static int DERIVED = 2;
  public static String HIERARCHY = ">";
  public static String CONVERTFROM = "BYTES";
  
  public static String HOURS = "h";
  public static String MINUTES = "m";
  public static String SECONDS = "s";
  public static String MILLISECONDS = "ms";
  
  public static String GCP = "gcp";
  public static String AZURE = "azure";
  public static String ZULLU = "zullu";
  
  /**
   * Short values, matching the type of GenericRestConfiguration's tokenMode.
   */
  public static short TOKEN = 1;
  public static short FILETOKEN = 2;
  public static short URLTOKEN = 3;
  public static short TOKENAPI = 4;
  
  public static String POST_REQUEST = "POST";
  public static String GET_REQUEST = "GET";
  public static String PUT_REQUEST = "PUT";
  
  /**
   * These placeholders use "{$" while HOST, PORT and PROTOCOL use "${", so text must match each
   * form exactly.
   */
  public static String START_TIME = "{$start_time}";
  public static String END_TIME = "{$end_time}";
  public static String ZONE = "{$ZONE}";
  public static String INTERVAL = "{$INTERVAL}";
  
  /**
   * Size unit codes rise from 1 to 6 in order of magnitude.
   */
  public static int BITS = 1;
  public static int BYTES = 2;
  public static int KB = 3;
  public static int MB = 4;
  public static int GB = 5;
  public static int TB = 6;

  public static String SIZE = "size";
  public static String TIME = "time";
  public static String HOST = "${Host}";
  public static String PORT = "${Port}";
  public static String PROTOCOL = "${Protocol}";
  public static String NULL = "null";
  public static String CF = "cf";
  public static String KNOWN_TOKEN = "Api-Token";
  public static int THREAD_COUNT = 10;  

  /**
   * Auth modes 0 to 2; GenericRestConfiguration's authMode defaults to -1, outside this set.
   */
  public static int BASIC_AUTH_MODE = 0; 
  public static int API_TOKEN = 1;
  public static int BEARER_TOKEN = 2;

}
