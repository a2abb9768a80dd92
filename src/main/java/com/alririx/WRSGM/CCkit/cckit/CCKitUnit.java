package com.alririx.WRSGM.CCkit.cckit;

/**
 * Folders on the phone, set by CCKit.init.
 */
public class CCKitUnit {
    /** Where downloaded clips are kept: <storage root>/<root>/<video>, without a trailing slash. */
    public static String VIDEO_DIR;
    /** Where downloaded photos are kept: <storage root>/<root>/<photo>, without a trailing slash. */
    public static String PHOTO_DIR;
}
