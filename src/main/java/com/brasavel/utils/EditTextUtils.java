package com.brasavel.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps emoji out of a text field (the watch cannot show them) and can cap its length.
 */
public class EditTextUtils {

    public static void limitInput(EditText editText) {
        limitInput(editText, 0);
    }

    /** maxLength 0 keeps the field's own length limit. Calling again replaces the earlier limits. */
    public static void limitInput(EditText editText, int maxLength) {
        List<InputFilter> filters = new ArrayList<InputFilter>();
        for (InputFilter f : editText.getFilters()) {
            if (!(f instanceof NoEmojiFilter) && !(maxLength > 0 && f instanceof InputFilter.LengthFilter)) {
                filters.add(f);
            }
        }
        filters.add(new NoEmojiFilter());
        if (maxLength > 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    private static class NoEmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean dropped = false;
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                if (EmojiFilter.isEmoji(cp)) {
                    dropped = true;
                } else {
                    kept.appendCodePoint(cp);
                }
                i += Character.charCount(cp);
            }
            return dropped ? kept : null;
        }
    }
}
