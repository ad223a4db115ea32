// Plain stand-in for Agora RTC's constants (the media engine is a device): the one the app reads.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
