/*
 * Carries one flag, read through getIsHome, telling receivers whether the home dialog applies.
 */
package com.obvolia.androscreen.echo.bus;

public class SettingBus {
    private boolean isHomeDialog;

    public SettingBus(boolean isHome) {
        isHomeDialog = isHome;
    }

    public boolean getIsHome() {
        return isHomeDialog;
    }
}
