// Plain stand-in for Umeng share/sign-in (a sign-in service, not rebuilt).
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
