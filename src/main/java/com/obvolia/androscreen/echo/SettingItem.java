/*
 * Pairs a setting's id with its type, as two public mutable ints.
 */
package com.obvolia.androscreen.echo;

public class SettingItem {

    public int id;
    public int type;

    public SettingItem(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
