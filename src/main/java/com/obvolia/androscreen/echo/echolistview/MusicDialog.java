/*
 * Builds a music control panel from the music_dialog layout and wires its play/pause, next and
 * last buttons to a MusicDialogListener. It also shows the track title, subtitle and cover art.
 * The panel is inflated detached, and addToParent and removeFromParent attach it to or take it
 * from the group given at construction. The play button's icon and its click action both rest on
 * mMusicPlaying, so updatePlayState must be called to keep them in step. Whether cover art is
 * present is kept in the image view's tag: updateMetadata writes it and showCoverArt reads it to
 * decide whether to fade in.
 */
package com.obvolia.androscreen.echo.echolistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvolia.androscreen.echo.R;

public class MusicDialog {

    private Context mContext;
    /**
     * Set only by updatePlayState and false until then, so before any call a play-button click
     * asks the listener to play.
     */
    private boolean mMusicPlaying;
    private RelativeLayout mDialog;
    private ViewGroup parentGroup;

    private ImageButton playBtn;
    private ImageButton nextBtn;
    private ImageButton lastBtn;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private ImageView musicImageView;
    private RelativeLayout musicImageView_wrapper;

    /**
     * Tag values stored on musicImageView that record whether the last metadata update carried a
     * bitmap; showCoverArt fades in only on COVER_ART_NOT_NULL.
     */
    private static final String COVER_ART_NULL = "cover_art_null";
    private static final String COVER_ART_NOT_NULL = "cover_art_not_null";

    /**
     * Keys for updateTransportControls that choose which button's visibility changes.
     */
    public static final int MUSIC_PLAY_PAUSE_KEY = 0;
    public static final int MUSIC_PREV_KEY = 1;
    public static final int MUSIC_NEXT_KEY = 2;

