/*
 * Declares the app's custom permission name strings as constants in a nested permission class, so
 * code can refer to them by field.
 */
package com.brasavel.capsule;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.brasavel.capsule.permission.JPUSH_MESSAGE";

        public static final String MIPUSH_RECEIVE = "com.brasavel.capsule.permission.MIPUSH_RECEIVE";
    }
}
