/*
 * Builds and runs a full-screen lock overlay. It is a FrameLayout inflated from the lockscreen
 * layout, and its movable layer carries the clock, battery, notification list and the camera and
 * search icons over a background image. Touch listeners turn rightward drags into unlocks and
 * upward drags from the camera icon into camera launches. Every unlock method checks the static
 * lockscreenLayerOn flag and the unlocking guard, animates views out, and reports progress through
 * ScreenBus events on the shared bus. Incoming notifications go through the list adapter and
 * switch the background between plain and blurred drawables, with a dim state that reverts after
 * four seconds. When the config requires security, unlock methods reveal a pattern view whose
 * onSecurityFinish callback completes the unlock.
 */
package com.obvolia.androscreen.echo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataEditor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.MusicBus;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.echolistview.EchoListView;
import com.obvolia.androscreen.echo.echolistview.MusicDialog;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.AnimateDismissAdapter;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.obvolia.androscreen.echo.echolistview.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.obvolia.androscreen.echo.security.ScreenPatternView;
import com.obvolia.androscreen.echo.utils.ImageUtils;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.microsoft.android.sdk.c.EventLogger;

import java.io.File;
import java.util.List;
import java.util.Random;

public class LockScreenOverlay extends FrameLayout implements MusicDialog.MusicDialogListener, ScreenPatternView.ScreenSecurityListener {

	/**
	 * Flags shared by the whole process. lockscreenLayerOn gates every unlock method. It is set on
	 * attach and detach, or, in fast-launch mode, by window visibility. lockscreenLayerAttached
	 * tracks attach state alone.
	 */
	public static boolean lockscreenLayerOn = false;
	public static boolean lockscreenLayerAttached = false;
	/**
	 * Sample divisor passed to ImageUtils.load for every background decode.
	 */
	public static int compressionRatio = 1;
	
	/**
	 * Resource ids of the blurred and plain built-in backgrounds. They stay -1 until the
	 * constructor or getEchoBackgroundImage picks them from the configured wallpaper index. Being
	 * static, the last choice is shared by every instance.
	 */
	private static int BLUR_BACKGROUND_DAY = -1;
	private static int DEFAULT_BACKGROUND_DAY = -1;
	
	/**
	 * Multipliers for LightingColorFilter. Each RGB channel is scaled by the matching byte over
	 * 0xFF, so DARK_FILTER darkens more than BRIGHT_FILTER. Every call site passes a zero add
	 * term.
	 */
	public static final int DARK_FILTER = 0xA0A0A0;
	public static final int BRIGHT_FILTER = 0xD9D9D9;
	/**
	 * Values Config stores as the default wallpaper index. Any other non-negative value falls back
	 * to the beach drawables.
	 */
	public final static int WALLPAPER_BEACH = 0;
	public final static int WALLPAPER_WATER = 1;
	
	/**
	 * Records which gesture started the current unlock. cancelSecurity uses it to pick which
	 * animation to reverse, and onSecurityFinish uses it to decide whether to open the camera or
	 * search.
	 */
	private static int TYPE_UNLOCKING_SWIPE = 1;
	private static int TYPE_UNLOCKING_APP = 2;
	private static int TYPE_UNLOCKING_CAMERA = 3;
	private static int TYPE_UNLOCKING_SEARCH = 4;
	
	/**
	 * Fling rule: a release unlocks if the finger moves faster than 400 px/s (velocity is computed
	 * per 1000 ms) over more than 50 px. It also unlocks if the distance threshold is passed.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;
	private static final int SWIPE_THRESHOLD_VELOCITY_DISTANCE = 50;
	/**
	 * Half the display width or height, capped at 250 px. For example, a 1080 px wide screen gives
	 * min(540, 250) = 250, and a 400 px wide one gives 200.
	 */
	private final int SWIPE_THRESHOLD_DISTANCE;
	private final int SWIPE_THRESHOLD_DISTANCE_Y;
    
	/**
	 * Set when an unlock animation starts and cleared when it ends. While it is true, both touch
	 * listeners ignore events and further unlock calls do nothing.
	 */
	private boolean unlocking;
	
	private boolean searchVisible;
	private ImageView searchIcon;
	private ImageView searchButton;
	private ImageView cameraIcon;
	
	/**
	 * Resource id of the built-in drawable now shown. blurBackground and unblurBackground compare
	 * against it so the crossfade runs only on a real change.
	 */
	private int currBackground;
	private SuperToast superToast;
	private Context context;
	private EchoListView notificationListView;
	private Context serviceContext;
	/**
	 * Data adapter for the notification list. inflateView wraps it in swipe, dismiss and alpha-in
	 * layers, and the outermost layer is what the list shows.
	 */
	NotificationListViewCustomAdapter adapter;
	AnimateDismissAdapter animateDismissAdapter;
	SwipeDismissAdapter swipe_adapter;
	private FrameLayout baseLayout;
	private RelativeLayout moveableLayout;
	private TextClock txtViewLockTime;
	private TextClock dateTextView;
	private TextView batteryPercent;
	private ImageView batteryIcon;
	private ImageView backgroundImage;
	private ImageView backgroundImage_placeHolder;
	private Handler handler;
	private RelativeLayout securitySection;
	private RelativeLayout headerWrapper;
	private RelativeLayout dataSection;
	UnlockListener unlockListener;
	private Runnable backgroundRunnable;
	/**
	 * Alphas read from the inflated header, so setBackgroundToNormal can restore the layout's own
	 * values after dimming.
	 */
	private float batteryAlpha;
	private float dateAlpha;
	private int unlockingType;
	/**
	 * True between showMusicControls and hideMusicControls. It tells the blur methods whether the
	 * dialog's cover art must be hidden or shown.
	 */
	private boolean musicDialogVisible;
	private MusicDialog musicDialog;
	/**
	 * Editor kept when metadata arrives before a music dialog exists. showMusicControls replays it
	 * and then clears it. Only the latest editor is held.
	 */
	private RemoteController.MetadataEditor mPopulateMetadataWhenAttached = null;
	private Metadata mMetadata = new Metadata();
	private TextView unlockTextView;
	
	/**
	 * Latest track info plus which transport buttons to show; populateMetadata pushes it to the
	 * dialog. clear resets only the text and artwork and leaves the button flags as they were.
	 */
	class Metadata {
	    private String  artist;
	    private String  trackTitle;
	    private Bitmap  bitmap;
	    private boolean  prevButton;
	    private boolean  nextButton;
	    private boolean  playPauseButton;

	    public void clear() {
	        artist = null;
	        trackTitle = null;
	        bitmap = null;
	    }
	}
	
	/**
	 * Derives the swipe thresholds from display size and resolves the built-in wallpaper pair,
	 * saving the beach index when none is stored. It then inflates and wires the views.
	 * setBackgroundLayout must run before inflateView, because inflateView finds views in the
	 * layout it inflates and wires the adapter it creates.
	 */
	public LockScreenOverlay(Context context, Context serviceContext) {
		super(context);
		this.context = context;
		this.serviceContext = serviceContext;
		
		int width = getDisplayWidth() / 2;
		width = width > 250 ? 250 : width;
		SWIPE_THRESHOLD_DISTANCE = width;

		int height = getDisplayHeight() / 2;
		height = height > 250 ? 250 : height;
		SWIPE_THRESHOLD_DISTANCE_Y = height;

		superToast = new SuperToast(this.context.getApplicationContext());
		// Handler on the main looper, so the delayed undim runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());

		this.unlocking = false;
		
		Config cfgData = App.get().getConfig();
		// A negative stored index means no choice has been made yet, so beach is written back to
		// Config before the ids are set.
		if (cfgData.getDefaultWallpaper() < 0) {
			cfgData.setDefaultWallpaper(WALLPAPER_BEACH);
			BLUR_BACKGROUND_DAY = R.drawable.beach_blur2;
			DEFAULT_BACKGROUND_DAY = R.drawable.beach2;
		} else {
			switch (cfgData.getDefaultWallpaper()) {
			case WALLPAPER_BEACH:
				BLUR_BACKGROUND_DAY = R.drawable.beach_blur2;
				DEFAULT_BACKGROUND_DAY = R.drawable.beach2;
				break;
			case WALLPAPER_WATER:
				BLUR_BACKGROUND_DAY = R.drawable.bg_waterblur2;
				DEFAULT_BACKGROUND_DAY = R.drawable.bg_water2;
				break;
			default:
				BLUR_BACKGROUND_DAY = R.drawable.beach_blur2;
				DEFAULT_BACKGROUND_DAY = R.drawable.beach2;
				break;
			}
		}

		setBackgroundLayout();
		inflateView();
		hideStatusbar();
		musicDialogVisible = false;
		
	}

