package xmpp.androidpush.aidl;

import org.jivesoftware.smack.packet.Message;

import java.util.Collection;

/**
 * One XMPP message of the push service: its body and its packet properties (cmd, holderId, name...).
 */
public class PushMessage {
    private final Message mMessage;

    public PushMessage(Message message) {
        mMessage = message;
    }

    /** The property as text; null when the message has none of that name. */
    public String getProperty(String name) {
        Object value = mMessage.getProperty(name);
        return value == null ? null : String.valueOf(value);
    }

    public Collection<String> getPropertyNames() {
        return mMessage.getPropertyNames();
    }

    public String getMsg() {
        return mMessage.getBody();
    }

    public Message toMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mMessage.toXML();
    }
}
