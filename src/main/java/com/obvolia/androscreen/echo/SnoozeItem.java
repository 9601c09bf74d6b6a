/*
 * Plain holder for one snooze row: SnoozeActivity gives separators only a title and notification
 * rows only an entry.
 */
package com.obvolia.androscreen.echo;

import com.obvolia.androscreen.echo.db.NotificationEntry;

/**
 * A list item for snooze notifications. 
 */
public class SnoozeItem {
	public int type;
	public NotificationEntry entry;
	public String separatorTitle;

    public SnoozeItem(int type, NotificationEntry entry, String separatorTitle) {
        this.type = type;
        this.entry = entry;
        this.separatorTitle = separatorTitle;
    }
}
