package org.renvivel.gasgano.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The settings of the data panel. A new instance holds the default of each
 * key, read from the resource GasProp.properties.
 */
public class GasProp extends java.util.Properties {

  private static final String DEFAULTS = "GasProp.properties";

  public GasProp() throws IOException {
    InputStream in = GasProp.class.getResourceAsStream( DEFAULTS );
    try {
      load( in );
    } finally {
      in.close();
    }
  }

  /**
   * Splits a list held in one string.
   *
   * @param s the list, its entries separated by sep.
   * @param sep the separator.
   * @return the non-empty entries, or null if s is null.
   */
  public static Vector stringScanner( String s, char sep ) {
    if ( s == null ) return null;

    Vector list = new Vector();
    StringTokenizer st = new StringTokenizer( s, String.valueOf( sep ) );
    while ( st.hasMoreTokens() ) {
      list.addElement( st.nextToken() );
    }
    return list;
  }

  /**
   * Joins a list into one string, the reverse of stringScanner.
   *
   * @param list the entries.
   * @param sep the separator.
   * @return the entries separated by sep; empty for an empty list.
   */
  public static String stringBuilder( Vector list, char sep ) {
    StringBuilder sb = new StringBuilder();
    for ( Object entry : list ) {
      if ( sb.length() > 0 ) sb.append( sep );
      sb.append( entry );
    }
    return sb.toString();
  }
}
