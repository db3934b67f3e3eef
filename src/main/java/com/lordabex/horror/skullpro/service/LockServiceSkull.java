/*
 * Runs a full-screen lock overlay as a long-lived service: it disables the system keyguard, adds
 * an inflated layout to the WindowManager and shows or hides it on start commands and screen
 * events. The user drags the lock image downward from the top band; a deep enough drag either
 * dismisses the overlay or, when a PIN is enabled in preferences, opens a four-digit keypad that
 * dismisses it on a match. onCreate builds the window, views, receivers and touch handling in
 * order, and visibleLock resets them for a new showing. Settings such as images, sound, clock
 * display and PIN come from the "NAME_SHARED" preferences, and a minute-tick receiver keeps the
 * clock text current.
 */
package com.lordabex.horror.skullpro.service;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout;
import com.lordabex.horror.skullpro.ImageActivitySkull;
import com.lordabex.horror.skullpro.R;
import com.lordabex.horror.skullpro.object.ViewLockSkull;
import com.lordabex.horror.skullpro.reciever.LockRecieverSkull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

public class LockServiceSkull extends Service {
	private View mview;
	private LayoutInflater inflater;
	private WindowManager mWindow;
	private ViewLockSkull myViewLock;
	private LockRecieverSkull lockReciever;
	private WindowManager.LayoutParams params;
	/**
	 * Touch coordinates from the lock image's listener; only the DOWN and MOVE/UP y values drive
	 * the unlock logic.
	 */
	private float x_down, y_down, y_move, x_move, y_up, x_up;
	private ImageView img_lock, img_bg_lock, img_background, img_cancle;
	private boolean scroll = false;
	/**
	 * Screen size read from preferences; while either is 0 the touch listener ignores every event,
	 * so swiping does nothing.
	 */
	private int height,width;
	private TextView tv_date,tv_time,btn_num,tv_wrong;
	private RelativeLayout rl_time,rl_pass_word,rl_main;
	private ImageView img_pw1,img_pw2,img_pw3,img_pw4;
	/**
	 * Built from fields that are still null, so the entries only become views once
	 * initViewPassword fills them through id_imgPass.
	 */
	private ImageView[] imgPass = new ImageView[]{img_pw1,img_pw2,img_pw3,img_pw4};
	/**
	 * Parallel to imgPass: entry i is the layout id looked up for dot i.
	 */
	private int[] id_imgPass = new int[]{R.id.img_pw1,R.id.img_pw2,R.id.img_pw3,R.id.img_pw4};
	private int[] btnNum = new int[]{R.id.btn_num0,R.id.btn_num1,R.id.btn_num2,R.id.btn_num3
			,R.id.btn_num4,R.id.btn_num5,R.id.btn_num6,R.id.btn_num7
			,R.id.btn_num8,R.id.btn_num9};
	private MediaPlayer mPlayer;
	private Context context;
	/**
	 * True when a PIN is enabled; a deep drag then opens the keypad instead of dismissing the
	 * overlay.
	 */
	private boolean check_pass = false ; 
	/**
	 * Digits typed so far, at most four before it is checked against strPass and cleared.
	 */
	private String pass = "";
	private String strPass = "";
	private MaskableFrameLayout fl_maskable;
	/**
	 * 0 means the wallpaper comes from a stored content URI rather than a drawable resource id;
	 * imageBackground uses the same convention.
	 */
	private int imageWallpaper = 0 ;
	private int imageBackground = 0;
	private SharedPreferences sharedPreferences;
	private boolean check_sound = true;
	private int[] sound = new int[] {R.raw.minion_sound1,
			R.raw.minion_sound2,
			R.raw.minion_sound3,
			R.raw.minion_sound4};
	private boolean check_enable = true;
	/**
	 * Drag step of the current touch: y divided by a tenth of height on MOVE, by an eleventh on
	 * UP.
	 */
	private int index;
	/**
	 * Set at the end of onCreate and cleared in onDestroy; getInstance hands it out to other code.
	 */
	public static LockServiceSkull lockService;
	private boolean preview = false;
	/**
	 * Last step applied on MOVE, reset to -1 on DOWN so the first move always repaints the mask
	 * and lock image.
	 */
	private int lastIndex = -1; 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The keyguard is disabled on each start so the overlay replaces the system lock rather
		// than sitting behind it.
		KeyguardManager.KeyguardLock key_guard_lock; KeyguardManager key_guard_manager; 
		key_guard_manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	key_guard_lock = key_guard_manager.newKeyguardLock("keyguard");
    	key_guard_lock.disableKeyguard();
    	// check_start=true (Preview, screen off, boot) shows the overlay; false, or the null intent
    	// of a sticky restart, hides it.
    	preview = intent != null && intent.getBooleanExtra("check_start", false);
    	if(preview) {
    		mview.setVisibility(View.VISIBLE);
    	} else {
    		mview.setVisibility(View.GONE);
    	}
		// START_STICKY lets the system recreate the service after it is killed; the restart then
		// arrives with a null intent and hides the overlay.
		return START_STICKY;
	}
	/**
	 * True registers lockReciever for screen and boot actions; false unregisters it, tolerating
	 * the case where it was never registered.
	 */
	private void checkStateScreen(boolean isStartReceiver) {
		if(isStartReceiver == true) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);
			filter.addAction("android.intent.action.QUICKBOOT_POWERON");
			// khi 1 trong cac action ton tai => start lockReciever
			registerReceiver(lockReciever, filter);
		} else {
			if (lockReciever != null) {
				try {
					unregisterReceiver(lockReciever);
				} catch (IllegalArgumentException e) {
					// receiver was never registered
				}
			}
		}
	}
	/**
	 * Re-applies immersive flags on the overlay root so the status and navigation bars stay hidden
	 * while it is shown.
	 */
	public void hideNavigationBar() {
		try {
			mview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Prepares the overlay for a new showing: it disables the keyguard again, resets the lock
	 * image, mask and keypad state when visible is true, then clears any partly typed PIN and
	 * re-reads clock, sound, image and PIN preferences.
	 */
	public void visibleLock(boolean visible) {
		KeyguardManager.KeyguardLock key_guard_lock; KeyguardManager key_guard_manager; 
		key_guard_manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		key_guard_lock = key_guard_manager.newKeyguardLock("keyguard");
		key_guard_lock.disableKeyguard();
		if (visible == true) {
			if (mview != null) {
				mview.setVisibility(View.VISIBLE);
				img_cancle.setVisibility(View.GONE);
				img_lock.setBackgroundResource(ImageActivitySkull.Image_Lock[0]);
				rl_pass_word.setEnabled(false);
				img_lock.setEnabled(true);
				rl_main.setEnabled(true);
				fl_maskable.setMask(ImageActivitySkull.Image_BG_Lock[0]);
				// Re-binds the view fields and reloads both images after the reset above.
				initViewService();
			} else {
				initService();
			}
			hideNavigationBar();
			// DATACHECK decides whether screen events keep re-showing the lock.
			check_enable = sharedPreferences.getBoolean("DATACHECK", true);
			checkStateScreen(check_enable);
		}
		pass = "";
		for (int i = 0; i < imgPass.length; i++) {
			imgPass[i].setImageResource(R.drawable.signal_off_skull);
		}
		boolean check_time = sharedPreferences.getBoolean("check_noti", true);
		if (check_time == true) {
			rl_time.setVisibility(View.VISIBLE);
		} else {
			rl_time.setVisibility(View.GONE);
		}
		// Read on each showing: an unlock only calls startSound while check_sound is true.
		check_sound = sharedPreferences.getBoolean("sound", true);
		setDataImageWallpaper();
		setDataImageBackground();
		// Re-reads the PIN setting and stored PIN and rebinds the keypad listeners, so changes
		// made in settings apply on the next showing.
		initViewPassword();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Registered before the views exist; the first tick can only arrive later, after onCreate
		// has bound tv_time and tv_date.
		registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		sharedPreferences = getSharedPreferences("NAME_SHARED", MODE_PRIVATE);
		// Must run before the touch listener is used, since width and height gate all swipe
		// handling.
		getWidthHeight();
		context = this;
		lockReciever = new LockRecieverSkull();
		// initService must come before initViewService and initViewPassword, because both look up
		// views inside mview.
		initService();
		check_enable = sharedPreferences.getBoolean("DATACHECK", true);
		checkStateScreen(check_enable);
		initViewService();
		hideNavigationBar();
		initViewPassword();
		getTime();
		lockService = this ;
		img_lock.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A hot zone is set on DOWN: for a 1080x1920 screen, y below 640 and x between 324
				// and 756 start a drag.
				if (width != 0 && height != 0) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x_down = event.getX();
						y_down = event.getY();
						lastIndex = -1;
						if (y_down < height/3 && x_down > (width/2)-(width/5) && x_down < (width/2)+(width/5)) {
							scroll = true;
						} else {
							scroll = false;
						}
						break;

					case MotionEvent.ACTION_MOVE:
						x_move = event.getX();
						y_move = event.getY();
						if (scroll == true) {
							// Ten steps over the height: at height 1920 each step is 192 px, so
							// y=1000 gives index 5 and shows frame 6 of the lock animations.
							index = (int) (y_move / (height / 10));
							// Only a change of step swaps the images, avoiding reloading the same
							// drawable on every move event.
							if(index != lastIndex) {
								fl_maskable.setMask(ImageActivitySkull.Image_BG_Lock[index +1]);
								img_lock.setBackgroundResource(ImageActivitySkull.Image_Lock[index + 1]);
								lastIndex = index;
							}
						}
						break;

					case MotionEvent.ACTION_UP:
						x_up = event.getX();
						y_up = event.getY();
						img_cancle.setVisibility(View.GONE);
						// The release uses eleven steps: at height 1920, 1920/11 is 174 px, so
						// y=1300 gives index 7.
						index = (int) (y_up / (height / 11));
						if (scroll == true) {
							if (check_pass == true) {
								// With a PIN, releasing at step 7 or deeper (y at least 1218 on a
								// 1920 screen) shows the last frame, disables swiping and enables
								// the keypad.
								if (index >= 7) {
									fl_maskable.setMask(ImageActivitySkull.Image_BG_Lock[11]);
									img_lock.setBackgroundResource(ImageActivitySkull.Image_Lock[11]);
									img_lock.setEnabled(false);
									rl_main.setEnabled(false);
									rl_pass_word.setEnabled(true);
									img_cancle.setVisibility(View.VISIBLE);
									// The cancel button undoes that state, returning to frame 0
									// with swiping re-enabled and the keypad disabled.
									img_cancle.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											img_cancle.setVisibility(View.GONE);
											img_lock.setBackgroundResource(ImageActivitySkull.Image_Lock[0]);
											rl_pass_word.setEnabled(false);
											img_lock.setEnabled(true);
											rl_main.setEnabled(true);
											fl_maskable.setMask(ImageActivitySkull.Image_BG_Lock[0]);
										}
									});
								} else {
									img_cancle.setVisibility(View.GONE);
									img_lock.setBackgroundResource(ImageActivitySkull.Image_Lock[0]);
									rl_pass_word.setEnabled(false);
									img_lock.setEnabled(true);
									rl_main.setEnabled(true);
									fl_maskable.setMask(ImageActivitySkull.Image_BG_Lock[0]);

								}
							} else {
								// Without a PIN, step 6 or deeper (y at least 1044 on a 1920
								// screen) dismisses the overlay; a shallower release snaps back to
								// frame 0.
								if (index >= 6) {
									if (check_sound == true) {
										startSound();
									}
									mview.setVisibility(View.GONE);
									Log.e("stop", "service");
									mview.setVisibility(View.GONE);
								} else {
									img_cancle.setVisibility(View.GONE);
									img_lock.setBackgroundResource(ImageActivitySkull.Image_Lock[0]);
									rl_pass_word.setEnabled(false);
									img_lock.setEnabled(true);
									rl_main.setEnabled(true);
									fl_maskable.setMask(ImageActivitySkull.Image_BG_Lock[0]);
									Log.e("restart", "service");
								}
							}
						}
						break;
					}
				}
				// Returning true consumes every event so the view keeps receiving MOVE and UP
				// after DOWN.
				return true;
			}
		});
		
		// DATACHECK set to false leaves the overlay hidden until a start command shows it.
		if (check_enable == true) {
			mview.setVisibility(View.VISIBLE);
		} else {
			mview.setVisibility(View.GONE);
		}
	}
	private void getImageWallPaper() {
		// When no choice is stored, the default is Image_Lock_BG[1].
		imageWallpaper = sharedPreferences.getInt("image_wallpaper", ImageActivitySkull.Image_Lock_BG[1]);
	}
	private void getWidthHeight() {
		// Both sizes default to 0, which leaves swiping disabled until another part of the app
		// stores them.
		width = sharedPreferences.getInt("Width", 0);
		height = sharedPreferences.getInt("Height", 0);
	}
	private void getImageBackground() {
		imageBackground = sharedPreferences.getInt("Imagebackground",ImageActivitySkull.Image_BG[1]);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initViewService() {
		img_background = mview.findViewById(R.id.img_background);
		tv_wrong = mview.findViewById(R.id.tv_wrong);
		rl_main = mview.findViewById(R.id.rl_main);
		fl_maskable = mview.findViewById(R.id.fl_maskable);
		img_bg_lock = mview.findViewById(R.id.img_bg_lock);
		img_lock = mview.findViewById(R.id.img_lock);
		img_lock.setBackgroundResource(ImageActivitySkull.Image_Lock[0]);
		img_lock.setEnabled(true);
		rl_time = mview.findViewById(R.id.rl_time);
		tv_time = mview.findViewById(R.id.tv_time);
		tv_date = mview.findViewById(R.id.tv_date);
		img_cancle = mview.findViewById(R.id.img_cancle);
		img_cancle.setVisibility(View.GONE);
		setDataImageWallpaper();
		setDataImageBackground();
		mview.setVisibility(View.VISIBLE);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setDataImageBackground() {
    	getImageBackground();
    	// imageBackground of 0 selects a user image loaded from the "image_store" URI. If that
    	// stream cannot be opened, the bundled Image_BG[1] is used instead.
    	if (imageBackground == 0) {
			String strUri = sharedPreferences.getString("image_store", "");
			Uri uri = Uri.parse(strUri);
			InputStream inputStream;
			try {
				inputStream = getContentResolver().openInputStream(uri);
				Drawable yourDrawable = Drawable.createFromStream(inputStream, uri.toString());
				inputStream.close();
				img_background.setBackground(yourDrawable);
			} catch (IOException e) {
				Drawable yourDrawable = getResources().getDrawable(ImageActivitySkull.Image_BG[1]);
				img_background.setBackground(yourDrawable);
			}
		} else {
			img_background.setBackgroundResource(imageBackground);
		}
    	// Disabled so the background image does not react to touches.
    	img_background.setEnabled(false);
    }
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setDataImageWallpaper() {
		getImageWallPaper();
		img_lock.setEnabled(true);
		rl_main.setEnabled(true);
		fl_maskable.setEnabled(false);
		fl_maskable.setMask(ImageActivitySkull.Image_BG_Lock[0]);
		if (imageWallpaper == 0) {
			String strUri = sharedPreferences.getString("image_wallpaper_store", "");
			Uri uri = Uri.parse(strUri);
			InputStream inputStream;
			try {
				inputStream = getContentResolver().openInputStream(uri);
				Drawable yourDrawable = Drawable.createFromStream(inputStream, uri.toString());
				inputStream.close();
				img_bg_lock.setBackground(yourDrawable);
			} catch (IOException e) {
				Drawable yourDrawable = getResources().getDrawable(ImageActivitySkull.Image_Lock_BG[1]);
				img_bg_lock.setBackground(yourDrawable);
			}
		} else {
			Log.e("image resource: " , "" + imageWallpaper);
			img_bg_lock.setBackgroundResource(imageWallpaper);
		}
	}
	private void initService() {
		// ViewLockSkull is the root the layout is inflated into, and that root is what gets added
		// to the window.
		myViewLock = new ViewLockSkull(this);
		inflater = LayoutInflater.from(this);
		mview = inflater.inflate(R.layout.layout_lock_skull, myViewLock);
		mWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Not focusable and not touch-modal, so the overlay takes touches on itself but keys and
		// input focus are not held by it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		mview.setSystemUiVisibility(uiOptions);
		hideNavigationBar();
		// A system-level window type places the overlay above ordinary app windows, which is why
		// it can cover the screen without an activity.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.format = PixelFormat.TRANSPARENT;
		// Added once per initService call; onDestroy removes it again.
		mWindow.addView(mview, params);
	}
	private void startSound() {
		// Re-read here as well, so the latest setting applies even though callers already checked
		// check_sound.
		check_sound = sharedPreferences.getBoolean("sound", true);
		Log.e("check_sound", "" + check_sound);
		if (check_sound == true) {
			Random r = new Random();
			// One of the four clips is picked at random.
			int clip = r.nextInt(sound.length);
			mPlayer = MediaPlayer.create(this, sound[clip]);
			mPlayer.start();
			Log.e("check_sound", "yes");
			// When playback finishes, the player is stopped and released and the overlay is
			// hidden a second time.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayer.stop();
					mp.release();
					mview.setVisibility(View.GONE);
				}
			});
		}
	}
	/**
	 * Applies the clock visibility preference and fills the time and date once; later updates come
	 * from timeReceiver.
	 */
	private void getTime() {
		boolean check_time = sharedPreferences.getBoolean("check_noti", true);
		if (check_time == true) {
			rl_time.setVisibility(View.VISIBLE);
		} else {
			rl_time.setVisibility(View.GONE);
		}
		new InitDataTask().execute();
	}
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each minute tick starts a new task that refreshes the clock text.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				new InitDataTask().execute();
			}
		}
	};

	/**
	 * Reads the current time and date in the background and writes them to tv_time and tv_date
	 * afterward.
	 */
	private class InitDataTask extends AsyncTask<Void, Void, Void> {
		private int hour;
		private int minute;
		private String day;
		private String month;
		private String year;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			day = String.valueOf(calendar.get(Calendar.DATE));
			// Calendar.MONTH is zero-based
			month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
			year = String.valueOf(calendar.get(Calendar.YEAR));
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The Handler is created in onPostExecute on the main thread, and th.run() executes
			// the runnable directly, so the text views are updated on that thread.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							// Minutes under ten are zero-padded: 9:05 shows as "9:05" rather than
							// "9:5"; hours are not padded.
							if (minute < 10) {
								tv_time.setText(hour + ":" + 0 + minute);
							} else {
								tv_time.setText(hour + ":" + minute);
							}
							// Date is day-month-year without padding, for example "3-7-2024".
							tv_date.setText(day + "-" + month + "-" + year);
						}
					});
					th.run();
				}
			});

		}
		/**
		 * Writes a flag to a separate "dovui" preferences file, not to the "NAME_SHARED" file the
		 * service reads.
		 */
		public void addStateSound(Context context, boolean onsound){
			SharedPreferences pref = context.getSharedPreferences(
					"dovui", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("onsound", onsound);
			editor.commit();
		}
	}
	/**
	 * Reads whether a PIN is required and its stored value, binds the four dots and attaches a
	 * listener to each of the ten digit buttons.
	 */
	private void initViewPassword(){
		check_pass = sharedPreferences.getBoolean("check_pass", false);
		strPass = sharedPreferences.getString("password", "");
		pass = "";
		rl_pass_word = mview.findViewById(R.id.rl_pass_word);
		for (int i = 0; i < imgPass.length; i++) {
			imgPass[i] = mview.findViewById(id_imgPass[i]);
			imgPass[i].setImageResource(R.drawable.signal_off_skull);
		}
		for (int id : btnNum) {
			btn_num = mview.findViewById(id);
			btn_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The digit is taken from the pressed button's text, so each button's label
					// must be its digit.
					pass = pass + ((TextView) v).getText().toString();
					// Lights the dot for the digit just typed: the second digit lights imgPass[1].
					imgPass[pass.length()-1].setImageResource(R.drawable.signal_on_skull);
					// Checked only at four digits; a stored PIN of another length never matches,
					// so entry resets after every fourth digit.
					if(pass.length() == 4 ){
						if (pass.equals(strPass)) {
							mview.setVisibility(View.GONE);
							if (check_sound == true) {
								startSound();
							}
							mview.setVisibility(View.GONE);
						} else {
							// A wrong PIN clears all four dots and the typed digits, and the error
							// text shows for two seconds.
							for (ImageView image : imgPass) {
								image.setImageResource(R.drawable.signal_off_skull);
								pass = "";
							}
							tv_wrong.setVisibility(View.VISIBLE);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									tv_wrong.setVisibility(View.INVISIBLE);
								}
							}, 2000);
						}
					}
				}
			});
		}
		// The keypad is visible when a PIN is set but starts disabled until a deep swipe enables
		// it.
		if (check_pass == true) {
			rl_pass_word.setVisibility(View.VISIBLE);
			rl_pass_word.setEnabled(false);
		} else {
			rl_pass_word.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The overlay is hidden and removed from the window manager, and the receivers are
		// unregistered; a new start of the service adds them again.
		if (myViewLock != null){
			mview.setVisibility(View.GONE);
			mWindow.removeView(mview);
		}
		unregisterReceiver(timeReceiver);
		checkStateScreen(false);
		lockService = null;
	}
	
	/**
	 * Returns null when no instance is running, so callers must check it.
	 */
	public static LockServiceSkull getInstance(){
		return lockService;
	}
}
