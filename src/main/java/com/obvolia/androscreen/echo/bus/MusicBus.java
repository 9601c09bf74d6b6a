/*
 * Carries one music action code, which receivers compare against the four constants; the
 * constructor stores any int unchecked.
 */
package com.obvolia.androscreen.echo.bus;

public class MusicBus {
    public static final int MUSIC_PAUSE = 0;
    public static final int MUSIC_PLAY = 1;
    public static final int MUSIC_LAST = 2;
    public static final int MUSIC_NEXT = 3;

    private int mAction;

    public MusicBus(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }
}
