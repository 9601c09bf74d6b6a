package com.obvolia.androscreen.echo.echolistview.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.a.a.a_2;
import com.obvolia.androscreen.echo.echolistview.swinginadapters.AnimationAdapter;

/**
 * Animation adapter with a 50 ms delay and a 300 ms duration per item; it supplies no extra
 * animators.
 */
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
    public a_2[] getAnimators(ViewGroup parent, View view) {
        // An empty array means no animators beyond what the base class adds.
        return new a_2[0];
    }

}
