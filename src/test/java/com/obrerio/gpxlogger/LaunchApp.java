/*
 * Resolves the launcher intent from the package manager and builds the activity class it names
 * through reflection. It then lets the service receive its starts and the permission answers,
 * idles the main looper for three seconds and supplies one fix at a set coordinate. Last, it walks
 * the decor view depth first to print the visible text and renders the whole window into a PNG
 * bitmap.
 */
package com.obrerio.gpxlogger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as Android does, from the manifest's launcher intent, with
 * Robolectric as the host. The host creates ServiceGps for startService and bindService, the user
 * grants the permissions asked for, and the GPS gives one fix. It prints what the main screen
 * shows and writes its picture to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Intent launcher = AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName());
        ServiceGps service = AppHost.createService();
        // Class.forName with asSubclass fails at once if the launcher component is not an
        // Activity; passing the intent makes getIntent return the launcher intent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup();
        Activity activity = controller.get();
        AppHost.deliverStarts(service);
        AppHost.answerPermissions(controller, service);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AppHost.fix(52.5163, 13.3777, 4);

        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The decor view takes its size from setup and the w360dp-h640dp qualifiers, so the bitmap
        // matches the screen; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + picture.getAbsolutePath());
    }

    private static void print(View view) {
        // Buttons are TextViews too, so they print; only the start button is skipped. An empty
        // text prints its hint in parentheses, so an unfilled field with hint Lat prints (Lat). A
        // hidden group is still walked, but isShown keeps its children from printing.
        if (view instanceof TextView && view.isShown() && (view.getId() != R.id.start)) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
