package com.obvolia.androscreen.echo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = LockScreenScratchTest.Player.class)
public class LockScreenScratchTest {
	@org.robolectric.annotation.Implements(MediaController.class)
	public static class Player extends ShadowMediaController {
		static final java.util.List<Integer> keys = new java.util.ArrayList<>();
		@org.robolectric.annotation.Implementation
		protected long getFlags() { return MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS; }
		@org.robolectric.annotation.Implementation
		protected boolean dispatchMediaButtonEvent(KeyEvent e) { keys.add(e.getKeyCode()); return true; }
	}

	@Test
	public void media() throws Exception {
		SystemClock.setCurrentTimeMillis(1710000600000L);
		Context app = RuntimeEnvironment.getApplication();
		ServiceController<LockScreenService> c = Robolectric.buildService(LockScreenService.class).create();
		ShadowLooper.idleMainLooper();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		java.lang.reflect.Field f = LockScreenServiceLegacy.class.getDeclaredField("screenOverlay");
		f.setAccessible(true);
		View ov = (View) f.get(c.get());
		Object root = ov.getParent();
		java.lang.reflect.Method m = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
		m.setAccessible(true); m.invoke(root, true);
		ShadowLooper.idleMainLooper();
		System.out.println("layerOn " + LockScreenOverlay.lockscreenLayerOn);
		final java.util.List<KeyEvent> keys = new java.util.ArrayList<>();
		MediaSession session = new MediaSession(app, "player");
		session.setCallback(new MediaSession.Callback() {
			@Override public boolean onMediaButtonEvent(Intent i) { keys.add((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)); return true; }
		});
		session.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
		session.setActive(true);
		MediaController controller = new MediaController(app, session.getSessionToken());
		try { System.out.println("flags " + controller.getFlags()); } catch (Throwable t) { t.printStackTrace(System.out); }
		ShadowMediaController sc = Shadow.extract(controller);
		sc.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS).build());
		sc.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			ShadowLooper.idleMainLooper();
		} catch (Throwable t) { t.printStackTrace(System.out); }
		ShadowMediaSessionManager sm = Shadow.extract(app.getSystemService(Context.MEDIA_SESSION_SERVICE));
		sm.addController(controller);
		ShadowLooper.idleMainLooper();
		java.lang.reflect.Field rc = LockScreenService.class.getDeclaredField("mRemoteController");
		rc.setAccessible(true);
		Object remote = rc.get(c.get());
		java.lang.reflect.Field cs = android.media.RemoteController.class.getDeclaredField("mCurrentSession");
		cs.setAccessible(true);
		System.out.println("current session " + cs.get(remote));
		try { System.out.println("reg " + ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).registerRemoteController((android.media.RemoteController) remote)); } catch (Throwable t) { t.printStackTrace(System.out); }
		ShadowLooper.idleMainLooper();
		System.out.println("current session2 " + cs.get(remote));
		sc.executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS).build());
		ShadowLooper.idleMainLooper();
		System.out.println("dialog " + ov.findViewById(R.id.musicDialog));
		try {
			boolean ok = ((android.media.RemoteController) remote).sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
			System.out.println("send " + ok + " keys " + Player.keys);
		} catch (Throwable t) { t.printStackTrace(System.out); }
		c.destroy();
	}
}
