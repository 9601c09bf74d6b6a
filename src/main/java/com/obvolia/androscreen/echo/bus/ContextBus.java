/*
 * Carries one integer context-trigger code, which receivers compare against the six constants
 * numbered 0 through 5.
 */
package com.obvolia.androscreen.echo.bus;

public class ContextBus {
    public static final int NOTIFICATION_SHOULD_TRIGGER_ENTERHOME = 0;
    public static final int NOTIFICATION_SHOULD_TRIGGER_ENTERWORK = 1;
    public static final int NOTIFICATION_SHOULD_TRIGGER_GOTOUT = 2;
    public static final int NOTIFICATION_SHOULD_TRIGGER_HOUR = 3;
    public static final int NOTIFICATION_SHOULD_TRIGGER_MORNING = 4;
    public static final int NOTIFICATION_SHOULD_TRIGGER_DAY = 5;

    /**
     * Holds whatever int the constructor received; it is not checked against the constants above.
     */
    private int nType;

    public ContextBus(int type) {
        nType = type;
    }

    public int getType() {
        return nType;
    }
}
