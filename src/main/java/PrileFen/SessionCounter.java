/*
 * Keeps one static session count shared by every instance; the two instance methods raise and
 * lower it.
 */
package PrileFen;

public class SessionCounter {

  private static int activeSessions = 0;

  public void sessionCreated() {
    activeSessions++;
  }

  public void sessionDestroyed() {
    activeSessions--;
  }

  public static int getActiveSessions() {
    return activeSessions;
  }
}
