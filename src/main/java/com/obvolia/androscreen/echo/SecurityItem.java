/*
 * Pairs a SecurityAdapter row id with the view type used to recycle its layout.
 */
package com.obvolia.androscreen.echo;

public class SecurityItem {
    public int id;
    public int type;

    public SecurityItem(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
