package com.brasavel.utils;

/**
 * Recognises emoji text (what the chat's emoji pages put into the editor).
 */
public class EmojiFilter {

    /** True when the text is not empty and holds emoji characters only. */
    public static boolean isWherecomEmoji(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    static boolean isEmoji(int cp) {
        return cp >= 0x1F000 && cp <= 0x1FAFF          // pictographs, emoticons, transport, flags
                || cp >= 0x2600 && cp <= 0x27BF        // misc symbols, dingbats
                || cp >= 0x2B00 && cp <= 0x2BFF
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3 || cp == 0x00A9 || cp == 0x00AE;
    }
}
