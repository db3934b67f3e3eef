/*
 * Drives the image picker under Robolectric the way a user reaches it: each test launches the
 * settings screen, clicks a settings row, and builds the picker from the intent that click
 * started. Built-in tiles are checked by the resource id behind each cell's drawable and the int
 * the picker writes to the shared preferences. Tile 0 instead goes through the gallery and the
 * android-crop activity and ends with a file URI stored as a string. Every successful choice must
 * start the settings activity again and finish the picker. open sets the picker field that every
 * other helper reads, so it must run first.
 */
package com.lordabex.horror.skullpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Bitmap compress, decode and getPixel work on real pixels, which the colour
 * and size checks in cropFromGallery depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivitySkullTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All assertions read this preferences file, so the picker's choices must land in it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("NAME_SHARED", 0);
    private ImageActivitySkull picker;

    @Before
    public void grantOverlay() {
        // Without the overlay permission, launching the settings screen opens the permission page
        // instead (see MainActivitySkullTest), so it is granted before every test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Opens the picker from its settings row, as a user does. */
    private GridView open(int row) throws Exception {
        Activity main = StartApp.launch();
        main.findViewById(row).performClick();
        // The picker is built from the exact intent the row click queued, so it sees whatever that
        // row sent; the two rows differ only in that intent and lead to different preference keys.
        picker = Robolectric.buildActivity(ImageActivitySkull.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return picker.findViewById(R.id.gv_image);
    }

    private int shownIn(GridView grid, int tile) {
        // A null convertView makes the adapter inflate a new cell, and ImageAdapterSkull casts
        // that inflated layout to ImageView, so this cast holds.
        ImageView cell = (ImageView) grid.getAdapter().getView(tile, null, grid);
        return shadowOf(cell.getDrawable()).getCreatedFromResId();
    }

    private void assertBackToSettings() {
        // getNextStartedActivity consumes the queued start, so each call checks a start made since
        // the last one.
        assertEquals(MainActivitySkull.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    /** Tile 0: the gallery hands back a picture, android-crop crops it, the picker stores it. */
    private File cropFromGallery(GridView grid, String key) throws Exception {
        // The gallery tile must ask for content with ACTION_GET_CONTENT for a result rather than
        // store anything itself.
        shadowOf(grid).performItemClick(0);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(app.getCacheDir(), "gallery.png");
        // A 60x40 red picture: not square, so a square result proves the crop ran, and solid red
        // so any pixel can be checked.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered against the picker's own request intent, so its request code
        // matches what onActivityResult expects.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The crop request the picker started next is run as a real CropImageActivity in the same
        // process.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Done does nothing until the crop frame is ready, then saves the crop in the background.
        StartApp.await(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing());
        // The cropper's result code and data are handed back to the picker as the system would
        // deliver them.
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The preference holds a URI string whose path is the cropped file on disk.
        File stored = new File(Uri.parse(prefs.getString(key, "")).getPath());
        Bitmap cropped = BitmapFactory.decodeFile(stored.getPath());
        assertEquals(cropped.getWidth(), cropped.getHeight());
        int pixel = cropped.getPixel(0, 0);
        // Thresholds rather than exact red leave room for the crop's scaling and compression.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
        assertBackToSettings();
        return stored;
    }

    /** A tile of the picker opened from the row shows its drawable, stores it under the key and returns. */
    private void assertTileStored(int row, int tiles, int tile, int drawable, String key) throws Exception {
        GridView grid = open(row);
        // The tile count, the drawable shown in the cell, and the stored int are all checked, so a
        // shifted image list fails here.
        assertEquals(tiles, grid.getAdapter().getCount());
        assertEquals(drawable, shownIn(grid, tile));
        shadowOf(grid).performItemClick(tile);
        assertEquals(drawable, prefs.getInt(key, -1));
        assertBackToSettings();
    }

    @Test
    public void wallpaperTileStoresItsDrawableAndACancelledPickKeepsIt() throws Exception {
        // The wallpaper row offers 12 tiles, and tile 3 shows and stores wallpaper03_skull.
        assertTileStored(R.id.rl_select_wallpaper, 12, 3, R.drawable.wallpaper03_skull, "image_wallpaper");
        shadowOf(open(R.id.rl_select_wallpaper)).performItemClick(0);
        // A cancelled gallery pick returns with null data and must leave the earlier built-in
        // choice untouched.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.wallpaper03_skull, prefs.getInt("image_wallpaper", -1));
    }

    @Test
    public void galleryWallpaperIsCroppedAndStored() throws Exception {
        cropFromGallery(open(R.id.rl_select_wallpaper), "image_wallpaper_store");
        // After a gallery crop the int key holds 0; LockServiceSkullTest shows the lock then loads
        // the picture stored under image_wallpaper_store.
        assertEquals(0, prefs.getInt("image_wallpaper", -1));
    }

    @Test
    public void backgroundTileStoresItsDrawable() throws Exception {
        assertTileStored(R.id.rl_background, 6, 5, R.drawable.a5_skull, "Imagebackground");
    }

    @Test
    public void galleryBackgroundGetsItsOwnFileForTheLock() throws Exception {
        File wallpaper = cropFromGallery(open(R.id.rl_select_wallpaper), "image_wallpaper_store");
        // The background crop goes under image_store; the later checks prove it is a different
        // file and that the wallpaper file still exists afterwards.
        File background = cropFromGallery(open(R.id.rl_background), "image_store");
        assertEquals(0, prefs.getInt("Imagebackground", -1));
        assertNotEquals(wallpaper, background);
        assertTrue(wallpaper.exists());
    }

    @Test
    public void cropErrorShowsItsMessage() throws Exception {
        open(R.id.rl_background);
        // A crop error carries its exception in the "error" extra; the picker shows that
        // exception's message as a toast and stays open.
        picker.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR, new Intent().putExtra("error", new IOException("cannot read picture")));
        assertEquals("cannot read picture", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void backReturnsToSettings() throws Exception {
        open(R.id.rl_select_wallpaper);
        picker.findViewById(R.id.tv_back).performClick();
        assertBackToSettings();
    }
}
