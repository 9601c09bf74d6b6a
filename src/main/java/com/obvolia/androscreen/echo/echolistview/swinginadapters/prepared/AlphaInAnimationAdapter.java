/*
 * Configures an AnimationAdapter that wraps a BaseAdapter with a 50 ms delay and a 300 ms
 * duration. getAnimators returns an empty array, so this subclass adds no animators of its own.
 * Any other effect comes from AnimationAdapter itself.
 */
package com.obvolia.androscreen.echo.echolistview.swinginadapters.prepared;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvolia.androscreen.echo.echolistview.swinginadapters.AnimationAdapter;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected long getAnimationDelayMillis() {
        return 50;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 300;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[0];
    }

}
