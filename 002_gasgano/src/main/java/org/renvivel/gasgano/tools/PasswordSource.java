/*
 * Declares two ways to obtain a password string for a user and realm.
 */
package org.renvivel.gasgano.tools;

public interface PasswordSource {
  public String getPassword(String ipAddress, String user, String realm);    
  public String popupPasswordPrompt(String headerText, String user, String realm);
}
