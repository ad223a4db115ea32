package com.brasavel.capsule.utils;

import com.brasavel.capsule.push.model.PushMessageData;

import java.util.Comparator;

/**
 * Orders messages newest first by their "yyyy-MM-dd HH:mm:ss" date; messages without a date go
 * last.
 */
public class PushMessageComparator implements Comparator<PushMessageData> {
    @Override
    public int compare(PushMessageData a, PushMessageData b) {
        if (a.getDate() == null) {
            return b.getDate() == null ? 0 : 1;
        }
        if (b.getDate() == null) {
            return -1;
        }
        return b.getDate().compareTo(a.getDate());
    }
}
