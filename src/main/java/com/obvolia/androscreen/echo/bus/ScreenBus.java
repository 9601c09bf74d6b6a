/*
 * Carries one screen action code for receivers to switch on. The fifteen constants run from 0 to
 * 14, and the constructor stores any int without checking it against them.
 */
package com.obvolia.androscreen.echo.bus;

public class ScreenBus {
    public static final int SCREEN_LOCK_SHOULD_HIDE = 0;
    public static final int SCREEN_LOCK_SHOULD_SHOW = 1;
    public static final int SCREEN_LOCK_SHOULD_UPDATE = 2;
    public static final int SCREEN_TRANSITION_SHOULD_HIDE = 3;
    public static final int SCREEN_TRANSITION_SHOULD_SHOW = 4;
    public static final int SCREEN_LOCK_SHOULD_TERMINATE = 5;
    public static final int SCREEN_LOCK_SHOULD_RESTART = 6;
    public static final int SCREEN_OPEN_CAMERA = 7;
    public static final int SCREEN_OPEN_SEARCH = 8;
    public static final int SCREEN_SHOULD_UPDATE_PARAMS = 9;
    public static final int SCREEN_OPEN_SETTING = 10;
    public static final int SCREEN_LOCK_CHANGE_MODE_FAST = 11;
    public static final int SCREEN_LOCK_CHANGE_MODE_SLOW = 12;
    public static final int SCREEN_SHOULD_DARKEN = 13;
    public static final int SCREEN_LOCK_TEST_AD = 14;

    /**
     * Set only at construction and never changed, since there is no setter, so each instance
     * carries exactly one action.
     */
    private int mAction;

    public ScreenBus(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }
}