	/**
	 * Passes the routing value and category worked out in showSingleNotification straight to the
	 * adapter.
	 */
	private void AddEntryToList(NotificationEntry entry, int routedTo, int category) {
		adapter.addEntry(entry, routedTo, category);
	}
	
	private void AddGroupsToList(List<NotificationEntryGroup> groups) {
		for (NotificationEntryGroup group : groups) {
			adapter.addGroup(group);
		}
	}
	
	/**
	 * Adds the header to the list as a header that cannot be selected (null data, isSelectable
	 * false). It records the header's date and battery alphas and stores the header layout id in
	 * Config. inflateView calls it before setAdapter; older platform versions reject headers added
	 * after an adapter is set.
	 */
	private void addHeader() {
		Config cfgData = ((App)context.getApplicationContext()).getConfig();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int header_layout_id = R.layout.header_top3;
        cfgData.setHeaderLayout(header_layout_id);
		// Passing the list as parent with attachToRoot false lets the header's layout params
		// resolve against the list without attaching it twice.
		View headerView = inflater.inflate(header_layout_id, notificationListView, false);
    	
        // date and battery alpha
		this.dateAlpha = headerView.findViewById(R.id.txtViewLockDate).getAlpha();
		this.batteryAlpha = headerView.findViewById(R.id.batteryPercent).getAlpha();
		
        // header setup
		
		notificationListView.addHeaderView(headerView, null, false);
	
		notificationListView.setFooterDividersEnabled(false);
		
		EventLogger.getInstance().logEvent("header", 3);
	}
	
