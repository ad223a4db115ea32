package com.brasavel.capsule.ui.chat;

import android.content.Context;

import com.brasavel.capsule.base.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Opens the chat store of a member and a holder, and names the files of its voice messages. */
public class ChatDbFactory {
    private static final Map<String, ChatDatabase> DATABASES = new HashMap<String, ChatDatabase>();
    /** the application the open stores belong to */
    private static Context sContext;

    public static synchronized ChatDatabase createDbWrapper(Context context, String userId, String holderId) {
        if (userId == null || holderId == null) {
            return null;
        }
        if (sContext != context.getApplicationContext()) {
            DATABASES.clear();
            sContext = context.getApplicationContext();
        }
        String name = "chat_" + userId + "_" + holderId + ".db";
        ChatDatabase db = DATABASES.get(name);
        if (db == null) {
            db = new ChatDatabase(context.getApplicationContext(), name);
            DATABASES.put(name, db);
        }
        return db;
    }

    /** A new file for a voice message of this chat. */
    public static String generateFilePath(String userId, String holderId) {
        File dir = new File(App.getAppSDDir(), "chat/" + userId + "_" + holderId);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".amr").getPath();
    }
}
