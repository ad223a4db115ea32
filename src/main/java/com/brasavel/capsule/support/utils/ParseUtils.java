package com.brasavel.capsule.support.utils;

import java.net.MalformedURLException;
import java.net.URL;

public final class ParseUtils {

  /**
   * Parse double from string which return -1D when wrong.
   * 
   * e.g: "1" will parse to 1.0
   *      "2.0" will parse to 2.0
   *      null will parse to -1
   *      any other parse failure will return -1
   * 
   * @param string
   * @return
   */
  public static double parseDouble(String string) {
      // -1L widens to -1.0, so a real input of "-1" cannot be told apart from a failed parse.
      double d = -1L;

      try {
          if (string != null)
              d = Double.parseDouble(string);
      } catch (final NumberFormatException e) {

      }

      return d;
  }

  /**
   * The -1 default collides with a real "-1" input. Use the two-argument form when -1 is a valid
   * value.
   */
  public static int parseInt(String string) {
      return parseInt(string, -1);
  }

  /**
   * 
   * Parse any object into a String instance using
   * {@link String#valueOf(Object)}. For example
   * 
   * <br/><br/><strong>Input -> Return String</strong><br/><br/>
   * 
   * Number `1->"1"`<br />
   * 
   * null->null <br/>
   * 
   * {@link String} String->the origin<br/>
   * 
   * @param object
   *            
   */
  public static String parseString(Object object) {
      return parseString(object, null);
  }

  /**
   * Parse any object into a String instance using
   * {@link String#valueOf(Object)}. If the object is null, return the default
   * value instead
   * 
   * @param object
   * @param defaultValue
   * @return
   */
  public static String parseString(Object object, String defaultValue) {
      // Only null maps to the default. Without the check, String.valueOf would turn null into the
      // text "null".
      return object != null ? String.valueOf(object) : defaultValue;
  }
  
  /**
   * Parse long from string which return -1L when wrong.
   * 
   * e.g: "1" will parse to 1L
   *      "2" will parse to 2L
   *      null will parse to -1L
   *      any other parse failure will return -1L
   * 
   * @param string
   * @return
   */
  public static long parseLong(String string) {
      // A real "-1" is indistinguishable from null or unparsable input.
      long l = -1L;
  
      try {
          if (string != null)
              l = Long.parseLong(string);
      } catch (final NumberFormatException e) {
          // Do nothing.
      }
  
      return l;
  }
  /**
   * Parse int from string which return defaultValue when wrong. For example
   * <ul>
   * <li>"1" will parse to 1</li>
   * <li>"-1" will parse to -1</li>
   * <li>null will parse to defaultValue</li>
   * <li>any other parse failure will return defaultValue</li>
   * </ul>
   * 
   * @param string
   * @param defaultValue
   * @return
   */
  public static int parseInt(String string, int defaultValue) {
      int i = defaultValue;
  
      try {
          // Values outside the int range, surrounding spaces and decimals all throw
          // NumberFormatException, so they yield defaultValue.
          if (string != null)
              i = Integer.valueOf(string);
      } catch (final NumberFormatException e) {
          // Do nothing.
      }
  
      return i;
  }
  /**
   * Parse {@link URL} instance from a string instance.
   * 
   * If the string object is a not valid URL, will simply ignore and just
   * return <code>null</code>
   * 
   * @param url_string
   * @return the parsed URL, or null
   */
  
  public static URL parseURL(String url_string) {
      URL url = null;
      try {
          // Only MalformedURLException is caught. Null input returns null without constructing a
          // URL.
          if (url_string != null)
              url = new URL(url_string);
      } catch (MalformedURLException e) {
      }
      return url;
  }
}
