package brasavel.xmpp.util;

/**
 * Checks of the XMPP client's account.
 */
public class XmppHelper {

    /** Whether an account can be signed in with: a user name and a password are given. */
    public static boolean verifyUserAndPW(String user, String password) {
        return user != null && user.trim().length() > 0 && password != null && password.length() > 0;
    }
}
