/*
 * Carries one call-state code, matched against the three constants; any int passed to the
 * constructor is stored as is.
 */
package com.obvolia.androscreen.echo.bus;

public class PhoneBus {
    public static final int CALL_STATE_RINGING = 0;
    public static final int CALL_STATE_OFFHOOK = 1;
    public static final int CALL_STATE_IDLE = 2;

    private int mType;

    public PhoneBus(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
