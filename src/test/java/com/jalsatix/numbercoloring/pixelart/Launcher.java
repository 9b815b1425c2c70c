package com.jalsatix.numbercoloring.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part for MainActivity under Robolectric, with the stand-in server,
 * and saves what its window shows as target/main-screen.png. Run by the README's start command,
 * not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * This is a test only so that Robolectric provides the Android runtime, and it asserts
     * nothing. NATIVE graphics mode makes draw produce real pixels.
     */
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start();
        // Until the puzzles and the promo are in and no page is loading any more.
        Host.until(() -> !PixelArtConfig.pictures.isEmpty() && RemoteConfigLoader.mainImage != null
                && !Host.syncing(activity));
        // The result of until is not checked, so after 20 s whatever is on screen is saved. Idling
        // first runs the work still posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // The quality of 100 is ignored for PNG. FileOutputStream throws if target/ does not
            // exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png: " + PixelArtConfig.pictures.size() + " puzzles");
    }
}
