package com.lordabex.horror.skullpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start in its host: the launcher's intent, the overlay permission granted as a user
 * would, the service the activity asks for, and a picture of the settings screen in
 * target/settings-screen.png. Run by name: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the launcher activity the way the home screen does, and waits for its background. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the launcher intent, so this follows whichever activity the
        // manifest marks as the launcher.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        ImageView background = started.findViewById(R.id.imgBackground);
        await(() -> background.getDrawable() != null);
        return started;
    }

    /** Runs the next service start that the app asked for, as the system would. */
    static Service runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Only create runs through the controller. onStartCommand is called by hand as a first
        // start, with flags 0 and start id 1.
        Service started = Robolectric.buildService(service, intent).create().get();
        started.onStartCommand(intent, 0, 1);
        return started;
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // This gives up after 200 rounds of 25 ms, about 5 seconds, without failing. The caller's
        // next assertion then fails instead.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Idling runs work posted back to the main thread, and the sleep gives background
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void start() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = launch();
        runStartedService();

        View screen = activity.getWindow().getDecorView();
        // Drawing the decor view into a real bitmap needs the native graphics mode set on this
        // class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the project root under mvn.
        try (FileOutputStream out = new FileOutputStream("target/settings-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
