/*
 * Settings screen for the skull lock screen, backed by the "NAME_SHARED" preferences and the
 * LockServiceSkull service. Setup needs the draw-over-other-apps permission: when it is missing,
 * onCreate sends the user to the system settings page, and onActivityResult checks again and runs
 * the same setup sequence once it is granted. That sequence loads the preferences and one shared
 * editor, stores the screen size, binds views and listeners, sets the switches from saved values,
 * and starts the service. After that, a row tap toggles one preference and its switch, opens a PIN
 * dialog, opens ImageActivitySkull in wallpaper or background mode, or opens a store or policy
 * page. Switch taps are rerouted to their rows.
 */
package com.lordabex.horror.skullpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kyleduo.switchbutton.SwitchButton;
import com.lordabex.horror.skullpro.service.LockServiceSkull;

public class MainActivitySkull extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


    /**
     * The switches mirror the booleans "DATACHECK", "check_pass", "check_noti" and "sound", and
     * are only changed through the row handlers in onClick.
     */
    private SwitchButton btn_lock_enable, btn_pin_lock, btn_time, btn_lock_sound ;
    private RelativeLayout rl_lock_enable, rl_pin_lock, rl_change_pin, rl_select_wallpaper, rl_background, rl_time, rl_lock_sound, rl_rate,
            rl_policy, rl_review;
    private boolean isChecked = false;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView imgBackground;
    /**
     * Reused by the two image rows to launch ImageActivitySkull.
     */
    private Intent intent;
    /**
     * Request code sent with the settings intent and matched in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_skull);
        // The background is loaded before the permission check, so it also shows when setup runs
        // later in onActivityResult.
        imgBackground = findViewById(R.id.imgBackground);
        Glide.with(this).load(R.drawable.bg_skull).into(imgBackground);

        // Without the permission nothing else is set up. No listeners are attached, so no handler
        // can reach the still-null editor.
        if (!canDrawOverlays(this)) {//check permission
            requestPermission(OVERLAY_PERMISSION_REQ_CODE);
        } else {
            // The editor is obtained once and reused by every handler; each commit writes
            // synchronously.
            sharedPreferences = getSharedPreferences("NAME_SHARED", MODE_PRIVATE);
            editor = sharedPreferences.edit();

            // getWidthHeight uses the editor, so it must follow the two lines above; checkData in
            // turn needs the views bound by findViewById.
            getWidthHeight();//get Width and Height screen
            findViewById();
            checkData();
            // The service is started on every successful setup. "check_start" is false here,
            // unlike the review row, which passes true.
            callService();
        }
    }

    /**
     * Opens the system screen to grant the overlay permission.
     */
    private void requestPermission(int requestCode) {
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The "package:" data opens this app's own entry on the overlay settings page.
        myIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(myIntent, requestCode);
    }

    /**
     * Shown when the user comes back without granting. OK reopens the settings page with the same
     * request code so the check runs again, while Cancel just closes and leaves the screen without
     * setup.
     */
    private void needPermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You need to allow permission");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(requestCode);
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // The result code from the settings screen is not used; the permission itself is
            // checked again.
            if (!canDrawOverlays(this)) {// permission not enable
                needPermissionDialog(requestCode);
            } else {
                //permission has been granted
                sharedPreferences = getSharedPreferences("NAME_SHARED", MODE_PRIVATE);
                // Same setup order as onCreate; keep both copies in step when changing it.
                editor = sharedPreferences.edit();

                getWidthHeight();//get Width and Height screen
                findViewById();
                checkData();
                callService();
            }
        }
    }


    /**
     * Starts the lock service.
     */
    private void callService() {
        Intent intent = new Intent(this, LockServiceSkull.class);
        intent.putExtra("check_start", false);
        startService(intent);
    }

    /**
     * Saves the screen width and height.
     */
    private void getWidthHeight() {
        // Sizes are in pixels for the current display. "Width" and "Height" are only overwritten
        // when both are non-zero, so earlier values survive a zero reading.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int Height = displaymetrics.heightPixels;
        int Width = displaymetrics.widthPixels;
        if (Height != 0 && Width != 0) {
            editor.putInt("Width", Width);
            editor.putInt("Height", Height);
            editor.commit();
        }
    }

    private void checkData() {
        // Defaults for keys never saved: lock on, PIN off, time on, sound on.
        boolean check_lock_enable = sharedPreferences.getBoolean("DATACHECK", true);
        btn_lock_enable.setChecked(check_lock_enable);
        // With the lock off, the PIN switch and both PIN rows start disabled, so they ignore taps.
        if (!check_lock_enable) {
            rl_change_pin.setEnabled(false);
            btn_pin_lock.setEnabled(false);
            rl_pin_lock.setEnabled(false);
        }
        boolean check_pass = sharedPreferences.getBoolean("check_pass", false);
        btn_pin_lock.setChecked(check_pass);

        boolean check_time = sharedPreferences.getBoolean("check_noti", true);
        btn_time.setChecked(check_time);

        boolean check_sound = sharedPreferences.getBoolean("sound", true);
        btn_lock_sound.setChecked(check_sound);

    }

    /**
     * Every switch and every row except the review row sends its clicks to this activity's
     * onClick.
     */
    private void findViewById() {
        btn_lock_enable = findViewById(R.id.btn_lock_enable);
        btn_pin_lock = findViewById(R.id.btn_pin_lock);
        btn_time = findViewById(R.id.btn_time);
        btn_lock_sound = findViewById(R.id.btn_lock_sound);
        rl_rate = findViewById(R.id.rl_rate);
        rl_policy = findViewById(R.id.rl_policy);
        btn_lock_enable.setOnClickListener(this);
        btn_lock_sound.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        btn_pin_lock.setOnClickListener(this);
        rl_lock_enable = findViewById(R.id.rl_lock_enable);
        rl_pin_lock = findViewById(R.id.rl_pin_lock);
        rl_change_pin = findViewById(R.id.rl_change_pin);
        rl_select_wallpaper = findViewById(R.id.rl_select_wallpaper);
        rl_background = findViewById(R.id.rl_background);
        rl_time = findViewById(R.id.rl_time);
        rl_lock_sound = findViewById(R.id.rl_lock_sound);
        rl_review = findViewById(R.id.rl_review);
        rl_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a service instance exists, the lock is shown on it directly; otherwise the
                // service is started with "check_start" true.
                if (LockServiceSkull.getInstance() != null) {
                    LockServiceSkull.getInstance().visibleLock(true);
                } else {
                    Intent intent = new Intent(MainActivitySkull.this,LockServiceSkull.class);
                    intent.putExtra("check_start",true);
                    startService(intent);
                }
            }
        });

        rl_lock_enable.setOnClickListener(this);
        rl_pin_lock.setOnClickListener(this);
        rl_change_pin.setOnClickListener(this);
        rl_select_wallpaper.setOnClickListener(this);
        rl_background.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        rl_lock_sound.setOnClickListener(this);
        rl_rate.setOnClickListener(this);
        rl_policy.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

        }

    }


    private void setEnableLock(boolean isChecked) {
        btn_lock_enable.setChecked(isChecked);
        editor.putBoolean("DATACHECK", isChecked);
        editor.commit();

        if (!isChecked) {
            setPass(isChecked);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setPass(boolean isChecked) {
        // true opens the new-PIN dialog; false clears the PIN flag at once.
        if (isChecked == true) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_chang_pin_skull);
            // Not cancelable by back or outside taps, so only the two buttons close it.
            dialog.setCancelable(false);
            final EditText ed_pass = dialog.findViewById(R.id.ed_pass);
            TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
            TextView tv_done = dialog.findViewById(R.id.tv_done);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel writes nothing to preferences. It turns the PIN switch off and
                    // disables it, along with the change-PIN row.
                    dialog.dismiss();
                    btn_pin_lock.setChecked(false);
                    rl_change_pin.setEnabled(false);
                    btn_pin_lock.setEnabled(false);
                }
            });


            tv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly four characters are accepted: "1234" is saved, while "123" or
                    // "12345" clears the field and leaves the dialog open.
                    if (ed_pass.getText().toString().length() == 4) {
                        // The password is committed before the flag, so "check_pass" true is only
                        // written with a password saved alongside it.
                        editor.putString("password", ed_pass.getText().toString());
                        editor.commit();
                        btn_pin_lock.setChecked(true);
                        editor.putBoolean("check_pass", true);
                        editor.commit();
                        dialog.dismiss();
                        Toast.makeText(MainActivitySkull.this, "Setting password success!", Toast.LENGTH_SHORT).show();
                        rl_change_pin.setEnabled(true);

                    } else {
                        ed_pass.setText("");
                    }


                }
            });

            dialog.show();


        } else {
            // Turning the PIN off only clears the flag; the stored "password" string is kept.
            btn_pin_lock.setChecked(isChecked);
            editor.putBoolean("check_pass", isChecked);
            editor.commit();

        }
        // Runs right after dialog.show() returns, before any button is pressed; the dialog
        // handlers then set the row state again.
        rl_change_pin.setEnabled(isChecked);

    }

    @Override
    public void onBackPressed() {
        // Preferences are fetched here instead of relying on the fields, which stay null if setup
        // never ran. This also replaces the shared editor field.
        SharedPreferences sharedPreferences = getSharedPreferences("NAME_SHARED", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // "rate" is 0 until the user taps OK in the rating dialog, so the dialog appears on every
        // back press until then; Later just exits.
        int checkFirst = sharedPreferences.getInt("rate", 0);//0 not rate
        if (checkFirst == 0) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_rate_skull);
            Button btn_ok = dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is committed before launching the store, so the dialog never shows
                    // again even if no store opens.
                    editor.putInt("rate", 1);
                    editor.commit();
                    launchMarket();
                    finish();
                }
            });
            Button btn_later = dialog.findViewById(R.id.btn_later);
            btn_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();

                }
            });

            dialog.show();


        } else {
            finish();
        }

    }

    public void launchMarket() {
        // Tries the market: scheme first. If no app handles it, this falls back to the web store
        // page, and if that also fails it shows a toast.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e1) {
                Toast toast = Toast.makeText(this, "unable to find market app",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lock_enable:
            case R.id.btn_pin_lock:
            case R.id.btn_time:
            case R.id.btn_lock_sound:
                // A tapped switch has already flipped itself: flip it back and act as its row does.
                ((SwitchButton) v).setChecked(!((SwitchButton) v).isChecked());
                // The parent is expected to be the switch's row, whose onClick case then flips the
                // switch and saves. For example, tapping btn_time while it is on flips it to off,
                // the line above reverts it to on, and rl_time then sets it off and commits
                // "check_noti" false. A disabled row means the tap changes nothing.
                if (((View) v.getParent()).isEnabled()) {
                    ((View) v.getParent()).performClick();
                }
                break;
            case R.id.rl_lock_enable:
                // Turning the lock off also clears "check_pass" and the PIN switch, but keeps the
                // stored password.
                if (btn_lock_enable.isChecked()) {
                    btn_lock_enable.setChecked(false);
                    editor.putBoolean("DATACHECK", false);
                    editor.putBoolean("check_pass", false);
                    editor.commit();
                    rl_pin_lock.setEnabled(false);
                    rl_change_pin.setEnabled(false);
                    btn_pin_lock.setChecked(false);
                } else {
                    btn_lock_enable.setChecked(true);
                    editor.putBoolean("DATACHECK", true);
                    editor.commit();
                    rl_pin_lock.setEnabled(true);
                    // After re-enabling, the change-PIN row follows the PIN switch, which is off
                    // if the lock was turned off earlier here.
                    rl_change_pin.setEnabled(btn_pin_lock.isChecked());
                }

                break;
            case R.id.rl_pin_lock:
                if (btn_pin_lock.isChecked()) {
                    // The row inverts the PIN switch: when on it goes through setPass(false), and
                    // when off it opens the new-PIN dialog.
                    setPass(false);
                } else {
                    setPass(true);
                }
                break;
            case R.id.rl_change_pin:
                // Uses the same dialog layout and four-character rule as setPass, but Cancel here
                // changes no state and Done also turns the PIN flag on.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_chang_pin_skull);
                dialog.setCancelable(false);
                final EditText ed_pass = dialog.findViewById(R.id.ed_pass);
                TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
                TextView tv_done = dialog.findViewById(R.id.tv_done);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ed_pass.getText().toString().length() == 4) {
                            editor.putString("password", ed_pass.getText().toString());
                            editor.commit();
                            btn_pin_lock.setChecked(true);
                            editor.putBoolean("check_pass", true);
                            editor.commit();
                            dialog.dismiss();
                            Toast.makeText(MainActivitySkull.this, "Change password success!", Toast.LENGTH_SHORT).show();

                        } else {
                            ed_pass.setText("");
                        }


                    }
                });

                dialog.show();
                break;

            case R.id.rl_select_wallpaper:
                //Imagebackground: Image background lock
                // image_wallpaper: image background wallpaper
                intent = new Intent(this, ImageActivitySkull.class);
                // "KEy_image" true opens the wallpaper set; the background row below passes false.
                intent.putExtra("KEy_image", true);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_to_center_skull, R.anim.anim_center_to_left_skull);


                break;

            case R.id.rl_background:
                intent = new Intent(this, ImageActivitySkull.class);
                intent.putExtra("KEy_image", false);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_to_center_skull, R.anim.anim_center_to_left_skull);


                break;
            case R.id.rl_time:
                //check_noti key info
                if (btn_time.isChecked()) {
                    // Each tap inverts the switch and writes the new value under "check_noti".
                    btn_time.setChecked(false);
                    editor.putBoolean("check_noti", false);
                } else {
                    btn_time.setChecked(true);
                    editor.putBoolean("check_noti", true);
                }
                editor.commit();

                break;
            case R.id.rl_lock_sound:
                //check_sound key info
                if (btn_lock_sound.isChecked()) {
                    // Same toggle pattern for "sound"; the log line records the new value.
                    btn_lock_sound.setChecked(false);
                    editor.putBoolean("sound", false);

                    Log.e("check_sound", "false");

                } else {
                    btn_lock_sound.setChecked(true);
                    editor.putBoolean("sound", true);

                    Log.e("check_sound", "true");

                }
                editor.commit();
                break;
            case R.id.rl_rate:
                // Same store lookup as launchMarket, but this path neither sets "rate" nor
                // finishes the activity.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    } catch (Exception e1) {
                        Toast toast = Toast.makeText(this, "unable to find market app",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                break;
            case R.id.rl_policy:
                Uri uri2 = Uri.parse("https://policy.example/");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(intent2);

                break;


        }
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the permission is granted at install, so it counts as held; from API 23 on,
        // Settings.canDrawOverlays gives the live state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return Settings.canDrawOverlays(context);
        return false;
    }

}
