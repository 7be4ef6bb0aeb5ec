/*
 * Launches MainActivity, waits until its log-in choices are visible, and checks that both choice
 * buttons show. It then draws the whole window into a bitmap and writes it as a PNG under target,
 * with native graphics so the drawing holds real pixels.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start, as the README's start command runs it: MainActivity's first screen, kept as target/start-screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void firstScreenOffersTheLogInChoices() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        // The choices appear only after the screen's own start-up work, so the test polls for the
        // container rather than checking right after launch.
        waitFor("the log-in choices", () -> activity.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button3).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; if that size were zero,
        // Bitmap.createBitmap would throw instead of producing an image.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails when its directory is missing, and mkdirs just returns false if
        // the directory already exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
