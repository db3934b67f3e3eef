/*
 * Checks the settings screen: its default switches and stored screen size, the overlay permission
 * round trip, each row's effect on its SwitchButton and matching preference, the PIN dialogs, and
 * the rate, policy and back flows. Every test launches through StartApp.launch, so preferences
 * written beforehand are the ones the screen loads. tap clicks a view and returns the latest
 * dialog, which the PIN tests fill through enterPin. nextViewed consumes the next started activity
 * and reads its data URI.
 */
package com.lordabex.horror.skullpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lordabex.horror.skullpro.service.LockServiceSkull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySkullTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads, so values committed before launch set up the
     * screen's state.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("NAME_SHARED", 0);
    private Activity main;

    @Before
    public void grantOverlay() {
        // Granted by default; the permission tests turn it off before launching.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private boolean checked(int id) {
        return ((SwitchButton) main.findViewById(id)).isChecked();
    }

    private Dialog tap(int row) {
        main.findViewById(row).performClick();
        // The latest dialog is returned even when the click opened none, so only rows that open a
        // dialog should use the result.
        return ShadowDialog.getLatestDialog();
    }

    private void enterPin(Dialog dialog, String pin, int button) {
        ((EditText) dialog.findViewById(R.id.ed_pass)).setText(pin);
        dialog.findViewById(button).performClick();
    }

    private Uri nextViewed() {
        // The next started activity is consumed, so consecutive calls see consecutive starts.
        return shadowOf(main).getNextStartedActivity().getData();
    }

    @Test
    public void startSetsUpDefaultsAndStartsHiddenService() throws Exception {
        main = StartApp.launch();
        assertTrue(checked(R.id.btn_lock_enable));
        assertFalse(checked(R.id.btn_pin_lock));
        assertTrue(checked(R.id.btn_time));
        assertTrue(checked(R.id.btn_lock_sound));
        // The screen stores its size as Width and Height, each above zero.
        assertTrue(prefs.getInt("Width", 0) > 0 && prefs.getInt("Height", 0) > 0);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockServiceSkull.class.getName(), service.getComponent().getClassName());
        // The default true makes the check fail if the extra is missing; the launch start must
        // carry false, which keeps the overlay hidden.
        assertFalse(service.getBooleanExtra("check_start", true));
    }

    @Test
    public void refusedOverlayOpensItsPageAndExplainsOnReturn() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        main = StartApp.launch();
        Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        // The page is opened for this package by a package: data URI, for a result.
        assertEquals("package:" + app.getPackageName(), page.getDataString());

        shadowOf(main).receiveResult(page, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow permission", shadowOf(dialog).getMessage());
        // Confirming the explanation opens the permission page again, and no service starts while
        // the permission is refused.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getAction(), shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void grantedOnReturnSetsUpScreenWithItsBackground() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        main = StartApp.launch();
        Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // A return with the permission now granted finishes the setup: switches, service start,
        // and background image.
        shadowOf(main).receiveResult(page, Activity.RESULT_OK, null);
        assertTrue(checked(R.id.btn_lock_enable));
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNotNull(((ImageView) main.findViewById(R.id.imgBackground)).getDrawable());
    }

    @Test
    public void lockRowTurnsLockAndPinOffThenOnAgain() throws Exception {
        // The PIN starts on, so turning the lock off must clear it as well.
        prefs.edit().putBoolean("check_pass", true).commit();
        main = StartApp.launch();
        tap(R.id.rl_lock_enable);
        assertFalse(prefs.getBoolean("DATACHECK", true));
        assertFalse(prefs.getBoolean("check_pass", true));
        assertFalse(checked(R.id.btn_lock_enable) || checked(R.id.btn_pin_lock));
        // With the lock off, the PIN rows are disabled, so the next tap on the PIN switch must
        // change nothing.
        assertFalse(main.findViewById(R.id.rl_pin_lock).isEnabled() || main.findViewById(R.id.rl_change_pin).isEnabled());
        tap(R.id.btn_pin_lock);
        assertFalse(prefs.getBoolean("check_pass", true) || checked(R.id.btn_pin_lock));

        tap(R.id.rl_lock_enable);
        assertTrue(prefs.getBoolean("DATACHECK", false));
        assertTrue(checked(R.id.btn_lock_enable));
        // Turning the lock back on enables the PIN row again, but this test makes no check of the
        // PIN itself.
        assertTrue(main.findViewById(R.id.rl_pin_lock).isEnabled());
    }

    @Test
    public void pinRowSavesOnlyFourDigitsAndTurnsOff() throws Exception {
        main = StartApp.launch();
        Dialog dialog = tap(R.id.rl_pin_lock);
        // Three digits are refused: the field is cleared and the dialog stays open.
        enterPin(dialog, "123", R.id.tv_done);
        assertEquals("", ((EditText) dialog.findViewById(R.id.ed_pass)).getText().toString());
        assertTrue(dialog.isShowing());
        enterPin(dialog, "1234", R.id.tv_done);
        assertFalse(dialog.isShowing());
        assertEquals("1234", prefs.getString("password", ""));
        assertTrue(prefs.getBoolean("check_pass", false) && checked(R.id.btn_pin_lock));
        assertEquals("Setting password success!", ShadowToast.getTextOfLatestToast());

        // With the PIN on, tapping its row turns it off.
        tap(R.id.rl_pin_lock);
        assertFalse(prefs.getBoolean("check_pass", true) || checked(R.id.btn_pin_lock));
    }

    @Test
    public void cancelledPinDialogLeavesPinOff() throws Exception {
        main = StartApp.launch();
        enterPin(tap(R.id.rl_pin_lock), "1234", R.id.tv_cancel);
        assertFalse(prefs.getBoolean("check_pass", false) || checked(R.id.btn_pin_lock));
        // A cancelled first PIN must not write a password at all.
        assertFalse(prefs.contains("password"));
    }

    @Test
    public void changePinReplacesPinAndCancelKeepsIt() throws Exception {
        prefs.edit().putBoolean("check_pass", true).putString("password", "1111").commit();
        main = StartApp.launch();
        enterPin(tap(R.id.rl_change_pin), "2222", R.id.tv_done);
        assertEquals("2222", prefs.getString("password", ""));
        assertEquals("Change password success!", ShadowToast.getTextOfLatestToast());
        // Cancelling the change dialog keeps the PIN saved before.
        enterPin(tap(R.id.rl_change_pin), "3333", R.id.tv_cancel);
        assertEquals("2222", prefs.getString("password", ""));
    }

    /** The row turns its switch and pref off, then on again; a tap on the switch itself does the same. */
    private void assertRowFlips(int row, int button, String key) throws Exception {
        main = StartApp.launch();
        tap(row);
        // Both rows start on by default, so the first tap turns them off.
        assertFalse(prefs.getBoolean(key, true) || checked(button));
        tap(row);
        assertTrue(prefs.getBoolean(key, false) && checked(button));
        // A tap on the switch itself must flip the preference the same way the row does.
        tap(button);
        assertFalse(prefs.getBoolean(key, true) || checked(button));
    }

    @Test
    public void clockRowFlipsItsPref() throws Exception {
        assertRowFlips(R.id.rl_time, R.id.btn_time, "check_noti");
    }

    @Test
    public void soundRowFlipsItsPref() throws Exception {
        assertRowFlips(R.id.rl_lock_sound, R.id.btn_lock_sound, "sound");
    }

    @Test
    public void rateRowOpensStoreElseWebPageElseToast() throws Exception {
        main = StartApp.launch();
        tap(R.id.rl_rate);
        // The store app link is tried first.
        assertEquals("market://details?id=" + app.getPackageName(), nextViewed().toString());

        // checkActivities(true) makes startActivity throw for intents nothing resolves, so the
        // store link fails and the web page is tried next, with a browser registered for it.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        tap(R.id.rl_rate);
        assertEquals(web.getData(), nextViewed());

        // With the browser removed, both intents fail and the screen shows a toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "browser");
        tap(R.id.rl_rate);
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyRowOpensPolicyPage() throws Exception {
        main = StartApp.launch();
        tap(R.id.rl_policy);
        assertEquals("https://policy.example/", nextViewed().toString());
    }

    @Test
    public void backAsksForRatingUntilRated() throws Exception {
        main = StartApp.launch();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertTrue(main.isFinishing());
        // Choosing later closes the screen without setting rate.
        assertEquals(0, prefs.getInt("rate", 0));

        main = StartApp.launch();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Rating sets rate to 1, opens the store link, and closes the screen.
        assertEquals(1, prefs.getInt("rate", 0));
        assertEquals("market://details?id=" + app.getPackageName(), nextViewed().toString());
        assertTrue(main.isFinishing());

        main = StartApp.launch();
        // This records the latest dialog before pressing back, so an unchanged value proves back
        // opened no rating dialog once rated.
        Dialog rateDialog = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(rateDialog, ShadowDialog.getLatestDialog());
    }
}