	/**
	 * Adds a blue bottom-right button to the movable layer. It cancels every notification this app
	 * has posted.
	 */
	@SuppressWarnings("unused")
	private void addRemoveTestNotificationBtn() {
		Button remove = new Button(context);
		remove.setText("Remove");
		remove.setBackgroundColor(Color.BLUE);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		remove.setLayoutParams(param);
		
		remove.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View arg0) {
			removeTestNotification(); }});
		moveableLayout.addView(remove);
	}
	
	/**
	 * Adds a blue bottom-left button that posts a test notification through sendTestNotification.
	 */
	@SuppressWarnings("unused")
	private void addSendTestNotificationBtn() {
		Button send = new Button(context);
		send.setText("New");
		send.setBackgroundColor(Color.BLUE);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 send.setLayoutParams(param);
		 
		 send.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				 sendTestNotification(); }});
		 moveableLayout.addView(send);
	}
	
	/**
	 * Crossfades to the blurred built-in drawable, but only when no photo, system or colour
	 * wallpaper is in use and the blur is not already shown. The old drawable moves to the
	 * placeholder view underneath, and the new bitmap fades in from alpha 0 over one second. The
	 * placeholder is emptied once the fade ends.
	 */
	private void blurBackground() {
	    // This cast needs the overlay's context to be the App instance itself; most other methods
	    // cast getApplicationContext instead.
	    Config cfgData = ((App) context).getConfig();
	
		if (cfgData.hasSearchBar()) {
			hideSearchBar();
		}

		// The music dialog's cover art is hidden while the background is blurred; unblurBackground
		// shows it again.
		if (musicDialogVisible) {
			musicDialog.hideCoverArt();
		}
	
		if (cfgData.getWallpaperURI() == null && !cfgData.getUseSystemWallpaper() && !cfgData.getUseColorWallpaper()) {
			if (currBackground != BLUR_BACKGROUND_DAY) {
				backgroundImage_placeHolder.setImageDrawable(backgroundImage.getDrawable()); 
				backgroundImage.setImageBitmap(ImageUtils.load(getResources(), BLUR_BACKGROUND_DAY, compressionRatio, true));
				// Reapplies the colour filter for the current notification state before the fade
				// starts.
				togglefilter();
				
				ObjectAnimator alpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0f, 1f).setDuration(1000);
				AnimatorSet set = new AnimatorSet();
	
				set.playTogether(alpha);
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						backgroundImage_placeHolder.setImageDrawable(null);
					}
				});
				set.start();
				currBackground = BLUR_BACKGROUND_DAY;
			}
		}
	}
	
	/**
	 * Undoes the last unlock attempt, chosen by unlockingType. A swipe slides the layer back to
	 * translationX 0. App and search restore its alpha. Camera restores both alpha and vertical
	 * offset. In each case the security section fades out over 400 ms and is set INVISIBLE when
	 * the animation ends.
	 */
	private void cancelSecurity() {
		AnimatorSet set = new AnimatorSet();
		if (unlockingType == TYPE_UNLOCKING_SWIPE) {
			ObjectAnimator translateX = ObjectAnimator.ofFloat(moveableLayout, "translationX", moveableLayout.getTranslationX(), 0);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(securitySection, "alpha", 1f, 0f);
			set.playTogether(translateX, alpha);
		} else if (unlockingType == TYPE_UNLOCKING_APP) {
			ObjectAnimator appAlpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 1f);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(securitySection, "alpha", 1f, 0f);
			set.playTogether(appAlpha, alpha);
		} else if (unlockingType == TYPE_UNLOCKING_CAMERA) {
			ObjectAnimator appAlpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 1f);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(moveableLayout, "translationY", moveableLayout.getTranslationY(), 0);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(securitySection, "alpha", 1f, 0f);
			set.playTogether(appAlpha, moveY, alpha);
		} else if (unlockingType == TYPE_UNLOCKING_SEARCH) {
			ObjectAnimator appAlpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 1f);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(securitySection, "alpha", 1f, 0f);
			set.playTogether(appAlpha, alpha);
		}
		
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(400);
		set.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				securitySection.setVisibility(View.INVISIBLE);
			}
		});
		set.start();
	}
	
	/**
	 * Divides by densityDpi / 160, the dp scale factor. For example, 300 px on a 480 dpi screen
	 * gives 300 / 3 = 100 dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Returns the backing bitmap of a BitmapDrawable as it is. Any other drawable is drawn into a
	 * new ARGB_8888 bitmap of its intrinsic width and height.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Resolves the content URI to a file path through MediaStore, then reads the EXIF orientation
	 * from that file.
	 */
	private int getDegreeRotated(Uri uri) {
		String path = getRealPathFromURI(context, uri);
		return getPhotoRotation(context, uri, path);
	}

	private int getDisplayHeight() {
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		return size.y;
	}

	private int getDisplayWidth() {
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		return size.x;
	}

	/**
	 * Re-resolves the built-in drawable pair from the current config, so a changed wallpaper
	 * choice takes effect. Returns the blurred id when the adapter has notifications and the plain
	 * id otherwise.
	 */
	private int getEchoBackgroundImage() {
	    Config cfgData = App.get().getConfig();
		switch (cfgData.getDefaultWallpaper()) {
		case WALLPAPER_BEACH:
			BLUR_BACKGROUND_DAY = R.drawable.beach_blur2;
			DEFAULT_BACKGROUND_DAY = R.drawable.beach2;
			break;
		case WALLPAPER_WATER:
			BLUR_BACKGROUND_DAY = R.drawable.bg_waterblur2;
			DEFAULT_BACKGROUND_DAY = R.drawable.bg_water2;
			break;
		default:
			BLUR_BACKGROUND_DAY = R.drawable.beach_blur2;
			DEFAULT_BACKGROUND_DAY = R.drawable.beach2;
			break;
		}
		return adapter.hasNotifications() ? BLUR_BACKGROUND_DAY : DEFAULT_BACKGROUND_DAY;
	}

	/**
	 * Maps EXIF orientation to clockwise degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90,
	 * 180 and 270. Every other value, including flips and a missing tag, gives 0, and so does any
	 * exception while reading the file.
	 */
	private int getPhotoRotation(Context context, Uri imageUri, String imagePath) {
		int rotation = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * Queries the DATA column for the URI and returns the first row's value. The cursor is closed
	 * in finally whether or not the read succeeds. Exceptions here pass up through
	 * getDegreeRotated to the catch in setBackgroundImage.
	 */
	private String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void hideSearchBar() {
	}

	/**
	 * Finds the views in the inflated layout and hides the camera icon when no activity handles
	 * IMAGE_CAPTURE. It then stacks the adapters: SwipeDismissAdapter wraps the data adapter,
	 * AnimateDismissAdapter wraps that, and AlphaInAnimationAdapter wraps both and is set on the
	 * list. The data adapter gets a reference to each layer and to this overlay, and it also acts
	 * as click listener, long-click listener and dismissable manager.
	 */
	private void inflateView() {
		backgroundImage = (ImageView) findViewById(R.id.backgroundImg);
		backgroundImage_placeHolder = (ImageView) findViewById(R.id.backgroundImg_placeholder);

		notificationListView = (EchoListView) findViewById(R.id.lstViewNotification);
		// The header is added here, after the list is found and before any adapter is set on it.
		addHeader();

		dataSection = (RelativeLayout) findViewById(R.id.dataSection);
		headerWrapper = (RelativeLayout) findViewById(R.id.headerWrapper);
		txtViewLockTime = (TextClock) findViewById(R.id.txtViewLockTime);
		dateTextView = (TextClock) findViewById(R.id.txtViewLockDate);
		batteryPercent = (TextView) findViewById(R.id.batteryPercent);
		batteryIcon = (ImageView) findViewById(R.id.batteryIcon);
		cameraIcon = (ImageView) findViewById(R.id.viewStubCamera);
		searchIcon = (ImageView) findViewById(R.id.searchIcon);
	
		searchIcon.setOnClickListener(new SearchListener());
		
		// An empty result means no app can take a picture, so the icon is hidden and never gets a
		// touch listener.
		List<ResolveInfo> cameras = context.getPackageManager().queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
		
		if (cameras.size() == 0) {
			cameraIcon.setVisibility(View.GONE);
		} else { 
			CameraListener cameraListener = new CameraListener(); 
			cameraIcon.setOnTouchListener(cameraListener); 
		}

		// A transparent selector keeps tapped rows from showing a highlight.
		notificationListView.setSelector(getResources().getDrawable(R.color.Transparent));

		swipe_adapter = new SwipeDismissAdapter(adapter, adapter);
		adapter.setSwipeAdapter(swipe_adapter);
		adapter.setOverlay(this);
	
		animateDismissAdapter = new AnimateDismissAdapter(swipe_adapter,
		adapter);
		adapter.setDismissAdapter(animateDismissAdapter);

		AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(
		animateDismissAdapter);
		alphaInAnimationAdapter.setAbsListView(notificationListView);
		adapter.setAlphaAdapter(alphaInAnimationAdapter);

		notificationListView.setAdapter(alphaInAnimationAdapter);

		notificationListView.setOnItemClickListener(adapter);
		notificationListView.setOnItemLongClickListener(adapter);

		swipe_adapter.setDismissableManager(adapter);
		
		unlockTextView = (TextView) findViewById(R.id.unlock_tv);
		
		securitySection = (RelativeLayout) findViewById(R.id.securityLayout);
		ScreenPatternView screenPatternView = (ScreenPatternView) findViewById(R.id.screenPatternView);
		// The pattern result comes back to this overlay through onSecurityFinish.
		screenPatternView.setListener(this);
		
		TextView cancel = (TextView) findViewById(R.id.cancelString);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSecurity();
			}
		});
     
	}

	/**
	 * True from 19:00 through 05:59 by local hour: hour 18 still counts as day, and hour 19 counts
	 * as night.
	 */
	private boolean isNight() {
		Time now = new Time();
		now.setToNow();
		return now.hour < 6 || now.hour > 18;
	}

	/**
	 * True if the locale country, SIM country or network country equals "us", ignoring case. With
	 * no telephony service both network values become empty strings. Any exception leaves the
	 * result false.
	 */
	private boolean isUSA() {
		boolean isUSA = false;
		try {
			String country = context.getResources().getConfiguration().locale.getCountry();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkCountry = tm != null ? tm.getSimCountryIso() : "";
			String countryNetwork = tm != null ? tm.getNetworkCountryIso() : "";
			isUSA = (country != null && TextUtils.equals(country.toLowerCase(), "us")) 
					|| (networkCountry != null && TextUtils.equals(networkCountry.toLowerCase(), "us")) 
					|| (countryNetwork != null && TextUtils.equals(countryNetwork.toLowerCase(), "us"));
		} catch (Exception e) {
		}
		return isUSA;
	}

	/**
	 * Copies mMetadata into the dialog along with whether notifications exist. Each transport
	 * button is VISIBLE when its flag is set and otherwise INVISIBLE, which keeps its space.
	 * Callers check first that musicDialog is non-null.
	 */
	private void populateMetadata() {
	    musicDialog.updateMetadata(mMetadata.trackTitle, mMetadata.artist, mMetadata.bitmap, adapter.hasNotifications());
	    musicDialog.updateTransportControls(MusicDialog.MUSIC_PREV_KEY, mMetadata.prevButton ? View.VISIBLE : View.INVISIBLE);
	    musicDialog.updateTransportControls(MusicDialog.MUSIC_NEXT_KEY, mMetadata.nextButton ? View.VISIBLE : View.INVISIBLE);
	    musicDialog.updateTransportControls(MusicDialog.MUSIC_PLAY_PAUSE_KEY, mMetadata.playPauseButton ? View.VISIBLE : View.INVISIBLE);
	}

	private void removeTestNotification() {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * Returns a new bitmap rotated by the given degrees, with filtering. createBitmap re-anchors
	 * the result at 0,0, so 90 or 270 swaps width and height, e.g. 400x300 becomes 300x400.
	 */
	private Bitmap rotateBitmap(int degree, Bitmap inputBitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix , true);
	}

	@SuppressWarnings("unused")
	private void sendRandomNotification() {
		Random random = new Random();
		String title = Integer.valueOf(random.nextInt(100)).toString();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_apps).setContentTitle(title)
		.setContentText("Hello World!").setPriority(Notification.PRIORITY_DEFAULT);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1000, mBuilder.build());
	}

	private void sendTestNotification() {
		// nextInt(15) + 65 gives 65 to 79. The id 1000 is shared with sendRandomNotification, so
		// the two replace each other.
		int rand = new Random().nextInt(15) + 65;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_apps).setContentTitle(Integer.toString(rand) + " TITLE").setContentText(Integer.toString(rand) + " CONTENT").setPriority(Notification.PRIORITY_DEFAULT);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1000, mBuilder.build());
		Log.d("androlog", "update notification: " + Integer.toString(rand));
	}
	
	/**
	 * Inflates the lockscreen layout into this view, creates the data adapter, and attaches the
	 * swipe-to-unlock listener to the movable layer.
	 */
	private void setBackgroundLayout() {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lockscreen, this);
		adapter = new NotificationListViewCustomAdapter(context, serviceContext); 
    
		baseLayout = this;
		moveableLayout = (RelativeLayout) findViewById(R.id.moveableLayout);
 
		// swipe to unlock

		unlockListener = new UnlockListener();
		moveableLayout.setOnTouchListener(unlockListener);
	}

	/**
	 * Schedules setBackgroundToNormal 4 s ahead and reuses a single Runnable. A repeat call first
	 * removes the pending run, so a burst of notifications restarts the countdown instead of
	 * queuing several undims.
	 */
	private void setBackgroundToNormalDelayed() {
		if (backgroundRunnable == null) {
			backgroundRunnable = new Runnable() {
				@Override
				public void run() {
					setBackgroundToNormal();
				}
			};
		} else {
			handler.removeCallbacks(backgroundRunnable);
		}
		
		handler.postDelayed(backgroundRunnable, 4000);
	}
	
	/**
	 * Camera launch after a successful upward drag: the pattern section comes first when security
	 * is on.
	 */
	private void showCamera() {
		Config cfgData = ((App)context.getApplicationContext()).getConfig();
		if (cfgData.hasSecurity()) {
			unlockForCameraWithSecurity();
		} else {
			unlockForCamera();
		}
	}
	
	/**
	 * If the layer is near rest (translation above -20 px), shows the hint toast and bounces the
	 * layer 50 px up and back. Otherwise the layer is already dragged up and simply returns to 0.
	 * Each step lasts 300 ms. For example, a translation of -5 animates to -55 and then to 0,
	 * while -30 animates straight to 0.
	 */
	private void showCameraHint() {
		float y = moveableLayout.getTranslationY();
    	AnimatorSet set = new AnimatorSet();
    	SimpleLogger.log("translation %f", y);
    	if (y > -20) {
			showToast(getResources().getString(R.string.camera_hint));
    	 	ObjectAnimator outgoingY = ObjectAnimator.ofFloat(moveableLayout, "translationY", y - 50);
			ObjectAnimator incomingY = ObjectAnimator.ofFloat(moveableLayout, "translationY", 0);
			set.playSequentially(outgoingY, incomingY);
			
    	} else {
	    	ObjectAnimator outgoingY = ObjectAnimator.ofFloat(moveableLayout, "translationY", 0);
	    	set.playSequentially(outgoingY);
    	}
		set.setDuration(300);
		set.start();
	}
	
	private void showSearchBar() {
	}

	/**
	 * Returns the view's top-left corner in screen coordinates. getContext must be an Activity or
	 * the cast throws.
	 */
	public Point getLocationOnScreen(View view) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int[] coord = new int[2];
		view.getLocationOnScreen(coord);
		return new Point(coord[0], coord[1]);
	}

	/**
	 * Takes the dialog off screen and restores the background and the clock header it replaced.
	 * The dialog object is kept, so showMusicControls reuses it.
	 */
	public void hideMusicControls() {
		if (musicDialog != null) {
			musicDialog.removeFromParent();
			setBackgroundImage();
			headerWrapper.setVisibility(View.VISIBLE);
			musicDialogVisible = false;
		}
	}

	/**
	 * Picks system UI flags from the API level and config. On API 19+ with shouldShowStatusBar set
	 * and the system lockscreen off, it applies sticky fullscreen, adding hidden navigation when
	 * immersive mode is on. With neither immersive mode nor shouldShowStatusBar, it sets only low
	 * profile and stable layout. On 19+ with immersive mode and no status bar, it hides navigation
	 * without FULLSCREEN. Every other case gets non-sticky fullscreen.
	 */
	public void hideStatusbar() {
		Config cfgData = ((App)context.getApplicationContext()).getConfig();
		if (Build.VERSION.SDK_INT >= 19 && !cfgData.shouldUseImmersiveMode() && cfgData.shouldShowStatusBar() && !cfgData.isSystemLockscreenOn()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else if (Build.VERSION.SDK_INT >= 19 && cfgData.shouldUseImmersiveMode() && cfgData.shouldShowStatusBar() && !cfgData.isSystemLockscreenOn()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else if (!cfgData.shouldUseImmersiveMode() && !cfgData.shouldShowStatusBar()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else if (Build.VERSION.SDK_INT >= 19 && cfgData.shouldUseImmersiveMode() && !cfgData.shouldShowStatusBar()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * Marks the overlay attached. Outside fast-launch mode, attaching also turns lockscreenLayerOn
	 * on, which enables the unlock methods.
	 */
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    SimpleLogger.log();
		lockscreenLayerAttached = true;
		Config cfgData = ((App)context.getApplicationContext()).getConfig();
		if (!cfgData.shouldFastLaunch()) {
			lockscreenLayerOn = true;
		}
	}
	
	/**
	 * Mirror of onAttachedToWindow: clears the attach flag, and outside fast-launch mode clears
	 * lockscreenLayerOn too.
	 */
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    SimpleLogger.log();
		lockscreenLayerAttached = false;
		Config cfgData = ((App)context.getApplicationContext()).getConfig();
		if (!cfgData.shouldFastLaunch()) {
			lockscreenLayerOn = false;
		}
	}

	/**
	 * Music buttons are forwarded as MusicBus events. Play and pause are sent only while a dialog
	 * object exists.
	 */
	@Override
	public void onMusicDialogLastButton() {
	    BusProvider.getInstance().post(new MusicBus(MusicBus.MUSIC_LAST));
	}
	
	@Override
	public void onMusicDialogNextButton() {
	    BusProvider.getInstance().post(new MusicBus(MusicBus.MUSIC_NEXT));
	}
	
	@Override
	public void onMusicDialogPauseButton() {
		if (musicDialog != null) {
			BusProvider.getInstance().post(new MusicBus(MusicBus.MUSIC_PAUSE));
		}
	}

	@Override
	public void onMusicDialogPlayButton() {
		if (musicDialog != null) {
			BusProvider.getInstance().post(new MusicBus(MusicBus.MUSIC_PLAY));
		}
	}

	/**
	 * Called by the pattern view. On a correct pattern it may play the unlock sound, which is
	 * released when playback completes. It then posts an open-camera or open-search event if that
	 * gesture started the unlock, and asks the lock to hide. A wrong pattern gives only haptic
	 * feedback.
	 */
	@Override
	public void onSecurityFinish(boolean isRight) {
	    SimpleLogger.log("security %b", isRight);
		performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if (isRight) {
			Config cfgData = ((App)context.getApplicationContext()).getConfig();
			if (cfgData.playUnlockSound()) {
			    SimpleLogger.log("Unlock Sound");
				final MediaPlayer mp = MediaPlayer.create(context, R.raw.unlock_android);
				mp.start();
				
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
			// The open event is posted before SCREEN_LOCK_SHOULD_HIDE, in that order on the bus.
			if (unlockingType == TYPE_UNLOCKING_CAMERA) {
			    BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_OPEN_CAMERA));
			} else if (unlockingType == TYPE_UNLOCKING_SEARCH) {
			    BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_OPEN_SEARCH));
			}
			BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
		}
	}

	/**
	 * In fast-launch mode, attach and detach leave lockscreenLayerOn alone and it follows window
	 * visibility instead. VISIBLE sets it, and INVISIBLE or GONE clears it.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
	    super.onWindowVisibilityChanged(visibility);
	    Config cfgData = ((App)context.getApplicationContext()).getConfig();
		if (cfgData.shouldFastLaunch()) {
			if (visibility != View.INVISIBLE && visibility != View.GONE) {
				lockscreenLayerOn = true;
			} else {
				lockscreenLayerOn = false;
			}
		}
	}

	/**
	 * Resets the movable layer and background to full opacity and position 0 at once, without
	 * animation, and hides the security section.
	 */
	public void recover() {
		this.moveableLayout.setAlpha(1f);
		this.moveableLayout.setX(0);
		this.moveableLayout.setY(0);
		this.backgroundImage.setY(0);		
		this.backgroundImage.setAlpha(1f);
		this.securitySection.setVisibility(View.INVISIBLE);
	}

	/**
	 * Slides the view back to translationX 0 over 300 ms, eased by deceleration. The
	 * ViewPropertyAnimator starts by itself on the next frame. The status flags are reapplied only
	 * when the caller asks.
	 */
	public void recover(View view, boolean shouldHideStatus) {
	    view.animate().setInterpolator(new DecelerateInterpolator()).translationX(0).setDuration(300);
	    if (shouldHideStatus) {
	    	hideStatusbar();
	    }
	}
	
	/**
	 * Animates both the movable layer and the background back to translationY 0 together over 300
	 * ms.
	 */
	public void recoverY() {
		ObjectAnimator layoutY = ObjectAnimator.ofFloat(moveableLayout, "translationY", 0);
		ObjectAnimator backgroundY = ObjectAnimator.ofFloat(backgroundImage, "translationY", 0);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(layoutY, backgroundY);
		set.setDuration(300);
		set.start();
	}

	public void removeEchoNotification(int notificationID) {
		adapter.removeEchoEntryByID(notificationID);
		
	}
	
	public boolean removeNotification(String packageName, String tag, int notificationID) {
		return adapter.removeEntryByPackage(packageName, tag, notificationID);
	}

	/**
	 * Scrolls so that targetPos comes into view. When the target is below the first visible row,
	 * it aims 5 rows past it; when above, one row before it; when equal, nothing moves. For
	 * example, first visible row 10 and target 3 scrolls toward row 2.
	 */
	public void scrollListviewToTop(int targetPos) {
		int fp = notificationListView.getFirstVisiblePosition();

		if (fp < targetPos) {
			notificationListView.smoothScrollToPosition(targetPos + 5);
		} else if (fp > targetPos) {
			notificationListView.smoothScrollToPosition(targetPos - 1);
		}
	}

	/**
	 * Chooses the background bitmap in order. First comes the configured photo URI, decoded at
	 * display size, rotated by EXIF and darkened. Next is the system wallpaper, darkened. Last is
	 * the built-in drawable for the notification state, filtered by togglefilter. A photo that
	 * fails to open leaves bitmap null and falls to the built-in drawable. A failure after
	 * decoding keeps the bitmap unrotated.
	 */
	public void setBackgroundImage() {
		Config cfgData = ((App)context.getApplicationContext()).getConfig();
		Bitmap bitmap = null;
		String currentPhotoUri;
		if ((currentPhotoUri = cfgData.getWallpaperURI()) != null) {
			try {
				Uri photoUri = Uri.parse(currentPhotoUri);
				bitmap = ImageUtils.load(context.getContentResolver().openInputStream(photoUri), compressionRatio, getDisplayHeight(), getDisplayWidth());
				int rotation;
				if ((rotation = getDegreeRotated(photoUri)) != 0) {
					bitmap = rotateBitmap(rotation, bitmap);
				}
				LightingColorFilter filter = new LightingColorFilter(DARK_FILTER, 0x00000000);
				backgroundImage.setColorFilter(filter);
			} catch (Exception e) {
			}			
		} else if (cfgData.getUseSystemWallpaper()) {
			bitmap = drawableToBitmap(WallpaperManager.getInstance(context).getDrawable());
			LightingColorFilter filter = new LightingColorFilter(DARK_FILTER, 0x00000000);
			backgroundImage.setColorFilter(filter);
		}

		if (bitmap == null) {
			currBackground = getEchoBackgroundImage();
			bitmap = ImageUtils.load(getResources(), currBackground, compressionRatio, true);
			togglefilter();
		}
		
		// The old image is cleared first, so in the colour-wallpaper branch the dark grey
		// background colour shows with no leftover bitmap over it.
		backgroundImage.setImageBitmap(null);
		if (cfgData.getUseColorWallpaper()) {
			backgroundImage.setBackgroundColor(Color.DKGRAY);
		} else {
			backgroundImage.setImageBitmap(bitmap);
		}
		// The search icon is hidden on every background refresh.
		searchIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Dims the whole overlay on wake-up. The base turns black and the background goes to half
	 * opacity. Text, icons, rows and the music dialog drop to 0.2, and the battery icon to 0.12.
	 * setBackgroundToNormal restores these values.
	 */
	public void setBackgroundToDim() {
		adapter.setShouldDimRows(true);
		notificationListView.setRowsAlpha(0.2f);
		baseLayout.setBackgroundColor(Color.BLACK);
		backgroundImage.setAlpha(0.5f);
		txtViewLockTime.setAlpha(0.2f);
		unlockTextView.setAlpha(0.2f);
		cameraIcon.setAlpha(0.2f);
		searchIcon.setAlpha(0.2f);
		dateTextView.setAlpha(0.2f);
		batteryIcon.setAlpha(0.12f);
		batteryPercent.setAlpha(0.2f);
		if (musicDialog!= null) {
			musicDialog.setAlpha(0.2f);
		}
	}

	/**
	 * Restores the undimmed look. If the adapter is showing a dialog, it reschedules itself 4 s
	 * later and keeps retrying until the dialog closes. Camera and search icons return to 0.3, and
	 * date and battery to the alphas captured from the header.
	 */
	public void setBackgroundToNormal() {
		if (adapter.dialogShown) {
			setBackgroundToNormalDelayed(); // try later
			return;
		}
		
		adapter.setShouldDimRows(false);
		notificationListView.setRowsAlpha(1.0f);
		// Removing the background drops the black colour set while dimming.
		baseLayout.setBackground(null);
		backgroundImage.setAlpha(1.0f);
		txtViewLockTime.setAlpha(1.0f);
		unlockTextView.setAlpha(1.0f);
		cameraIcon.setAlpha(0.3f);
		searchIcon.setAlpha(0.3f);
		dateTextView.setAlpha(dateAlpha);
		batteryIcon.setAlpha(batteryAlpha);
		batteryPercent.setAlpha(batteryAlpha);
		
		if (musicDialog != null) {
			musicDialog.setAlpha(1.0f);
		}
	}
	
	/**
	 * Scrolls to the top, and when waking with no dialog open, dims and schedules the undim. It
	 * then adds each group. Unlike showSingleNotification, it leaves the background image
	 * unchanged.
	 */
	public void showGroupNotifications(List<NotificationEntryGroup> groups, boolean wake) {
		scrollListviewToTop(0);
		if (wake && !adapter.dialogShown) {
			setBackgroundToDim();
			setBackgroundToNormalDelayed();
		}
		AddGroupsToList(groups);
	}

	/**
	 * Creates the dialog on first use and shows it in place of the clock header. It then replays
	 * any metadata that arrived while no dialog existed.
	 */
	public void showMusicControls() {
		if (musicDialog == null) {
			musicDialog = new MusicDialog(context, this, dataSection);
		}

		SimpleLogger.log("Showing Music Controls");

		musicDialog.addToParent();
		headerWrapper.setVisibility(View.GONE);
		musicDialogVisible = true;
		
		if (mPopulateMetadataWhenAttached != null) {
			updateMusicMetadata(mPopulateMetadataWhenAttached);
			mPopulateMetadataWhenAttached = null;
		}
	}

	/**
	 * Works out category and routing for the entry. If the config says this category wakes the
	 * screen and no dialog is open, it marks the entry newest, scrolls to getPrevCount for the
	 * category, and dims. The entry is then added and the background blurred in every case.
	 */
	public void showSingleNotification(NotificationEntry entry, boolean wake) {
		hideStatusbar();
		Config cfgData = ((App)context).getConfig();
		
		int routedTo = 0;
		int category = 0;
		// Ads keep their own groupType as category and are routed to 2 unless they are promotions.
		// Other entries take their category from NotificationEntryGroup and keep route 0.
		if (entry.mediatedAdUnit != null) {
			category = entry.groupType;
			SimpleLogger.log("Ad Category: " + category);
			if (category != NotificationEntryGroup.CATEGORY_PROMOTION) {
				routedTo = 2;
			}
		} else {
			category = NotificationEntryGroup.getCategoryForEntry(entry);
		}

		if (LockScreenServiceLegacy.shouldWakeScreen(cfgData, category, context) && wake && !adapter.dialogShown) {
			entry.setEntryNewest(true);
			scrollListviewToTop(adapter.getPrevCount(category));
			setBackgroundToDim();
			setBackgroundToNormalDelayed();
		}
		AddEntryToList(entry, routedTo, category);
		blurBackground();
	}

	/**
	 * Below API 19 it applies low-profile fullscreen flags with stable layout.
	 */
	public void showStatusbar() {
		if (Build.VERSION.SDK_INT >= 19) {
		 	Config cfgData = ((App)context.getApplicationContext()).getConfig();
		 	if (cfgData.shouldUseImmersiveMode()) {
		 	}
		} else {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * Shows a 2 s black toast with 16 sp text. It returns early when the same text is already set.
	 * The dismiss listener clears the text so the same message can appear again after the earlier
	 * one closes.
	 */
	public void showToast(String text) {
		if (superToast == null) {
			superToast = new SuperToast(context.getApplicationContext());
		} else {
			if (superToast.getText() != null && superToast.getText().equals(text)) {
				return;
			}
		}
		superToast.setDuration(2000);
		superToast.setColor(Color.BLACK);
		superToast.setTextSize(16);
		superToast.setText(text);
		superToast.setAnimations(4);
		superToast.setOnDismissListener(new SuperToast.OnDismissListener() {
			@Override
			public void onDismiss(View view, Parcelable token) {
				superToast.setText("");
			}
		});
		superToast.show();
	}

	/**
	 * With a built-in background, it darkens strongly when notifications exist. Otherwise it
	 * darkens lightly if the config asks, and else clears the filter. With a photo, system or
	 * colour wallpaper, it darkens strongly if the config asks and otherwise clears the filter.
	 */
	public void togglefilter() {
		Config cfgData = ((App)context.getApplicationContext()).getConfig();
		if (cfgData.getWallpaperURI() == null && !cfgData.getUseSystemWallpaper() && !cfgData.getUseColorWallpaper()) {
			if (adapter.hasNotifications()) {
				LightingColorFilter filter = new LightingColorFilter(DARK_FILTER,0x00000000);
				backgroundImage.setColorFilter(filter);
			} else {
				if (cfgData.shouldDarkenBackground()) {
					LightingColorFilter filter = new LightingColorFilter(BRIGHT_FILTER,0x00000000);
					backgroundImage.setColorFilter(filter);
				} else {
					backgroundImage.clearColorFilter();
				}
			}
		} else {
			if (cfgData.shouldDarkenBackground()) {
				LightingColorFilter filter = new LightingColorFilter(DARK_FILTER,0x00000000);
				backgroundImage.setColorFilter(filter);
			} else {
				backgroundImage.clearColorFilter();
			}
		}
	}

	/**
	 * Mirror of blurBackground. When only the built-in background is used and the plain drawable
	 * is not already shown, it crossfades to it over one second, emptying the placeholder when
	 * done. It also shows the music cover art again.
	 */
	public void unblurBackground() {
		Config cfgData = ((App)context).getConfig();

		if (musicDialogVisible) {
			musicDialog.showCoverArt();
		}
		
		boolean shouldFade = false;
		if ((cfgData.getWallpaperURI() == null) && (!cfgData.getUseSystemWallpaper() && DEFAULT_BACKGROUND_DAY != currBackground && !cfgData.getUseColorWallpaper())) {

		backgroundImage_placeHolder.setImageDrawable(backgroundImage.getDrawable());
		backgroundImage.setImageBitmap(ImageUtils.load(getResources(), DEFAULT_BACKGROUND_DAY, compressionRatio, true));
	
		togglefilter();
		ObjectAnimator alpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0f, 1f).setDuration(1000);
		
		if (cfgData.hasSearchBar()) {
		    showSearchBar();
		}
	
		AnimatorSet set = new AnimatorSet();
		if (shouldFade) {
	    	set.playTogether(alpha);
		} else {
		    set.playTogether(alpha);
		}
		
		set.addListener(new AnimatorListenerAdapter() {
		        @Override
		        public void onAnimationEnd(Animator animation) {
					backgroundImage_placeHolder.setImageDrawable(null);
		        }
		    });
		set.start();
		currBackground = DEFAULT_BACKGROUND_DAY;
		}
	}

	/**
	 * Plain swipe unlock. It slides the layer off the right edge while fading it and the
	 * background over 350 ms. When the animation ends it posts SCREEN_LOCK_SHOULD_HIDE and clears
	 * unlocking. A second call while the animation runs does nothing, because unlocking is still
	 * true.
	 */
	public synchronized void unlock() {
		if (lockscreenLayerOn && !unlocking) {
			unlocking = true;
			unlockingType = TYPE_UNLOCKING_SWIPE;
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			Config cfgData = ((App)context.getApplicationContext()).getConfig();
			if (context != null) {
				if (cfgData.playUnlockSound()) {
				    SimpleLogger.log("Unlock Sound");
					final MediaPlayer mp = MediaPlayer.create(context, R.raw.unlock_android);
					mp.start(); 
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					    @Override
					    public void onCompletion(MediaPlayer mp) {
					        mp.release();
					    }
					});
				}
			}
			// A target translationX of the full display width puts the layer's left edge at the
			// screen's right edge.
			ObjectAnimator layoutX = ObjectAnimator.ofFloat(moveableLayout, "translationX", moveableLayout.getTranslationX(), getDisplayWidth());
			ObjectAnimator layoutAlpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 0);
			ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", backgroundImage.getAlpha(), 0);

			AnimatorSet set = new AnimatorSet();
			set.playTogether(layoutAlpha, layoutX, backgroundAlpha);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(350);
			set.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
					unlocking = false;
				}
			});
			set.start();
			((App)context.getApplicationContext()).trackUsage();
		}
	}

	/**
	 * Posts SCREEN_OPEN_CAMERA at once, then moves the layer 200 px up from its current y while
	 * fading it over 550 ms. After that the background fades for 550 ms. 1100 ms after the first
	 * phase ends, the hide event is posted, unlocking is cleared and the background alpha goes
	 * back to 1.
	 */
	public synchronized void unlockForCamera() {

		if (lockscreenLayerOn && !unlocking) {
			BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_OPEN_CAMERA));
			unlocking = true;
			unlockingType = TYPE_UNLOCKING_CAMERA;
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			final ObjectAnimator layoutY = ObjectAnimator.ofFloat(moveableLayout, "translationY", moveableLayout.getY(),  moveableLayout.getY()-200	);
			ObjectAnimator layoutAlpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 0);
			final ObjectAnimator animator_backgroundalpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", backgroundImage.getAlpha(), 0);
			animator_backgroundalpha.setDuration(550);

			AnimatorSet set = new AnimatorSet();
			set.playTogether(layoutY, layoutAlpha);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(550);
			set.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					animator_backgroundalpha.start();
					handler.postDelayed(new Runnable() {
		                @Override
		                public void run() {
		            		BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
		           			unlocking = false;
		           			// The background alpha is restored after the hide event, so the next
		           			// showing starts with a visible background.
		           			backgroundImage.setAlpha(1f);
		                }
		            }, 1100);
				}
			});
			set.start();
			((App)context.getApplicationContext()).trackUsage();
		}
	}
	
	/**
	 * Shows the pattern section while moving the layer to minus half the display height and fading
	 * it over 250 ms. The camera event is posted only later, by onSecurityFinish after a correct
	 * pattern.
	 */
	public synchronized void unlockForCameraWithSecurity() {
		if (lockscreenLayerOn && !unlocking) {
			unlocking = true;
			unlockingType = TYPE_UNLOCKING_CAMERA;
			securitySection.setVisibility(View.VISIBLE);
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(moveableLayout, "translationY", moveableLayout.getY(),  -getDisplayHeight()/2	);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 0);
			ObjectAnimator securityAlpha = ObjectAnimator.ofFloat(securitySection, "alpha", 0f, 1f);

			AnimatorSet set = new AnimatorSet();
			set.playTogether(moveY, alpha, securityAlpha);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					unlocking = false;
				}
			});
			set.start();
			((App)context.getApplicationContext()).trackUsage();
		}
	}
	
	/**
	 * Posts SCREEN_OPEN_SEARCH at once, then fades the background and layer over 300 ms before
	 * asking the lock to hide.
	 */
	public synchronized void unlockForSearch() {
		if (lockscreenLayerOn && !unlocking) {
			BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_OPEN_SEARCH));
			unlocking = true;
			unlockingType = TYPE_UNLOCKING_SEARCH;
			
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", backgroundImage.getAlpha(),
			0);
			ObjectAnimator layoutAlpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 0);
			
			AnimatorSet set = new AnimatorSet();
			set.playTogether(backgroundAlpha, layoutAlpha);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(300);
			set.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
					unlocking = false;
				}
			});
			set.start();
			((App)context.getApplicationContext()).trackUsage();
		}
	}

	/**
	 * Fades the layer out and the pattern section in over 250 ms without moving anything. The
	 * search event waits for a correct pattern in onSecurityFinish.
	 */
	public synchronized void unlockForSearchWithSecurity() {
		if (lockscreenLayerOn && !unlocking) {
			unlocking = true;
			unlockingType = TYPE_UNLOCKING_SEARCH;
			securitySection.setVisibility(View.VISIBLE);
		
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 0);
			ObjectAnimator securityAlpha = ObjectAnimator.ofFloat(securitySection, "alpha", 0f, 1f);
			
			AnimatorSet set = new AnimatorSet();
			set.playTogether(alpha, securityAlpha);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
				unlocking = false;
				}
			});
			set.start();
			((App)context.getApplicationContext()).trackUsage();
		}
	}

	/**
	 * Fade-only unlock recorded as TYPE_UNLOCKING_APP. With security, it fades the layer out and
	 * the pattern in over 350 ms and waits for onSecurityFinish. Without security, it gives haptic
	 * feedback, fades layer and background, then posts the hide event. Unlike the other unlock
	 * methods, it does not call trackUsage.
	 */
	public synchronized void unlockWithoutTranslation() {
		if (lockscreenLayerOn && !unlocking) {
			unlocking = true;
			unlockingType = TYPE_UNLOCKING_APP;
			Config cfgData = ((App)context.getApplicationContext()).getConfig();
			if (cfgData.hasSecurity()) {
				securitySection.setVisibility(View.VISIBLE);
				ObjectAnimator alpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 0);
				ObjectAnimator securityAlpha = ObjectAnimator.ofFloat(securitySection, "alpha", 0f, 1f);
				AnimatorSet set = new AnimatorSet();
				set.setDuration(350);
				set.playTogether(alpha, securityAlpha);
				set.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						unlocking = false;
					}
				});
				set.start();
			} else {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", backgroundImage.getAlpha(),	0);
				ObjectAnimator layoutAlpha = ObjectAnimator.ofFloat(moveableLayout, "alpha", moveableLayout.getAlpha(), 0);

				AnimatorSet set = new AnimatorSet();
				set.setDuration(350);
				set.playTogether(backgroundAlpha, layoutAlpha);
				
				set.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
						unlocking = false;
					}
				});
				set.start();
			}
		}
	}

	/**
	 * Swipe with security: slides the layer off to the right and fades the pattern section in over
	 * 250 ms. The layer stays off screen until cancelSecurity slides it back or onSecurityFinish
	 * hides the lock.
	 */
	public synchronized void unlockWithSecurity() {
		if (lockscreenLayerOn && !unlocking) {
			unlocking = true;
			unlockingType = TYPE_UNLOCKING_SWIPE;
			securitySection.setVisibility(View.VISIBLE);
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			ObjectAnimator moveableX = ObjectAnimator.ofFloat(moveableLayout, "translationX", moveableLayout.getTranslationX(), getDisplayWidth());
			ObjectAnimator securityAlpha = ObjectAnimator.ofFloat(securitySection, "alpha", 0f, 1f);
			
			AnimatorSet set = new AnimatorSet();
			set.playTogether(moveableX, securityAlpha);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					unlocking = false;
				}
			});
			set.start();
			((App)context.getApplicationContext()).trackUsage();
		}
	}

	public void updateAds() {
		adapter.updateAds();
	}
	
	/**
	 * While charging, it shows the charge icon and the percent, or empty text when percent is -1.
	 * Otherwise the icon follows the service's low or high level, any other level shows half, and
	 * the percent is always printed. A custom date format setting then replaces the icon with the
	 * flash drawable whatever the charge state.
	 */
	public void updateBattery(boolean isCharging, int batteryLevel, int percent) {
	    SimpleLogger.log("Battery level in overlay: " + percent);
	    Config cfgData = ((App)context).getConfig();
		if (isCharging) {
		    batteryIcon.setImageResource(R.drawable.ic_battery_charge2);
			
			if (percent != -1) {
				batteryPercent.setText(percent + "%");
			} else {
				batteryPercent.setText("");
			}
		} else {
			if (batteryLevel == LockScreenServiceLegacy.BATTERY_LOW) {
		        batteryIcon.setImageResource(R.drawable.ic_battery_low);
		        batteryPercent.setText(percent + "%");
		    } else if (batteryLevel == LockScreenServiceLegacy.BATTERY_HIGH) {
		        batteryIcon.setImageResource(R.drawable.ic_battery_full);
		        batteryPercent.setText(percent + "%");
		    } else {
		        batteryIcon.setImageResource(R.drawable.ic_battery_half);
		        batteryPercent.setText(percent + "%");
		    }
		}
		if (cfgData.hasCustomDateFormat()) { 
			batteryIcon.setImageResource(R.drawable.ic_flash); 
		}
	}

	/**
	 * The title falls back to the album artist and then to "Music playing". The artist falls back
	 * to "Artist", and artwork may be null. With no dialog, the editor is kept and applied by
	 * showMusicControls.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void updateMusicMetadata(RemoteController.MetadataEditor metadataEditor) {
		if (musicDialog != null) {
		    mMetadata.trackTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, 
		            metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Music playing"));
		    mMetadata.artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Artist");
		    
		    mMetadata.bitmap = metadataEditor.getBitmap(MediaMetadataEditor.BITMAP_KEY_ARTWORK, null);
		    
		    populateMetadata();
		    SimpleLogger.log("Music Dialog: " + mMetadata.trackTitle + " " + mMetadata.artist);
		} else {
		    SimpleLogger.log("Music Dialog is NULL on Metadata update");
		    mPopulateMetadataWhenAttached = metadataEditor; 
		}
	}

	/**
	 * Passes the play state to the dialog if one exists; otherwise the update is dropped.
	 */
	public void updatePlayPauseState(boolean isPlaying) {
		if (musicDialog != null) {
			musicDialog.updatePlayState(isPlaying);
		}
	}

	/**
	 * Applies the same flag selection as hideStatusbar, branch for branch.
	 */
	public void updateStatusbar() {
		Config cfgData = ((App)context.getApplicationContext()).getConfig();
		if (Build.VERSION.SDK_INT >= 19 && !cfgData.shouldUseImmersiveMode() && cfgData.shouldShowStatusBar() && !cfgData.isSystemLockscreenOn()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else if (Build.VERSION.SDK_INT >= 19 && cfgData.shouldUseImmersiveMode() && cfgData.shouldShowStatusBar() && !cfgData.isSystemLockscreenOn()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else if (!cfgData.shouldUseImmersiveMode() && !cfgData.shouldShowStatusBar()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else if (Build.VERSION.SDK_INT >= 19 && cfgData.shouldUseImmersiveMode() && !cfgData.shouldShowStatusBar()) {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			super.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * Decodes the RemoteControlClient flag bitmask. Play/pause shows if any of play-pause, play,
	 * pause or stop is present. For example, PREVIOUS|PLAY shows prev, hides next and shows
	 * play/pause. The new flags reach the dialog only on the next populateMetadata call.
	 */
	public void updateTransportControls(int transportControlFlags) {
	    mMetadata.prevButton = (transportControlFlags &  RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS) != 0;
	    mMetadata.nextButton = (transportControlFlags &  RemoteControlClient.FLAG_KEY_MEDIA_NEXT) != 0;
	    mMetadata.playPauseButton = (transportControlFlags &  (RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP)) != 0;
	}

	/**
	 * Handles a drag that starts on the camera icon. Touch-down undims the overlay and starts a
	 * velocity tracker. Moves translate the whole layer for upward drags only. Release either
	 * launches the camera or plays the hint.
	 */
	private class CameraListener implements View.OnTouchListener {
		private VelocityTracker mVelocityTracker = null;

		float alpha;
		float startX;
		float startY;
		ViewPropertyAnimator move_animator;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// During an unlock animation, returning false leaves the gesture unconsumed, so no
			// drag starts.
			if (unlocking) {
				return false;
			}
			int index = motionEvent.getActionIndex();
			int action = motionEvent.getActionMasked();
			int pointerId = motionEvent.getPointerId(index);
			int displayW = getDisplayWidth();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setBackgroundToNormal();
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(motionEvent);
				// record onTouchDown event
				startY = motionEvent.getRawY();
				startX = motionEvent.getRawX();
				break;

			case MotionEvent.ACTION_MOVE:
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(motionEvent);
					float rawX = motionEvent.getRawX();
					float rawY = motionEvent.getRawY();

					// Translation delta
					float dx = (rawX - startX);
					float dy = (rawY - startY);

					// only follow upward drags
					if (dy < 0.0000001f) {
						moveableLayout.setTranslationY(dy);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				float deltaY = motionEvent.getRawY() - startY;
				float currentPositionY = view.getY();

				boolean upward;
				float velocityY = 0;

				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(motionEvent);
					mVelocityTracker.computeCurrentVelocity(1000);
					velocityY = Math.abs(VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId));

					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				// The direction is taken from raw screen y; any release at or below the start
				// point only shows the hint.
				upward = (deltaY < 0);
				if (upward) {
					deltaY = Math.abs(deltaY);
				}

				if (upward) {
					// For example, a 60 px upward flick at 500 px/s passes the velocity rule (500
					// > 400 and 60 > 50). A slow 300 px drag passes the distance rule when the
					// vertical threshold is 250.
					if ((velocityY > SWIPE_THRESHOLD_VELOCITY && deltaY > SWIPE_THRESHOLD_VELOCITY_DISTANCE) || deltaY > SWIPE_THRESHOLD_DISTANCE_Y) {
						showCamera();
					} else {
						showCameraHint();
					}
				} else {
					showCameraHint();
				}
				break;

			// A cancelled gesture frees the tracker and animates the layer back to rest.
			case MotionEvent.ACTION_CANCEL:
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				recoverY();
				break;
			}
			// Returning true consumes the down event, so the rest of the gesture is delivered
			// here.
			return true;
		}
	}


	/**
	 * Tapping the search icon unlocks toward search, through the pattern section when security is
	 * on.
	 */
	private class SearchListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Config cfgData = App.get().getConfig();
			if (cfgData.hasSecurity()) {
				unlockForSearchWithSecurity();
			} else {
				unlockForSearch();
			}
		}

	}
	
	/**
	 * Handles horizontal drags on the movable layer. A rightward drag follows at 0.9 of the finger
	 * distance and a leftward one at 0.3. On release, only a rightward drag past the thresholds
	 * unlocks; everything else slides back.
	 */
	private class UnlockListener implements View.OnTouchListener
	{
		    private VelocityTracker mVelocityTracker = null;
		    
		    float alpha;
		    float startX;
		    float startY;
		    
		    ViewPropertyAnimator move_animator; 

		    @Override
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (unlocking) {
		    		return false;
		    	}
		    	
		        int index = motionEvent.getActionIndex(); 
		        int action = motionEvent.getActionMasked();
		        int pointerId = motionEvent.getPointerId(index);

		        switch(action) { 
		            case MotionEvent.ACTION_DOWN:
		                mVelocityTracker = VelocityTracker.obtain();
		                mVelocityTracker.addMovement(motionEvent);

	                	// record onTouchDown event
		                startY = motionEvent.getRawY();
			        	startX = motionEvent.getRawX();
		                break;
		                
		            case MotionEvent.ACTION_MOVE:
		                if (mVelocityTracker != null) {
		                    mVelocityTracker.addMovement(motionEvent);
		                	
		                	float rawX = motionEvent.getRawX();
		                	
		                	// Translation delta
		                	float dx = rawX - startX;

		                	// Just move view on horizontal axis, damped when dragging left
		                	if (dx > 0.0000001f) {
		                		view.setTranslationX((dx) * 0.9f);
		                	} else if (dx < -0.0000001f) {
		                		view.setTranslationX((dx) * 0.3f);
		                	}
		                }
		                break;

		            case MotionEvent.ACTION_UP:
		            	float deltaX = motionEvent.getRawX() - startX;
		                // The distance rule uses the layer's x (left plus translation) rather than
		                // finger travel. With the layer's left at 0 and 0.9 damping, the finger
		                // must move about 278 px to carry it past 250.
		                float currentPositionX = view.getX();

		                boolean rtl;
		                float velocityX = 0;

		                if (mVelocityTracker != null) {
		                    mVelocityTracker.addMovement(motionEvent);
		                    mVelocityTracker.computeCurrentVelocity(1000);
		                    velocityX = Math.abs(VelocityTrackerCompat.getXVelocity(mVelocityTracker, pointerId));

		                    mVelocityTracker.recycle();
		                    mVelocityTracker = null;
		                }

		                // A leftward release uses absolute values, so it is measured by the same
		                // thresholds before being sent back by recover.
		                rtl = (deltaX < 0);
		                if (rtl) {
		                	deltaX = Math.abs(deltaX);
		                	currentPositionX = Math.abs(currentPositionX);
		                }

		                if ((velocityX > SWIPE_THRESHOLD_VELOCITY && deltaX > SWIPE_THRESHOLD_VELOCITY_DISTANCE) || currentPositionX > SWIPE_THRESHOLD_DISTANCE) {
		                	if (rtl) {
		                		// leftward swipes never unlock
		                		recover(view, startY > SWIPE_THRESHOLD_VELOCITY_DISTANCE);
		                	} else {
	                			Config cfgData = ((App)context.getApplicationContext()).getConfig();
	                			if (cfgData.hasSecurity()) {
	                				unlockWithSecurity();
	                			} else {
	                				unlock();
	                			} 
		                	}
		                } else {
		                	// startY > 50 means the status flags are reapplied only when the touch
		                	// began below the top 50 px.
		                	recover(view, startY > SWIPE_THRESHOLD_VELOCITY_DISTANCE);
		                }

		                break;

		            case MotionEvent.ACTION_CANCEL:
		                if (mVelocityTracker != null) {
		                    mVelocityTracker.recycle();
		                    mVelocityTracker = null;
		                }
		                // A cancelled gesture frees the tracker and slides the layer back like a
		                // short swipe.
		                recover(view, startY > SWIPE_THRESHOLD_VELOCITY_DISTANCE);
		                break;
		        }
		        return true;
		    }
	}
}
