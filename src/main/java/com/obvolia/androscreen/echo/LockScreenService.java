/*
 * Adds media playback control to the legacy lock screen service through RemoteController. The
 * controller is built in onCreate. It is registered only when a screen-on event arrives while the
 * lock screen layer is on, and unregistered on screen off, unlock and destroy. Client callbacks
 * flow through updateMetaData and updatePlayPauseState, which cache the track and state and post
 * overlay changes to the main looper. MusicBus events go the other way as media key presses. An
 * ongoing notification from one specific package sets a flag that makes play and pause update the
 * overlay directly.
 */
package com.obvolia.androscreen.echo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import com.obvolia.androscreen.echo.bus.ContextBus;
import com.obvolia.androscreen.echo.bus.MusicBus;
import com.obvolia.androscreen.echo.bus.NotificationBus;
import com.obvolia.androscreen.echo.bus.PhoneBus;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.bus.WallpaperBus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(19) public class LockScreenService extends LockScreenServiceLegacy implements RemoteController.OnClientUpdateListener {

	/**
	 * Built once in onCreate and never replaced; every helper still null-checks it.
	 */
	private RemoteController mRemoteController;
	/**
	 * Title last pushed to the overlay. Null makes the next metadata update redraw, whatever its
	 * title.
	 */
	private String mCurrentTrackTitle;
	/**
	 * Latest metadata, replayed to the overlay when playback starts.
	 */
	private RemoteController.MetadataEditor mCurrentMetadata;
	/**
	 * Last state applied by updatePlayPauseState. Registration applies it again to the overlay.
	 */
	private int mCurrentPlayState;
	/**
	 * Flags waiting to be drawn, stored by onClientTransportControlUpdate; -1 means nothing is
	 * pending.
	 */
	private int mTransportControlFlags = -1;
	private boolean isMusicPlaying = false;

	private static final int INVALID_PLAY_STATE = -1;
	
	/**
	 * Set in onNotificationPosted for ongoing notifications from the package checked there;
	 * cleared on screen off and unlock.
	 */
	private boolean isPandora;

	/**
	 * Resets the artwork configuration so that no artwork size is requested.
	 * 
	 * @return true if the configuration was successfully changed.
	 */
	private boolean clearArtworkConfiguration() {
		boolean isClear = false;
		if (null != mRemoteController && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				// Any exception from the controller is swallowed, so the method then returns
				// false.
				isClear = mRemoteController.clearArtworkConfiguration();
			} catch (Exception e) {
			}
		}
		return isClear;
	}

	/**
	 * Hides the music controls on the overlay and forgets the current track.
	 */
	private void hideMusicControl() {
		// Does nothing without an overlay. Clearing the cached title and metadata makes the next
		// update redraw even for the same track.
		if (screenOverlay != null) {
			SimpleLogger.log("Hide Music Controls");
			
			mCurrentTrackTitle = null;
			mCurrentMetadata = null;

			// Overlay views are touched only from the main thread, so the change is posted to the
			// main looper.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					screenOverlay.hideMusicControls();
				}
			});
		}
	}

	/*
	 * Create a key event and dispatch it to RemoteController.
	 * @param keyCode The keycode to dispatch.
	 * @return true if the dispatched keycode was successful.
	 */
	@TargetApi(value=19) private boolean sendKeyEvent(int keyCode) {
		boolean success = false;
		if (null != mRemoteController && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			success = mRemoteController.sendMediaKeyEvent(keyDown);
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			// The result is AND-ed, so it is true only when both the down and the up event were
			// accepted.
			success &= mRemoteController.sendMediaKeyEvent(keyUp);
		}
		return success;
	}

	/**
	 * Function to press prev button
	 */
	private void sendMusicLastKey() {
		sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	/**
	 * Function to press next button
	 */
	private void sendMusicNextKey() {
		sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
	}
	
	private void sendMusicPauseKey() {
		// The overlay state is set to paused directly instead of waiting for a playback callback.
		if(isPandora){
			updatePlayPauseState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
		
		// Falls back to the PLAY_PAUSE toggle when PAUSE is not accepted. Without a controller
		// both sends return false and nothing happens.
		if(!sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE)){
			sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		}
	
	}
	
	private void sendMusicPlayKey() {
		if(isPandora) {
			updatePlayPauseState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
		if(!sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY)){
			sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		}

	}

	/**
	 * Configures the remote control client to not return artwork bitmaps larger than the given dimensions.
	 * 
	 * @param width the maximum width of the artwork, in pixels
	 * @param height the maximum height of the artwork, in pixels
	 * @return true if the configuration was successfully changed. False otherwise 
	 *   (for instance if the dispatcher is not active)
	 * @throws IllegalArgumentException if one of the dimensions is equal or less than 0
	 */
	private boolean setArtworkConfiguration(int width, int height)  throws IllegalArgumentException {
		boolean isDefined = false;
		if (null != mRemoteController && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// An IllegalArgumentException from the controller propagates. The only caller,
			// setRemoteControllerEnabled, catches it with its general catch.
			isDefined = mRemoteController.setArtworkConfiguration(width, height);
		}
		return isDefined;
	}

	/**
	 * Disable the RemoteController.
	 */
	private void setRemoteControllerDisabled() {
		if (null != mRemoteController && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// The controller is unregistered first, then its artwork configuration is reset.
			audioManager.unregisterRemoteController(mRemoteController);
			clearArtworkConfiguration();
		}
	}
	
	private void setRemoteControllerEnabled() {
		if (null != mRemoteController && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				if (!audioManager.registerRemoteController(mRemoteController)) {
					SimpleLogger.log("RemoteController not registered");
				} else {
					// These steps run only after registration succeeds: the last state is applied again
					// (registering the same player replays nothing, while its callbacks went on
					// arriving), artwork capped at 300x300 and position sync set.
					int playState = mCurrentPlayState;
					mCurrentPlayState = INVALID_PLAY_STATE;
					updatePlayPauseState(playState);
					setArtworkConfiguration(300, 300);
					setSynchronizationMode(RemoteController.POSITION_SYNCHRONIZATION_NONE);
				}
			}catch (Exception e) {
				SimpleLogger.log("RemoteController exception");
			}
		}
	}

	/**
	 * Requests or stops playback position sync for the remote control display through reflection.
	 * 
	 * @param synchronizationMode must be POSITION_SYNCHRONIZATION_NONE or POSITION_SYNCHRONIZATION_CHECK
	 */
	private void setSynchronizationMode(int synchronizationMode) {
		if (null != mRemoteController) {
			// Any mode other than CHECK or NONE throws before any reflection is attempted.
			if (RemoteController.POSITION_SYNCHRONIZATION_CHECK != synchronizationMode
					&& RemoteController.POSITION_SYNCHRONIZATION_NONE != synchronizationMode) {
				throw new IllegalArgumentException("Unknown synchronization mode " + synchronizationMode);
			}

			Class clsRemoteControlDisplay = null;
			String CLASS_REMOTECONTROLDISPLAY = "android.media.IRemoteControlDisplay";
			try {
				// Every reflective failure below is turned into a RuntimeException. Under
				// setRemoteControllerEnabled these are caught and only logged.
				clsRemoteControlDisplay = Class.forName(CLASS_REMOTECONTROLDISPLAY);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
			}

			Method methodRemoteControlDisplayWantsPlaybackPositionSync = null;
			String METHOD_REMOTECONTROLDISPLAYWANTSPLAYBACKPOSITIONSYNC = "remoteControlDisplayWantsPlaybackPositionSync";
			try {
				// The hidden AudioManager method is looked up by name together with its parameter
				// types, then made accessible.
				methodRemoteControlDisplayWantsPlaybackPositionSync = AudioManager.class.getDeclaredMethod(
						METHOD_REMOTECONTROLDISPLAYWANTSPLAYBACKPOSITIONSYNC, new Class[] { clsRemoteControlDisplay, boolean.class });
				methodRemoteControlDisplayWantsPlaybackPositionSync.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Method " + METHOD_REMOTECONTROLDISPLAYWANTSPLAYBACKPOSITIONSYNC
						+ "() doesn't exist, can't access it with reflection");
			}

			Object /* IRemoteControlDisplay */ remoteControlDisplay = null;
			String FIELD_REMOTECONTROLDISPLAY = "mRcd";
			try {
				Field fieldRemoteCtrlDisplay = RemoteController.class.getDeclaredField(FIELD_REMOTECONTROLDISPLAY);
				fieldRemoteCtrlDisplay.setAccessible(true); // because mRcd is private
				// The controller's private display object is read so it can be handed to the
				// hidden method.
				remoteControlDisplay = fieldRemoteCtrlDisplay.get(mRemoteController);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException("Field " + FIELD_REMOTECONTROLDISPLAY + " doesn't exist, can't access it with reflection");
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Field " + FIELD_REMOTECONTROLDISPLAY + " can't be accessed - access denied");
			} catch (IllegalArgumentException e) {
				throw new RuntimeException("Field " + FIELD_REMOTECONTROLDISPLAY + " can't be accessed - invalid argument");
			}

			AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			try {
				methodRemoteControlDisplayWantsPlaybackPositionSync.invoke(audioManager, new Object[] {
						clsRemoteControlDisplay.cast(remoteControlDisplay),
						RemoteController.POSITION_SYNCHRONIZATION_CHECK == synchronizationMode /* wantsSync */});
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Method " + METHOD_REMOTECONTROLDISPLAYWANTSPLAYBACKPOSITIONSYNC
						+ "() invocation failure - access denied");
			} catch (IllegalArgumentException e) {
				throw new RuntimeException("Method " + METHOD_REMOTECONTROLDISPLAYWANTSPLAYBACKPOSITIONSYNC
						+ "() invocation failure - invalid arguments");
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Method " + METHOD_REMOTECONTROLDISPLAYWANTSPLAYBACKPOSITIONSYNC
						+ "() invocation failure - invalid invocation target");
			}
		}

	}
	
	private void updateMetaData(final RemoteController.MetadataEditor data) {
		// The title falls back to album artist, then to "Music playing". With no title and album
		// artist "X", trackTitle is "X".
		final String trackTitle = data.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
				data.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Music playing"));

		SimpleLogger.log("Updating Metadata, current track: " + mCurrentTrackTitle + " trackTitle: " + trackTitle);
		// An update with the same title is skipped entirely, including the cached metadata and any
		// pending transport flags.
		if (mCurrentTrackTitle == null || !mCurrentTrackTitle.equals(trackTitle)) {

			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (screenOverlay != null) {
						// apply pending transport control flags
						if (mTransportControlFlags != -1) {
							screenOverlay.updateTransportControls(mTransportControlFlags);
							mTransportControlFlags = -1;
						}

						screenOverlay.updateMusicMetadata(data);
					}
				}
			});

			// The cache is updated on the callback thread right after posting; the runnable uses
			// the captured data, not these fields.
			mCurrentTrackTitle = trackTitle;
			mCurrentMetadata = data;
		}
	}

	private void updatePlayPauseState(final int newPlayState) {
		// A repeated state is ignored, so each state change posts at most one overlay update.
		if (newPlayState != mCurrentPlayState) {
			if (newPlayState == RemoteControlClient.PLAYSTATE_PLAYING) {
				isMusicPlaying = true;

				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (screenOverlay != null) {
							screenOverlay.showMusicControls();
							screenOverlay.updatePlayPauseState(true);

							if (mCurrentMetadata != null) {
								screenOverlay.updateMusicMetadata(mCurrentMetadata);
							}
						}
					}
				});

			} else if (newPlayState == RemoteControlClient.PLAYSTATE_STOPPED
					|| newPlayState == RemoteControlClient.PLAYSTATE_PAUSED || newPlayState == RemoteControlClient.PLAYSTATE_ERROR
					|| newPlayState == RemoteControlClient.PLAYSTATE_BUFFERING) {
				isMusicPlaying = false;

				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (screenOverlay != null) {
							if (!LockScreenOverlay.lockscreenLayerOn)
								screenOverlay.hideMusicControls();

							screenOverlay.updatePlayPauseState(false);
						}
					}
				});
			}

			mCurrentPlayState = newPlayState;
		}
	}

	@Override public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	@Subscribe public void onCallStateChange(PhoneBus bus) {
		super.onCallStateChange(bus);
	}

	@Override public void onClientChange(boolean clearing) {
	}

	@Override public void onClientMetadataUpdate(RemoteController.MetadataEditor data) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			updateMetaData(data);
		}
	}

	@Override public void onClientPlaybackStateUpdate(int state) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			updatePlayPauseState(state);
		}
	}

	/**
	 * Position, time and speed are ignored; only the state reaches updatePlayPauseState.
	 */
	@TargetApi(value=Build.VERSION_CODES.KITKAT) @Override public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			updatePlayPauseState(state);
		}
	}
	public void onClientSessionEvent(String event, Bundle extras) {
	}

	@Override public void onClientTransportControlUpdate(int transportControlFlags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Only stored here; the overlay sees the flags on the next title-changing metadata
			// update.
			mTransportControlFlags = transportControlFlags;
		}
	}

	// Bus Subscribers
	@Override
	@Subscribe public void onContextChange(ContextBus bus) {
		super.onContextChange(bus);
	}

	@Override public void onCreate() {
		super.onCreate();

		// Registration is deferred until a screen-on event, so no callbacks arrive before then.
		mRemoteController = new RemoteController(getApplicationContext(), this);
		isPandora = false;
	}

	@Override public void onDestroy() {
		// The controller is unregistered before the superclass tears down the service.
		setRemoteControllerDisabled();

		super.onDestroy();
	}

	@Subscribe public void onMusicChange(MusicBus bus) {
		// Action 0 pauses, 1 plays, 3 skips to next and 2 goes to previous. Any other value is
		// ignored.
		if (bus.getAction() == MusicBus.MUSIC_PAUSE) {
			sendMusicPauseKey();
		} else if (bus.getAction() == MusicBus.MUSIC_PLAY) {
			sendMusicPlayKey();
		} else if (bus.getAction() == MusicBus.MUSIC_NEXT) {
			sendMusicNextKey();
		} else if (bus.getAction() == MusicBus.MUSIC_LAST) {
			sendMusicLastKey();
		}
	}

	@Override
	@Subscribe public void onNotificationChange(NotificationBus bus) {
		super.onNotificationChange(bus);
	}

	@Override public void onNotificationPosted(StatusBarNotification sbn) {
		super.onNotificationPosted(sbn);
		
		// The flag is only ever set here. Screen off and unlock clear it again.
		if(sbn.isOngoing() && sbn.getPackageName().equals("com.pandora.android")) {
			isPandora = true;
		}
	}

	@Override
	@Subscribe public void onScreenChange(ScreenBus bus) {
		super.onScreenChange(bus);

		// Action 4 comes from the receiver's screen off and action 0 from its user-present branch.
		if (bus.getAction() == ScreenBus.SCREEN_TRANSITION_SHOULD_SHOW) {
			setRemoteControllerDisabled();
			isPandora = false;
		} else if (bus.getAction() == ScreenBus.SCREEN_LOCK_SHOULD_HIDE) {
			hideMusicControl();

			setRemoteControllerDisabled();
			isPandora = false;
		} else {
			// Any other action registers the controller only when it is 2 (screen on) and the lock
			// screen layer is on.
			if (bus.getAction() == ScreenBus.SCREEN_LOCK_SHOULD_UPDATE && LockScreenOverlay.lockscreenLayerOn )
				setRemoteControllerEnabled();
		}
	}

	@Override
	@Subscribe public void onWallpaperChange(WallpaperBus bus) {
		super.onWallpaperChange(bus);
	}

}
