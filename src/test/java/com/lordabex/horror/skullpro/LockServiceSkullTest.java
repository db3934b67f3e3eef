/*
 * Exercises the lock-screen service and its overlay window under Robolectric, mostly through the
 * settings screen's rows as a user would. startApp launches the settings activity and runs the
 * service start it queued; lock then holds the newest ViewLockSkull in the window manager, and
 * find, drag, type and frame all read from it, so startApp or runService must come first.
 * Preferences are written straight into the shared file to set the PIN, images and switches before
 * the overlay is shown. After every unlock, the review row shows the overlay again. Every
 * MediaPlayer the service creates is collected in clips, so the sound tests can count and inspect
 * them.
 */
package com.lordabex.horror.skullpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordabex.horror.skullpro.object.ViewLockSkull;
import com.lordabex.horror.skullpro.reciever.LockRecieverSkull;
import com.lordabex.horror.skullpro.service.LockServiceSkull;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LockServiceSkullTest {
    /**
     * ShadowMediaPlayer only plays data sources with registered MediaInfo, so each of these four
     * raw clips gets an entry in setUp.
     */
    private static final int[] CLIPS = {R.raw.minion_sound1, R.raw.minion_sound2, R.raw.minion_sound3, R.raw.minion_sound4};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("NAME_SHARED", 0);
    /**
     * Filled by the create listener with every MediaPlayer made during a test; its size is the
     * number of players created.
     */
    private final List<MediaPlayer> clips = new ArrayList<>();
    private Activity main;
    private View lock;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // lockService is static, so an instance from an earlier test is cleared and cannot carry
        // over into this one.
        LockServiceSkull.lockService = null;
        for (int clip : CLIPS) {
            // The key must be the android.resource URI of each raw id; MediaInfo(100, 0) gives a
            // 100 ms clip with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clips.add(player));
    }

    /** The settings screen starts the service, which adds its overlay window hidden. */
    private void startApp() throws Exception {
        main = StartApp.launch();
        runService();
    }

    /** Runs the service start that was asked for, and finds its overlay window. */
    private void runService() throws Exception {
        StartApp.runStartedService();
        // After a destroy and restart, the newest overlay is last in the list, so the last one is
        // taken.
        lock = overlays().get(overlays().size() - 1);
    }

    private List<View> overlays() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Only ViewLockSkull windows count, so any other window the window manager holds is
        // ignored.
        return windows.stream().filter(view -> view instanceof ViewLockSkull).collect(Collectors.toList());
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private View find(int id) {
        return lock.findViewById(id);
    }

    private int drawn(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int frame() {
        // The skull's background resource tracks its animation frame, for example lock1_skull at
        // rest and lock12_skull at the keypad.
        return drawn(find(R.id.img_lock).getBackground());
    }

    /** A finger on img_lock from (x, fromY) straight down to toY, on the 320x470 screen. */
    private void drag(float x, float fromY, float toY) {
        View skull = find(R.id.img_lock);
        // A single MOVE jumps straight to toY, so the distance alone decides the outcome: 260 for
        // the unlocking drag (40 to 300), 160 for the short one (40 to 200).
        skull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
        skull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        skull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' indexes the ten buttons, so only the characters '0' to '9' are valid;
            // any other character goes out of the array's range.
            find(new int[]{R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
                    R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9}[digit - '0']).performClick();
        }
    }

    private Uri picture(int width) throws Exception {
        // The file is named by its width, and the width alone tells the pictures apart, so
        // pictureWidth can report which file the overlay loaded.
        File file = new File(app.getCacheDir(), "crop" + width);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private int pictureWidth(int id) {
        // Pictures loaded from a file show up as BitmapDrawable backgrounds, which is what this
        // cast relies on.
        return ((BitmapDrawable) find(id).getBackground()).getBitmap().getWidth();
    }

    @Test
    public void previewShowsTheOverlayOfTheRunningService() throws Exception {
        startApp();
        // The service started at launch adds its overlay hidden; only the review row shows it.
        assertEquals(View.GONE, lock.getVisibility());
        tap(R.id.rl_review);
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void previewStartsAStoppedServiceThatShowsTheOverlay() throws Exception {
        main = StartApp.launch();
        // Clearing the queued start leaves no service, so the review row must start one itself.
        shadowOf(app).clearStartedServices();
        tap(R.id.rl_review);
        // Unlike the launch start, which sends check_start false, this start asks the service to
        // show the lock right away.
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("check_start", false));
        runService();
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void destroyedServiceTakesItsOverlayAwayAndPreviewStartsANewOne() throws Exception {
        startApp();
        // Destroying the service must remove its window, and the next preview must add exactly one
        // new overlay, not a second one.
        LockServiceSkull.getInstance().onDestroy();
        assertTrue(overlays().isEmpty());
        tap(R.id.rl_review);
        runService();
        assertEquals(1, overlays().size());
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    /** The clock reads H:MM and the date D-M-YYYY, as the phone's clock says. */
    private void assertClockShowsNow() throws Exception {
        TextView date = (TextView) find(R.id.tv_date);
        // The date may be filled after the overlay shows, so the main looper runs until it has
        // text.
        StartApp.await(() -> date.length() > 0);
        Calendar now = Calendar.getInstance();
        // The hour is not padded and the minute has two digits, so a time such as 9:05 reads 9:05.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) + String.format(":%02d", now.get(Calendar.MINUTE)),
                ((TextView) find(R.id.tv_time)).getText().toString());
        // Calendar months start at 0, so March is month 2 and the test adds 1 to get 3.
        assertEquals(now.get(Calendar.DATE) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR), date.getText().toString());
    }

    @Test
    public void overlayShowsClockKeypadAndStoredImages() throws Exception {
        // Pin lock with 2468, a built-in wallpaper, and a background taken from a stored
        // 7-pixel-wide file, because Imagebackground is 0.
        prefs.edit().putBoolean("check_pass", true).putString("password", "2468")
                .putInt("image_wallpaper", R.drawable.wallpaper05_skull)
                .putInt("Imagebackground", 0).putString("image_store", picture(7).toString()).commit();
        startApp();
        tap(R.id.rl_review);
        assertClockShowsNow();
        assertEquals(View.VISIBLE, find(R.id.rl_time).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.rl_pass_word).getVisibility());
        assertEquals(R.drawable.wallpaper05_skull, drawn(find(R.id.img_bg_lock).getBackground()));
        assertEquals(7, pictureWidth(R.id.img_background));

        ((TextView) find(R.id.tv_time)).setText("");
        ((TextView) find(R.id.tv_date)).setText("");
        // Both fields are blanked first, so only the TIME_TICK handler can have refilled them.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertClockShowsNow();

        // The preferences are flipped; tapping rl_time then turns the clock off, and the next
        // preview must reread all of them.
        prefs.edit().putBoolean("check_pass", false).putInt("image_wallpaper", 0).putString("image_wallpaper_store", picture(9).toString())
                .putInt("Imagebackground", R.drawable.a2_skull).commit();
        tap(R.id.rl_time);
        tap(R.id.rl_review);
        assertEquals(View.GONE, find(R.id.rl_time).getVisibility());
        assertEquals(View.GONE, find(R.id.rl_pass_word).getVisibility());
        assertEquals(9, pictureWidth(R.id.img_bg_lock));
        assertEquals(R.drawable.a2_skull, drawn(find(R.id.img_background).getBackground()));
    }

    @Test
    public void longDragUnlocksWithAClipOnlyWhenSoundIsOn() throws Exception {
        startApp();
        // Sound is on by default, so this first tap turns it off.
        tap(R.id.rl_lock_sound);
        tap(R.id.rl_review);
        drag(160, 40, 300);
        assertEquals(View.GONE, lock.getVisibility());
        // An unlock with sound off must create no MediaPlayer at all.
        assertTrue(clips.isEmpty());

        tap(R.id.rl_lock_sound);
        tap(R.id.rl_review);
        drag(160, 40, 300);
        assertEquals(View.GONE, lock.getVisibility());
        // With sound back on, one unlock creates exactly one player, and that player is playing.
        assertEquals(1, clips.size());
        assertTrue(clips.get(0).isPlaying());
    }

    @Test
    public void shortDragSnapsBackAndDragOutsideTheSkullDoesNothing() throws Exception {
        startApp();
        tap(R.id.rl_review);
        View skull = find(R.id.img_lock);
        skull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 40, 0));
        skull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 200, 0));
        // In the middle of a drag the skull shows lock6_skull; releasing short of the unlock
        // distance snaps it back to lock1_skull.
        assertEquals(R.drawable.lock6_skull, frame());
        skull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160, 200, 0));
        assertEquals(R.drawable.lock1_skull, frame());
        assertEquals(View.VISIBLE, lock.getVisibility());

        // At x = 20 the finger is outside the skull, so even a 360 drag neither changes the frame
        // nor hides the lock.
        drag(20, 40, 400);
        assertEquals(R.drawable.lock1_skull, frame());
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    /** With the PIN 2468 set, the shown overlay dragged down to its keypad. */
    private void dragToKeypad() throws Exception {
        prefs.edit().putBoolean("check_pass", true).putString("password", "2468").commit();
        startApp();
        tap(R.id.rl_review);
        // With a PIN set, the long drag opens the keypad instead of unlocking.
        drag(160, 40, 300);
    }

    @Test
    public void pinDragOpensKeypadAndTheRightPinUnlocks() throws Exception {
        dragToKeypad();
        assertEquals(R.drawable.lock12_skull, frame());
        // At the keypad the skull stops taking touches and the keypad takes them.
        assertFalse(find(R.id.img_lock).isEnabled());
        assertTrue(find(R.id.rl_pass_word).isEnabled());
        assertEquals(View.VISIBLE, find(R.id.img_cancle).getVisibility());

        // Cancel returns the skull to rest and hides itself, so the drag must be repeated before
        // typing.
        find(R.id.img_cancle).performClick();
        assertEquals(R.drawable.lock1_skull, frame());
        assertEquals(View.GONE, find(R.id.img_cancle).getVisibility());

        drag(160, 40, 300);
        type("2468");
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void wrongPinClearsTheDotsAndWarnsForTwoSeconds() throws Exception {
        dragToKeypad();
        type("1");
        // Each typed digit lights one dot, starting with img_pw1.
        assertEquals(R.drawable.signal_on_skull, drawn(((ImageView) find(R.id.img_pw1)).getDrawable()));
        type("357");
        // On the fourth wrong digit the dots are cleared, the warning shows, and the overlay stays
        // up.
        assertEquals(R.drawable.signal_off_skull, drawn(((ImageView) find(R.id.img_pw1)).getDrawable()));
        assertEquals(View.VISIBLE, find(R.id.tv_wrong).getVisibility());
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Advancing the main looper by two seconds runs the delayed hide, which sets INVISIBLE,
        // not GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, find(R.id.tv_wrong).getVisibility());
    }

    @Test
    public void screenOffShowsTheLockOnlyWhenEnabled() throws Exception {
        startApp();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts reach receivers on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The lock is first dragged away, then turned off with rl_lock_enable, so the next
        // screen-off must leave it hidden.
        drag(160, 40, 300);
        tap(R.id.rl_lock_enable);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void screenOffAndBootStartAStoppedServiceThatShowsTheLock() throws Exception {
        // LockRecieverSkull is called directly, with no running service, and must queue a start
        // with check_start true.
        new LockRecieverSkull().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("check_start", false));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot does the same; peek leaves the start queued so runService can run it.
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("check_start", false));
        runService();
        assertEquals(View.VISIBLE, lock.getVisibility());

        LockServiceSkull.lockService = null;
        // DATACHECK is the lock-enabled flag (see MainActivitySkullTest); with it false and no
        // service instance, boot starts nothing.
        prefs.edit().putBoolean("DATACHECK", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
