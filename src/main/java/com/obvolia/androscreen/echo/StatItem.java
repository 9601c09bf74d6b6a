/*
 * Plain holder for one stats row: type selects StatsAdapter's rendering, id marks headers, charts
 * or app rows, and only app rows carry an icon.
 */
package com.obvolia.androscreen.echo;

import android.graphics.drawable.Drawable;

/**
 * A list item for stats. 
 */
public class StatItem {
	public int id;
    public int type;
	public String text;
	public String value;
    public Drawable icon;
    public StatItem(int id, int type, String text, String value, Drawable drawable) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.value = value;
        this.icon = drawable;
    }
}
