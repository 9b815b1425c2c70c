/*
 * Drives the activity's saved-picture screen (mode 4) under Robolectric with native graphics, so
 * bitmaps are really encoded and decoded. savedScreen opens puzzle 3 and taps the top-right icon
 * of drawingView to reach that screen, and tapButton hits a button by slot in the row drawn on
 * savedView. The tests check the way back to the puzzle (mode 3), the share intent and the PNG it
 * points to, and saving a JPEG to the media store behind the storage permission.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedScreenTest {
    /**
     * Every test here starts from this state: mode 4, with savedView already laid out, since its
     * width is what the share test compares against.
     */
    static MainActivity savedScreen() throws Exception {
        MainActivity activity = Host.openPuzzle(3);
        // The x is the centre of an icon hintSize wide whose right edge sits hintMargin in from
        // the screen's right; with int division, a width of 1080, a margin of 20 and a size of 60
        // give 1080 - 20 - 30 = 1030.
        int x = PixelArtConfig.screenWidth - PixelArtConfig.hintMargin - PixelArtConfig.hintSize / 2;
        Host.tap(activity.drawingView, x, PixelArtConfig.hintMargin / 2 + PixelArtConfig.hintSize / 2);
        assertEquals(4, activity.mode);
        // Waiting until savedView has a width makes sure it has been measured before any tap or
        // bitmap size check.
        assertTrue(Host.until(() -> activity.savedView.getWidth() > 0));
        return activity;
    }

    static void tapButton(MainActivity activity, int slot) {
        // Buttons sit in one row, each buttonSize wide with buttonSpacing between them, and the
        // tap lands on a slot's centre, so slot 2 is at buttonsStartX + 2 × (buttonSize +
        // buttonSpacing) + buttonSize / 2.
        float x = PixelArtConfig.buttonsStartX + slot * (PixelArtConfig.buttonSize + PixelArtConfig.buttonSpacing)
                + PixelArtConfig.buttonSize / 2f;
        Host.tap(activity.savedView, x, PixelArtConfig.buttonsY + PixelArtConfig.buttonSize / 2f);
    }

    @Test
    public void theDoneIconGoesThroughTheAdToTheSavedScreenAndBack() throws Exception {
        MainActivity activity = savedScreen();
        // A tap one pixel past hintMargin on each axis, just inside the top-left corner, is
        // expected to leave the saved screen for the puzzle's mode 3.
        Host.tap(activity.savedView, PixelArtConfig.hintMargin + 1, PixelArtConfig.hintMargin + 1);
        assertEquals(3, activity.mode);
    }

    @Test
    public void shareSendsAContentUriThatOpensToThePng() throws Exception {
        MainActivity activity = savedScreen();
        // Slot 0 is the share button, and the activity is expected to start a chooser that wraps
        // the send intent rather than the send intent itself.
        tapButton(activity, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI goes through the file provider's cache root, so the PNG must have been
        // written to images/image.png under the cache folder.
        assertEquals("content://com.jalsatix.numbercoloring.pixelart.fileprovider/cache/images/image.png", uri.toString());
        assertEquals("image/png", send.getType());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap png = BitmapFactory.decodeStream(in);
            // Reading the file back through the content resolver shows the provider serves it, and
            // the matching widths show the picture is rendered at savedView's own width.
            assertEquals(activity.savedView.getWidth(), png.getWidth());
        }
    }

    @Test
    public void saveWritesAJpegOnceThePermissionIsGranted() throws Exception {
        MainActivity activity = savedScreen();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The stream is registered at row 1 of the external images table, the URI the first insert
        // is expected to get back, so the activity's write lands in jpeg.
        Uri target = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(activity.getContentResolver()).registerOutputStream(target, jpeg);

        tapButton(activity, 2);
        // Without the permission the tap must write nothing and must ask for
        // WRITE_EXTERNAL_STORAGE alone.
        assertEquals(0, jpeg.size());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow and then calling onRequestPermissionsResult with request code 1
        // plays the user's answer, and the save is expected to happen in this callback rather than
        // on the earlier tap.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("image/jpeg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        byte[] bytes = jpeg.toByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bytes written really are a JPEG and
        // not just labelled as one.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        assertEquals(activity.getString(R.string.successful), Host.toastText());
        // The saved picture stays, though this store makes it no thumbnail.
        assertTrue(shadowOf(activity.getContentResolver()).getDeleteStatements().isEmpty());

        // With no storage mounted, nothing is saved and the toast says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The permission is already granted here, so the problem toast can come only from the
        // unmounted storage state.
        tapButton(activity, 2);
        assertEquals(activity.getString(R.string.problem), Host.toastText());
    }
}
