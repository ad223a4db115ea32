package xmpp.androidpush.util;

public class XmppHelper {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
