/*
 * Shared constant names and codes: the preference file name and the keys for lock state, password,
 * sound, preview, start, time, image and size values, plus two integer codes, 1 and 2. Code that
 * writes a preference and code that reads it use these same names.
 */
package com.lordabex.horror.skullpro.object;

public class CommonVLSkull {
    public final static String RATE = "rate";
    public final static int RESULT_LOAD_IMAGE = 1;
    public final static int RESULT_LOAD_WALLPAPER = 2;
    public final static String CHECK_PASS = "check_pass";
    public final static String CHECK_SOUND = "sound";
    public final static String CHECK_PREVIEW = "preview";
    public final static String CHECK_START = "check_start";
    public final static String DATANAME = "NAME_SHARED";
    /**
     * The receiver reads this key with a default of true, so the lock counts as enabled until the
     * key is stored as false.
     */
    public final static String NAME_LOCK_ENABLE = "DATACHECK";
    public static final String PASSWORD = "password";
    public static final String IMAGE_WALLPAPER_STORE = "image_wallpaper_store";
    public static final String IMAGE_WALLPAPER = "image_wallpaper";
    public static final String IMAGE_BACKGROUND = "Imagebackground";
    public static final String IMAGE_BACKGROUND_STORE = "image_store";

    public static final String CHECK_TIME = "check_noti";
    public static final String KEY_IMAGE = "KEy_image";
    public static final String HEIGHT = "Height";
    public static final String WIDTH = "Width";

}
