/*
 * Frame layout with a fixed view id and a hardware layer; its attach and detach callbacks log and
 * set a static flag shared by every instance.
 */
package com.obvolia.androscreen.echo;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Overlay view; transitionLayerOn tracks whether it is attached to a window.
 */
public class TransitionOverlay extends FrameLayout {

    public static boolean transitionLayerOn = false;

    public TransitionOverlay(Context context) {
        super(context);

        // The fixed id lets findViewById(R.id.transition_overlay) locate it in a view tree.
        setId(R.id.transition_overlay);

        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SimpleLogger.log();
        transitionLayerOn = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SimpleLogger.log();
        transitionLayerOn = false;
    }
}
