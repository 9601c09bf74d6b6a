/*
 * Pairs a notification action type with an optional NotificationEntry and weight. The one-argument
 * constructor leaves entry null and weight at zero, so only the type means anything then.
 */
package com.obvolia.androscreen.echo.bus;

import com.obvolia.androscreen.echo.db.NotificationEntry;

public class NotificationBus {
    public static final int NOTIFICATION_SHOULD_POST = 0;
    public static final int NOTIFICATION_SHOULD_DISMISS = 1;
    public static final int NOTIFICATION_SHOULD_INC_CLASSIFIER = 2;
    public static final int NOTIFICATION_SHOULD_DEC_CLASSIFIER = 3;
    public static final int NOTIFICATION_SHOULD_BOUNCE = 4;
    public static final int NOTIFICATION_SHOULD_TRACKLOOP = 5;

    private NotificationEntry entry;
    private int nType;
    private int weight;

    public NotificationBus(int type) {
        nType = type;
    }

    public NotificationBus(int type, NotificationEntry entry, int weight) {
        nType = type;
        this.entry = entry;

        // A negative weight falls back to 15, so -1 becomes 15 while 0 stays 0.
        if (weight < 0) {
            this.weight = 15;
        } else {
            this.weight = weight;
        }
    }

    public NotificationEntry getEntry() {
        return entry;
    }

    public int getType() {
        return nType;
    }

    public int getWeight() {
        return weight;
    }
}