    public MusicDialog(Context context, final MusicDialogListener controller, ViewGroup parent)
    {
        mContext = context;
        parentGroup = parent;
        LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false the parent supplies layout params, but the view stays outside
        // the parent until addToParent adds it.
        mDialog = (RelativeLayout) inf.inflate(R.layout.music_dialog, parentGroup, false);

        playBtn = (ImageButton) mDialog.findViewById(R.id.musicPlayButton);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while playing reports pause, otherwise play; the icon itself is switched
                // only in updatePlayState.
                if (mMusicPlaying)    controller.onMusicDialogPauseButton();
                else                        controller.onMusicDialogPlayButton();
            }
        });

        nextBtn = (ImageButton) mDialog.findViewById(R.id.musicNextButton);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onMusicDialogNextButton();
            }
        });

        lastBtn = (ImageButton) mDialog.findViewById(R.id.musicLastButton);

        lastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onMusicDialogLastButton();
            }
        });

        titleTextView = (TextView) mDialog.findViewById(R.id.musicTitleView);
        // A TextView scrolls a marquee only while selected or focused, so selecting both views
        // lets long text scroll if the layout asks for marquee ellipsizing.
        titleTextView.setSelected(true);

        subtitleTextView = (TextView) mDialog.findViewById(R.id.musicSubtitleView);
        subtitleTextView.setSelected(true);

        musicImageView = (ImageView) mDialog.findViewById(R.id.musicImageView);
        musicImageView_wrapper = (RelativeLayout) mDialog.findViewById(R.id.musicImageView_wrapper);
    }

    /**
     * With a bitmap and changingTracks true, the tag becomes COVER_ART_NOT_NULL, the image is set
     * and the wrapper goes GONE; a later showCoverArt then fades it in. With changingTracks false
     * it shows at once. A null bitmap marks the tag COVER_ART_NULL and hides the wrapper, so
     * showCoverArt will do nothing.
     */
    private void updateCoverArt(Bitmap coverArt, boolean changingTracks) {
        if (musicImageView == null)    return;

        if (coverArt != null)
        {
            musicImageView.setTag(COVER_ART_NOT_NULL);

            musicImageView.setImageBitmap(coverArt);

            // if changing tracks
            if (changingTracks) {
                musicImageView_wrapper.setVisibility(View.GONE);
            }
            else {
                musicImageView_wrapper.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            musicImageView.setTag(COVER_ART_NULL);
            musicImageView_wrapper.setVisibility(View.GONE);
        }
    }

    public void addToParent() {
        // addView throws if the child already has a parent, so adding is skipped when a view with
        // the musicDialog id is already found in the parent's tree.
        if (parentGroup.findViewById(R.id.musicDialog) == null) {
            parentGroup.addView(mDialog);
        }
    }

    public void hideCoverArt() {
        if (musicImageView_wrapper != null)
        {
            // Fades from 1 to 0 over 400 ms; the wrapper becomes GONE only when the animation
            // ends, which leaves its alpha at 0 for showCoverArt to reset.
            ObjectAnimator anim = ObjectAnimator.ofFloat(musicImageView_wrapper, "alpha", 1f, 0f);
            anim.setDuration(400);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    musicImageView_wrapper.setVisibility(View.GONE);
                }

            });
        }
    }

    public void removeFromParent() {
        // Removal mirrors addToParent: nothing happens when the dialog's id is not found in the
        // parent.
        if (parentGroup.findViewById(R.id.musicDialog) != null) {
            parentGroup.removeView(mDialog);
        }
    }

    public void setAlpha(float alpha) {
        // Applies to the whole panel, including buttons and text, not just the cover art.
        mDialog.setAlpha(alpha);
    }

    public void showCoverArt() {

        if (musicImageView_wrapper != null && musicImageView != null)
        {
            // The tag is null before any updateMetadata call, and that case, like COVER_ART_NULL,
            // skips the fade-in.
            if (musicImageView.getTag() != null && musicImageView.getTag().equals(COVER_ART_NOT_NULL))
            {
                musicImageView_wrapper.setVisibility(View.VISIBLE);
                // Alpha is set to 0 before the first frame so the now-visible wrapper does not
                // flash at its old alpha before the 400 ms fade starts.
                musicImageView_wrapper.setAlpha(0f);

                ObjectAnimator anim = ObjectAnimator.ofFloat(musicImageView_wrapper, "alpha", 0f, 1f);
                anim.setDuration(400);
                anim.start();
            }
        }
    }

    /**
     * Text views that are null are skipped; the bitmap and changingTracks flag go to
     * updateCoverArt.
     */
    public void updateMetadata(String title, String subtitle, Bitmap metaAlbumArt, boolean changingTracks) {

        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        if (subtitleTextView != null) {
            subtitleTextView.setText(subtitle);
        }

        updateCoverArt(metaAlbumArt, changingTracks);
    }

    public void updatePlayState(boolean state) {

        // While playing, the pause icon is shown, matching the callback a click would send;
        // otherwise the play icon is shown.
        if (state)    playBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pause));
        else    playBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play));

        mMusicPlaying = state;
    }


    /**
     * availibility goes straight to View.setVisibility, so it should be VISIBLE, INVISIBLE or
     * GONE; a key other than the three constants changes nothing.
     */
    public void updateTransportControls(int key, int availibility) {

        switch (key) {

            case MUSIC_PLAY_PAUSE_KEY:
                playBtn.setVisibility(availibility);
                break;

            case MUSIC_PREV_KEY:
                lastBtn.setVisibility(availibility);
                break;

            case MUSIC_NEXT_KEY:
                nextBtn.setVisibility(availibility);
                break;
        }

    }

    /**
     * Callbacks fired by the dialog's buttons; onMusicDialogLastButton comes from lastBtn.
     */
    public static interface MusicDialogListener {
        public void onMusicDialogLastButton();
        public void onMusicDialogNextButton();
        public void onMusicDialogPauseButton();
        public void onMusicDialogPlayButton();
    }
}
