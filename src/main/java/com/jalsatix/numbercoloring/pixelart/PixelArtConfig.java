/*
 * Holds static state shared by the views: loaded icon bitmaps, layout sizes, the picture lists,
 * the picture being colored, and the selected color and number, plus a color distance helper. The
 * fields are plain public statics with no synchronization, read and written directly by the views.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class PixelArtConfig {


    public static String storeUrl = null;
    public static String packageName = null;

    public static Bitmap backgroundBitmap, markerBitmapA, markerBitmapB, newBadge;
    public static Bitmap hintBitmap, helpBitmap, backIcon, doneIcon;
    public static Bitmap buttonIconLeft, buttonIconMiddle, buttonIconRight;


    public static int buttonsY;
    public static int buttonSize;
    public static int buttonsStartX;
    public static int buttonSpacing;
    public static int iconPadding;
    public static int badgeWidth;
    public static int badgeHeight;
    public static int bottomBarHeight;
    public static int unusedIntR = 350;
    public static int smallIconSize;
    public static int tileSize;
    public static int exitDialogSize, rateWidth, rateHeight;
    public static int thumbnailSize;
        public static int gridSpacing;
    public static int spareValue;
    public static int spareCount;
    public static int spareSize;
    public static int sparePosition;

    public static int screenWidth;

        public static int screenHeight;

        public static DisplayMetrics displayMetrics;
    public static ArrayList<PixelArt> pictures = new ArrayList<>();
    public static ArrayList<PixelArt> completedPictures = new ArrayList<>();

    /**
     * The picture that ControlBarView and PixelArtView draw and that paintCell updates; these
     * views read it without null checks.
     */
    public static PixelArt currentPicture;
    public static int selectedColor, selectedNumber;

        public static int hintMargin;

        public static int hintSize;

        public static float gridPixelWidth;

        public static float canvasHeight;

        public static float gridOffset;

    /**
     * Alpha given to fills whose selected color does not match the cell's color, so wrong fills
     * show semi-transparent; 100 is 0x64.
     */
    public static int alphaLevel = 100;

    public static int minPlayCount = 3;

    public static int bannerHeight;

    public static double scaleFactor;

    public static int gridOffsetY;

    /**
     * Weighted RGB distance that scales the red and blue terms by the mean red value. The mean
     * uses integer division first, so black against white gives r = 127 and a result near 764.8.
     */
    public static double colorDistance(int color1, int color2) {
        final double r = (Color.red(color1) + Color.red(color2)) / 2;
        final double dr = Color.red(color1) - Color.red(color2);
        final double dg = Color.green(color1) - Color.green(color2);
        final double db = Color.blue(color1) - Color.blue(color2);
        return Math.sqrt((2 + r / 256) * dr * dr + 4 * dg * dg + (2 + (255 - r) / 256) * db * db);
    }
}
