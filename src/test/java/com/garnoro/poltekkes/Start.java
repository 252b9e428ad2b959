/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric. It
 * then walks the view tree, printing each shown text and its hint. Finally it draws the window
 * into a bitmap of its own size and saves it as a PNG.
 */
package com.garnoro.poltekkes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn -q test -Dtest=Start): with the stand-in server up, opens the activity that the manifest
 * names as the launcher, prints what it shows and saves a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends WithServer {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible, so the view tree is laid
        // out before it is read or drawn.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("Showing " + cls.getSimpleName() + " (API at " + server.url() + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the laid-out decor view. createBitmap rejects a width or height of
        // zero.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // isShown is false if the view or any ancestor is hidden, so texts on hidden views are not
        // printed.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // The hint, when set, follows in brackets: an empty field with hint "Username" prints
            // two spaces and " [Username]".
            System.out.println("  " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            // Only views that are not TextViews are searched for children, and the walk goes depth
            // first in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
