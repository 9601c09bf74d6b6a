package com.obvolia.androscreen.echo.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.LockScreenServiceLegacy;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.utils.SystemUtil;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * Process-wide holder for fingerprint unlock. Samsung devices go through Samsung Pass; other
 * devices on API 23+ use the platform fingerprint service. Both paths post SCREEN_LOCK_SHOULD_HIDE on
 * success.
 */
public class FingerprintUnlockManager {
	private static FingerprintUnlockManager instance = null;
	private Spass mSpass;
	private SpassFingerprint mSpassFingerprint;
	private Context context;
    private boolean onReadyIdentify;
    
	/**
	 * Create IdentifyListener for Samsung adoption fingerprint
	 */
	private SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {
		@Override
		public void onFinished(int eventStatus) {
			// Status codes 0 and 100 are the only ones treated as a match. Any other status posts
			// nothing, so a failed or cancelled identify leaves the screen locked.
			if(eventStatus == 0 || 
					eventStatus == 100)
				BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
		}

		@Override
		public void onReady() { }

		@Override
		public void onStarted() { }

		@Override
		public void onCompleted() { }
	};    

	
    private FingerprintUnlockManager (Context context){
    	mSpass = new Spass();
    	this.onReadyIdentify = false;
    	// On API levels below 17 nothing is initialized and context stays null, so onReadyIdentify
    	// remains false and every Samsung call becomes a no-op.
    	if(SystemUtil.isAPIOrAbove(Build.VERSION_CODES.JELLY_BEAN_MR1)){
			mSpass = new Spass();
			this.context = context;
			try {
				// initialize Spass mSpass
				mSpass.initialize(this.context);

				// Check whether device hardware has fingerprint capability
				if (mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
					// Create a new instance and get FingerprintManager instance
					mSpassFingerprint = new SpassFingerprint(this.context);
					// This flag is set only after initialize and the feature check both succeed.
					// The other methods rely on it to mean mSpassFingerprint is non-null.
					this.onReadyIdentify = true;
				}
			} catch (SsdkUnsupportedException | SecurityException |IllegalArgumentException e) {
				// An initialization failure is logged and swallowed. The instance still exists but
				// stays not ready.
				SimpleLogger.log("exception in initializing FingerprintUnlockManager" +e.toString());
			}
    	}
    }
    

    /**
     * This returns null until initialize() has run once. Callers must initialize first.
     */
    public static FingerprintUnlockManager getInstance (){
    	return instance;
    }
    
    /**
     * Double-checked creation. Because the field is not volatile, only the synchronized block
     * serializes construction. The application context is used so that no Activity is kept alive.
     */
    public static void initialize(){
    	if (instance == null) {
    		synchronized (FingerprintUnlockManager.class) {
    			if (instance == null){
    				instance = new FingerprintUnlockManager(App.get().getApplicationContext());
    			}
    		}
    	}
    }
    
    
	/**
	 * Both exception types are ignored, so cancelling when no identify is running has no effect.
	 */
	public void cancelIndentify() {
		if (onReadyIdentify && mSpassFingerprint != null) {
			try {
				// cancel identify of Samsung fingerprint
				mSpassFingerprint.cancelIdentify();
			} catch (IllegalStateException ise) {
			} catch (UnsupportedOperationException ise) {
			}
		}
	}
	
    /**
     * This returns false whenever the manager is not ready, and also when the registered-finger
     * query throws for any reason.
     */
    public boolean isEnrolledFingerprint () {
      	boolean isEnrolled = false;

    	if (onReadyIdentify == true) {
    		try {
    			 isEnrolled = mSpassFingerprint.hasRegisteredFinger();
    		} catch (Exception e) {
    		}
    	}

    	return isEnrolled;
    }
    
	
	/**
	 * Register listener for fingerprint identification, <br>
	 * unless the keyguard is secure and locked.<br>
	 * (Samsung devices use Samsung Pass, API 23+ devices the fingerprint service)<br>
	 */
	@SuppressLint("NewApi")
	public void registerFingerprintListener() {
		/**
		 * Do not register while the keyguard is secure and locked.
		 */
		if (LockScreenServiceLegacy.isKeyGuardSecureAndLocked())
			return ;
		
		/**
		 * Register Samsung fingerprint (Samsung devices)
		 */
		if(SystemUtil.isSamsungDevice()){
			/**
			 * Fingerprint is registered
			 */
			if(isEnrolledFingerprint())
				startIndentifyFingerprint();
		}
		/**
		 * Register fingerprint service
		 * Fingerprint hardware
		 */
		else if(SystemUtil.isAPIOrAbove(Build.VERSION_CODES.M)){
    		/**
    		 * Enrolled some fingerprint(s)
    		 */
    		if(SystemUtil.isEnrolledFingerprintAbove23(context)) {
        		// The authenticate call gets a fresh CancellationSignal that is never stored.
        		// unRegisterFingerprintListener therefore cancels only the Samsung path. This
        		// branch also needs the context set in the constructor, which happens only on API
        		// 17 and above.
        		FingerprintManager manager = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
        		manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
					@Override
					public void onAuthenticationFailed() {
						super.onAuthenticationFailed();
					}
	
	
					@SuppressLint("NewApi")
					@Override
					public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
						BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
						super.onAuthenticationSucceeded(result);
					}
	
					@Override
					public void onAuthenticationError(int errorCode,
							CharSequence errString) {
						super.onAuthenticationError(errorCode, errString);
					}
	
					@Override
					public void onAuthenticationHelp(int helpCode,
							CharSequence helpString) {
						super.onAuthenticationHelp(helpCode, helpString);
					}

				}, null);
    		}
    	}	
	} 
	
	
	/**
	 * Start identify fingerprint<br>
	 * (for Samsung devices)
	 */
	public void startIndentifyFingerprint(){
		// Identify fingerprint only when fingerprint mSpassFingerprint ready then do action
		if(onReadyIdentify == true && isEnrolledFingerprint()) {
			// An IllegalStateException, for example when identify has already started, is logged
			// rather than thrown. A second start while one is running has no further effect.
			try {
				// start identify Samsung fingerprint
				mSpassFingerprint.startIdentify(mIdentifyListener);
			
			} catch (IllegalStateException ise) {
				SimpleLogger.log("exception in startIndentifyFingerprint: " + ise.toString());			
			}
		}
	}	

    /**
     * Only the Samsung identify session can be cancelled from here.
     */
    public void unRegisterFingerprintListener(){
    	
    	if (SystemUtil.isSamsungDevice()){
    		cancelIndentify();
    	}
    }    
    
    
}
