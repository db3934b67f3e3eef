/*
 * Lets the user pick a lock wallpaper or a lock background from a grid, and saves the choice to
 * the "NAME_SHARED" preferences that MainActivitySkull also reads. The boolean extra "KEy_image"
 * picks which drawable array fills the grid and which preference keys are written. Any tile after
 * the first saves its drawable id and returns to MainActivitySkull. The first tile instead opens
 * the Crop image picker; its result goes through onActivityResult to beginCrop, and the crop
 * screen's result then goes to handleCrop. The checkImageBgrWall flag is set at the tap and
 * carries the chosen kind across both activity results.
 */
package com.lordabex.horror.skullpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordabex.horror.skullpro.adapter.ImageAdapterSkull;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageActivitySkull extends Activity implements View.OnClickListener {

    GridView gv_image;
    TextView tv_back;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public static final int[] Image_Lock = new int[]{R.drawable.lock1_skull, R.drawable.lock2_skull, R.drawable.lock3_skull, R.drawable.lock4_skull, R.drawable.lock5_skull,
            R.drawable.lock6_skull, R.drawable.lock7_skull, R.drawable.lock8_skull, R.drawable.lock9_skull, R.drawable.lock10_skull,
            R.drawable.lock11_skull, R.drawable.lock12_skull};


    public static final int[] Image_BG_Lock = new int[]{R.drawable.bg1_skull, R.drawable.bg2_skull, R.drawable.bg3_skull, R.drawable.bg4_skull, R.drawable.bg5_skull,
            R.drawable.bg6_skull, R.drawable.bg7_skull, R.drawable.bg8_skull, R.drawable.bg9_skull, R.drawable.bg10_skull,
            R.drawable.bg11_skull, R.drawable.bg12_skull};

    /**
     * Wallpaper choices shown when "KEy_image" is true. Grid position maps straight to index, so
     * tapping position 4 saves Image_Lock_BG[4], while index 0 only supplies the tile for the
     * custom-image picker.
     */
    public static final int[] Image_Lock_BG = new int[]{R.drawable.bt_pic_skull, R.drawable.wallpaper01_skull, R.drawable.wallpaper02_skull,
            R.drawable.wallpaper03_skull, R.drawable.wallpaper04_skull, R.drawable.wallpaper05_skull, R.drawable.wallpaper06_skull, R.drawable.wallpaper07_skull,
            R.drawable.wallpaper08_skull, R.drawable.wallpaper09_skull, R.drawable.wallpaper10_skull, R.drawable.wallpaper11_skull
    };
    /**
     * Background choices for the other mode, laid out the same way: index 0 is the picker tile and
     * indices 1 to 5 are saved as they are.
     */
    public static final int[] Image_BG = new int[]{R.drawable.bt_pic_skull, R.drawable.a1_skull, R.drawable.a2_skull,
            R.drawable.a3_skull, R.drawable.a4_skull, R.drawable.a5_skull};

    /**
     * Feeds the adapter. It is rebuilt from one array in onCreate in the same order, so adapter
     * positions and array indices stay equal.
     */
    private List<Integer> arrImage = new ArrayList<>();

    /**
     * True when the pending pick is a wallpaper. It must be set before Crop.pickImage, because
     * both later results read it to choose the cache file and the preference keys.
     */
    private boolean checkImageBgrWall = false;

    private boolean isWallpaper = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_skull);

        // A missing extra defaults to false, which shows the background set.
        isWallpaper = getIntent().getBooleanExtra("KEy_image", false);
        sharedPreferences = getSharedPreferences("NAME_SHARED", MODE_PRIVATE);
        // One editor is kept for the activity and reused by every save; commit writes
        // synchronously.
        editor = sharedPreferences.edit();
        findViewById();

        if (isWallpaper) {
            arrImage = new ArrayList<>();
            for (int i = 0; i < Image_Lock_BG.length; i++) {
                arrImage.add(Image_Lock_BG[i]);
            }
        } else {
            arrImage = new ArrayList<>();
            for (int i = 0; i < Image_BG.length; i++) {
                arrImage.add(Image_BG[i]);
            }
        }


        ImageAdapterSkull adapter = new ImageAdapterSkull(this, R.layout.item_image_skull, arrImage);

        gv_image.setAdapter(adapter);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                * Imagebackground: key image background lock
                * image_wallpaper: key image wallpaper
                * */
                if (isWallpaper) {
                    // A finished crop stores 0, marking that a cropped custom image is used instead
                    // of a drawable; the crop result is saved under "image_wallpaper_store".
                    if (position == 0) {
                        checkImageBgrWall = true;
                        Crop.pickImage(ImageActivitySkull.this);
                    } else {
                        Intent intent = new Intent(ImageActivitySkull.this, MainActivitySkull.class);
                        startActivity(intent);

                        // The saved value is the drawable resource id itself, not the position.
                        editor.putInt("image_wallpaper", Image_Lock_BG[position]);
                        editor.commit();
                        overridePendingTransition(R.anim.anim_left_to_center_skull, R.anim.anim_center_to_right_skull);
                        Toast.makeText(ImageActivitySkull.this, "Select Image Success", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else if (position == 0) {
                    checkImageBgrWall = false;
                    Crop.pickImage(ImageActivitySkull.this);
                } else {

                    editor.putInt("Imagebackground", Image_BG[position]);
                    editor.commit();
                    Toast.makeText(ImageActivitySkull.this, "Select Image Success", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(ImageActivitySkull.this, MainActivitySkull.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_left_to_center_skull, R.anim.anim_center_to_right_skull);
                    finish();
                }
            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled or failed pick is ignored and the grid stays open.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // Wallpaper and background crops keep their own cache files; a new pick of the same
            // kind overwrites the last one.
            beginCrop(result.getData(), checkImageBgrWall ? "wallpaper" : "background");
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Every crop result, whatever its code, goes to handleCrop, which sorts success, error
            // and cancel.
            handleCrop(resultCode, result);
        }

    }

    /**
     * begin Crop()
     *
     * @param source File is image will crop
     * @param name   String use for name file save image cropped in Cache
     */
    private void beginCrop(Uri source, String name) {
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), name));
        // asSquare fixes a 1:1 crop; start launches the crop screen, whose result comes back with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * @param resultCode get Resuft Code  return on StartActivityForResult to Crop image
     * @param result     get Result intent to Crop image
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {

            // Keys follow checkImageBgrWall: wallpaper crops write "image_wallpaper_store" and
            // "image_wallpaper", and background crops write "image_store" and "Imagebackground".
            editor.putString(checkImageBgrWall ? "image_wallpaper_store" : "image_store", Crop.getOutput(result).toString());
            editor.putInt(checkImageBgrWall ? "image_wallpaper" : "Imagebackground", 0);
            Log.e("uri", Crop.getOutput(result).toString());
            editor.commit();
            Toast.makeText(this, "Select Image Success", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivitySkull.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_left_to_center_skull, R.anim.anim_center_to_right_skull);
            finish();

        } else if (resultCode == Crop.RESULT_ERROR) {

            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after setContentView. The back label is the only view given this activity's click
     * listener.
     */
    private void findViewById() {
        tv_back = findViewById(R.id.tv_back);
        gv_image = findViewById(R.id.gv_image);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Because only tv_back is wired to this listener, every click here leaves the grid without
        // saving anything.
        Intent intent = new Intent(this, MainActivitySkull.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_left_to_center_skull, R.anim.anim_center_to_right_skull);
        finish();
    }
}
