/*
 * Runs a number-coloring pixel-art game from a single Activity that builds every view in code and
 * swaps screens by toggling visibility. The int field mode records which screen is up (1 picture
 * grid, 2 completed gallery, 3 painting, 4 control view), so onBackPressed can route back.
 * onCreate fixes the call order: initScreenMetrics writes the screen-derived sizes into
 * PixelArtConfig that every layout builder reads, and showMainMode may only run once all views and
 * the rate dialog exist. Finished paintings are recorded as a colon-joined id string held by
 * PixelSyncManager, which loadSavedPaintings and showCompletedMode parse back into
 * PixelArtConfig.completedPictures. Counters and flags in the "GAME" and "APP" preference files
 * decide when the exit and rate dialogs are offered, while banner, interstitial and rewarded ads
 * and Firebase Analytics events hang off these screens.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Receives the rewarded-video callbacks itself, so every listener method must be declared here
 * even when empty; only onRewarded and onRewardedVideoAdClosed act, one opening the current
 * picture and the other preloading the next video.
 */
public class MainActivity extends Activity implements RewardedVideoAdListener{
    RelativeLayout rootLayout, bottomBar, topBar;
    GridView puzzleGrid, imageGrid;
    ImageView musicButton, galleryButton, backButton;
    PuzzleAdapter puzzleAdapter;
    GridAdapter imageAdapter;
    RecyclerView paletteList;
    ColorAdapter colorAdapter;
    /**
     * Shown alone in mode 4; its renderBitmap output is what saveDrawing and saveImageToCache
     * write, not the drawing view.
     */
    ControlBarView savedView;
    /**
     * Painting surface for mode 3; its painted flag is cleared by showPaintingMode and checked by
     * finishLevel and showSavedMode to decide whether the current picture is recorded as
     * completed.
     */
    PixelArtView drawingView;
    AdView topBanner, bottomBanner;
    /**
     * Created and first loaded in initAds; showExitAd shows it only when loaded and otherwise
     * requests a new load.
     */
    private InterstitialAd exitAd;
    /**
     * Obtained from MobileAds in onCreate, paused, resumed and destroyed with the Activity
     * lifecycle, and reloaded after each close.
     */
    RewardedVideoAd rewardAd;
    /**
     * Created by buildRateDialog; updateStars swaps their images to show the current rating.
     */
    ImageView star1, star2, star3, star4, star5;
    /**
     * rateDialog is built in onCreate; exitDialog stays null until buildExitDialog runs, which is
     * why onBackPressed and showMainMode test it for null before offering it.
     */
    Dialog rateDialog, exitDialog;
    /**
     * Rating last passed to updateStars; stays 0 until then.
     */
    int stars = 0;
    /**
     * Posted on handler: enableInputRunnable by finishLevel after enableInputDelay,
     * noInternetRunnable by onCreate after noInternetDelay when no network is found.
     */
    Runnable enableInputRunnable, noInternetRunnable;
    /**
     * Final, so it is assigned once in the instance initializer block further down, together with
     * the other two runnables.
     */
    final Runnable delayedHintRunnable;
    /**
     * This class only sets these to true, in showExitDialog and showRateDialog; while true,
     * onBackPressed and showMainMode skip offering that dialog again.
     */
    boolean rateDialogShowing = false, exitDialogShowing = false;
    FirebaseAnalytics analytics;

    /**
     * Current screen: 1 picture grid (showMainMode), 2 completed gallery (showCompletedMode), 3
     * painting (showPaintingMode), 4 control view (showSavedMode). Starts at 1 to match the screen
     * onCreate opens.
     */
    int mode = 1;
    boolean inputEnabled = true;
    int nextScreen;
    /**
     * Created in onCreate after the layouts and before loadSavedPaintings, which reads the id
     * string and saved files through it.
     */
    PixelSyncManager saveManager;

    SharedPreferences prefs;
    boolean musicOn;
    MediaPlayer musicPlayer;
    /**
     * True while the gallery is the last list screen, so finishLevel returns there instead of the
     * main grid; showMainMode clears it.
     */
    boolean inCompletedMode = false;
    int index = 0;
    int limit = 100;

    /**
     * Sets PixelArtConfig.storeUrl to a prefix ending in "id=": the market scheme when the Play
     * Store package is installed, else the web page. getPackageInfo throws when the package is
     * absent, and the catch turns that into false.
     */
    private void chooseStoreUrl() {
        boolean hasPlayStore = true;
        try {
            getPackageManager().getPackageInfo("com.android.vending",0);
        } catch(Exception err) {
            hasPlayStore = false;
        }
        if(hasPlayStore) PixelArtConfig.storeUrl = "market://details?id=";
        else PixelArtConfig.storeUrl = "http://play.google.com/store/apps/details?id=";
    }

    /**
     * If permission is already held, requestStoragePermission sets storageGranted synchronously
     * and the save runs now. Otherwise the system dialog opens asynchronously, and on a grant
     * onRequestPermissionsResult calls this method again, which then passes the check and saves.
     */
    public void saveDrawing(){
        requestStoragePermission();
        if (storageGranted){
            try {
                // Saves what the control view shows; a null return from MediaStoreSaver.saveBitmap
                // and any exception both end in the problem toast.
                Bitmap image = savedView.renderBitmap();
                if (MediaStoreSaver.saveBitmap(getContentResolver(), image,
                        "drawing", "storage") != null) showSuccessToast();
                else showProblemToast();
            } catch (Exception e) {
                showProblemToast();
            }
            drawingView.destroyDrawingCache();
        }
    }

    /**
     * Writes the control view as a PNG to cacheDir/images/image.png, replacing the previous file;
     * shareImage reads that same path. PNG is lossless, so the quality argument has no effect.
     * mkdirs returns false when the folder already exists, which is not treated as an error here.
     */
    public void saveImageToCache(){
        Bitmap image = savedView.renderBitmap();
        try {
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            showProblemToast();
        }
    }

    /**
     * Read-modify-write of NO_COUNT in the "GAME" file; commit writes synchronously, so getNoCount
     * sees the new value at once. Once NO_COUNT is 1 or more, onBackPressed and showMainMode stop
     * offering the exit dialog.
     */
    public void incrementNoCount(){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int noCount = getNoCount() + 1;
        editor.putInt("NO_COUNT", noCount);
        editor.commit();
    }

    /**
     * Adds one to PLAY_COUNT in the "APP" file. showPaintingMode calls this on each opening, and
     * both dialog gates compare the count against PixelArtConfig.minPlayCount.
     */
    public void incrementPlayCount(){
        prefs = getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int playCount = getPlayCount();
        playCount++;
        editor.putInt("PLAY_COUNT", playCount);
        editor.commit();
    }

    /**
     * Rebuilds PixelArtConfig.completedPictures from the id string, which looks like ":3:8": split
     * gives ["", "3", "8"], so the loop starts at 1 to skip the empty lead and yields ids 3 and 8.
     * An empty string splits to one element and loads nothing; a non-numeric part makes
     * Integer.valueOf throw.
     */
    public void loadSavedPaintings(){
        String user = saveManager.getUser();
        String[] names = user.split(":");
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for(int i=1; i<names.length; i++){
            ids.add(Integer.valueOf(names[i]));
        }
        for(int i=0; i<ids.size(); i++){
            // Each id has a picture file named <id>.txt and an item state from readItemFile; the
            // state is set on the PixelArt before loadPuzzle, restoreProgress and renderPicture
            // run in that order.
            String picture = saveManager.readLocalFile(String.valueOf(ids.get(i)) + ".txt");
            String state = saveManager.readItemFile(ids.get(i));
            PixelArt art = new PixelArt(this, ids.get(i), picture);
            art.savedState = state;
            art.loadPuzzle();
            art.restoreProgress();
            art.renderPicture();
            // Adds without checking for repeats; the id string can hold an id more than once
            // because finishLevel appends without checking, and showCompletedMode later removes
            // the repeats.
            PixelArtConfig.completedPictures.add(art);
        }
    }

    /**
     * Regenerates the cached PNG, then hands it to other apps through a content URI rather than a
     * file path. The authority packageName + ".fileprovider" must match the FileProvider declared
     * for the app, and getUriForFile throws if the cache images folder is not among its configured
     * paths.
     */
    public void shareImage(){
        saveImageToCache();
        File imagePath = new File(getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        Uri contentUri = FileProvider.getUriForFile(this,
                PixelArtConfig.packageName + ".fileprovider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the URI without holding storage permission itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider reports the MIME type from the file extension, here image/png.
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }

    /**
     * Returns true when the video was shown, the reward then arriving in onRewarded. When none is
     * loaded it starts a load and returns false, leaving the caller to react.
     */
    public boolean showRewardAd(){
        if(rewardAd.isLoaded()){
            rewardAd.show();
            return true;
        } else {
            loadRewardAd();
            return false;
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    /**
     * Acts as a toggle: a call while the dialog is up dismisses it. The window size is applied
     * after show because the dialog window is sized on showing; exitDialogSize comes from
     * buildExitDialog, which must have run first or exitDialog is null.
     */
    public void showExitDialog(){
        if(exitDialog.isShowing()) exitDialog.dismiss();
        else{
            exitDialogShowing = true;
            exitDialog.show();
            exitDialog.getWindow().setLayout(PixelArtConfig.exitDialogSize, PixelArtConfig.exitDialogSize);
        }
    }

    /**
     * Returns without a toast on API level 25 only. The custom_toast layout is shown near the
     * bottom, lifted by a third of the screen height, e.g. 640 px on a 1920 px screen.
     * showSuccessToast and showProblemToast follow the same steps with other strings.
     */
    public void showNoInternetToast(){
        if (Build.VERSION.SDK_INT == 25) return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(getResources().getText(R.string.no_internet));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, PixelArtConfig.screenHeight / 3);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Unlike showExitDialog this has no toggle; the window takes rateWidth by rateHeight, which
     * buildRateDialog computes, so that must run first.
     */
    public void showRateDialog(){
        rateDialogShowing = true;
        rateDialog.show();
        rateDialog.getWindow().setLayout(PixelArtConfig.rateWidth, PixelArtConfig.rateHeight);
    }

    public void showSuccessToast(){
        if (Build.VERSION.SDK_INT == 25) return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(getResources().getText(R.string.successful));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, PixelArtConfig.screenHeight / 3);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Preloads the next video so a later showRewardAd can show at once; loadRewardAd skips the
        // request if one is already loaded.
        loadRewardAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    public void showProblemToast(){
        if (Build.VERSION.SDK_INT == 25) return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(getResources().getText(R.string.problem));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, PixelArtConfig.screenHeight / 3);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Does nothing when MediaPlayer.create failed in onCreate and left musicPlayer null, or when
     * playback is already running, so repeated calls do not restart the track.
     */
    public void playMusic(){
        if(musicPlayer!=null && !musicPlayer.isPlaying()) musicPlayer.start();
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Redraws the current picture's progress, then notifies the puzzle grid so its items are
     * rebound with the new state.
     */
    public void updateAfterPaint(){
        PixelArtConfig.currentPicture.drawProgress();
        refreshGrids();
    }

    /**
     * Notifies only the puzzle grid's adapter; the gallery adapter is instead replaced wholesale
     * in showCompletedMode.
     */
    public void refreshGrids(){
        puzzleAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the painting screen: a banner strip at the top, the drawing view below it and the
     * palette bar below that, together filling the screen height. On 1080×1920 at density 3,
     * bannerHeight is 150 and bottomBarHeight 192, so drawingHeight = 1920 − (192 + 150) = 1578.
     * The width and drawing height are also stored in PixelArtConfig for other classes to read.
     */
    public void setupPaintingLayout(){
        int pixelWidth = PixelArtConfig.screenWidth;
        int pixelHeight = PixelArtConfig.screenHeight;
        int drawingHeight = pixelHeight - (PixelArtConfig.bottomBarHeight + PixelArtConfig.bannerHeight);
        PixelArtConfig.gridPixelWidth = PixelArtConfig.screenWidth;
        PixelArtConfig.canvasHeight = drawingHeight;

        drawingView = new PixelArtView(this);
        // Ids are set by hand because the RelativeLayout rules below refer to them; barParams
        // places the bar BELOW id 101.
        drawingView.setId(Integer.valueOf(101));
        drawingView.setBackgroundColor(Color.WHITE);

        bottomBar = new RelativeLayout(this);
        bottomBar.setId(Integer.valueOf(102));
        bottomBar.setBackgroundColor(getResources().getColor(R.color.light_gray));

        paletteList = new RecyclerView(this);
        paletteList.setId(Integer.valueOf(103));
        // The palette bar's size does not depend on its items, so RecyclerView can skip relayout
        // when the adapter changes.
        paletteList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        paletteList.setLayoutManager(layoutManager);

        topBanner = new AdView(this);
        topBanner.setAdUnitId("YOUR_TOP_BANNER_AD_UNIT_ID");
        topBanner.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topBanner.setLayoutParams(bannerParams);

        AdRequest adRequest = new AdRequest.Builder().build();
        topBanner.loadAd(adRequest);

        RelativeLayout.LayoutParams drawingParams = new RelativeLayout.LayoutParams(
                pixelWidth, drawingHeight);
        // The top margin equals bannerHeight, so the drawing view starts just below the reserved
        // strip.
        drawingParams.setMargins(0, PixelArtConfig.bannerHeight, 0, 0);
        drawingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, PixelArtConfig.bottomBarHeight);
        // Stacks the bar directly under the drawing view: 150 + 1578 + 192 = 1920, so on the
        // example screen the bar ends exactly at the bottom.
        barParams.addRule(RelativeLayout.BELOW, drawingView.getId());
        RelativeLayout.LayoutParams paletteParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paletteParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        drawingView.setLayoutParams(drawingParams);
        bottomBar.setLayoutParams(barParams);
        paletteList.setLayoutParams(paletteParams);

        // All three views join rootLayout here; setupMainLayout and setupSavedView add theirs to
        // the same parent, and the show*Mode methods choose which are visible.
        bottomBar.addView(paletteList);
        rootLayout.addView(bottomBar);
        rootLayout.addView(drawingView);
        rootLayout.addView(topBanner);
    }

    /**
     * Selects cells by number, not by color: every cell whose number equals
     * PixelArtConfig.selectedNumber is marked selected and all others cleared, so callers set
     * selectedNumber first, as startLevel does with 0. The scan touches gridSize × gridSize cells,
     * e.g. 1,024 for a 32-cell grid.
     */
    public void setColor(int newColor){
        PixelArtConfig.selectedColor = newColor;
        drawingView.fillPaint.setColor(newColor);
        for(int y=0; y<PixelArtConfig.currentPicture.gridSize; y++){
            for(int x=0; x<PixelArtConfig.currentPicture.gridSize; x++){
                PixelArtConfig.currentPicture.cells[y][x].selected = false;
                if(PixelArtConfig.currentPicture.cells[y][x].number == PixelArtConfig.selectedNumber){
                    PixelArtConfig.currentPicture.cells[y][x].selected = true;
                }
            }
        }
        // Redraws so the new highlight and paint color show.
        drawingView.invalidate();
    }

    /**
     * On a granted reward the current picture is opened, then its kind is set to 0 and passed to
     * saveBoardState.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        startLevel();
        showPaintingMode();
        PixelArtConfig.currentPicture.kind = 0;
        saveManager.saveBoardState(PixelArtConfig.currentPicture.kind);
    }

    /**
     * Sizes everything from one unit of screenWidth × 5 / 36. At 1080 px the unit is 150, the
     * promo image 900 × 750 and each button 450 × 150; the image height plus one button row, 750 +
     * 150, equals the 900 px square stored in exitDialogSize for showExitDialog.
     */
    public void buildExitDialog(){
        int width = (PixelArtConfig.screenWidth * 5)/36;
        int height = 5*width;
        int buttonWidth = 3*width;
        int buttonHeight = width;
        PixelArtConfig.exitDialogSize = 6 * width;
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        // The rules set below take effect only if the inflated root is a RelativeLayout; ids 100
        // to 102 are what those rules point at.
        ViewGroup exitLayout = (ViewGroup) inflater.inflate(R.layout.endpromo_dialog, null);
        ImageView cancelButton = new ImageView(this);
        cancelButton.setId(Integer.valueOf(100));
        cancelButton.setPadding(0, 0, 0, 0);
        // Images come from RemoteConfigLoader's static bitmaps; a null bitmap just leaves the
        // button empty.
        cancelButton.setImageBitmap(RemoteConfigLoader.noImage);
        cancelButton.setOnClickListener(new ConfirmClickListener(this));
        ImageView shareButton = new ImageView(this);
        shareButton.setId(Integer.valueOf(101));
        shareButton.setPadding(0, 0, 0, 0);
        shareButton.setImageBitmap(RemoteConfigLoader.yesImage);
        shareButton.setOnClickListener(new OpenLinkClickListener(this));
        ImageView layoutButton = new ImageView(this);
        layoutButton.setId(Integer.valueOf(102));
        layoutButton.setImageBitmap(RemoteConfigLoader.mainImage);
        layoutButton.setOnClickListener(new ExitPromoClickListener(this));
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                width * 6, height);
        centerParams.setMargins(0, 0, 0, 0);
        centerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);
        leftParams.setMargins(0, 0, 0, 0);
        // Both buttons sit below the promo image, the second to the right of the first; at 450 px
        // each they span the full 900 px width.
        leftParams.addRule(RelativeLayout.BELOW, layoutButton.getId());
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);
        rightParams.setMargins(0, 0, 0, 0);
        rightParams.addRule(RelativeLayout.BELOW, layoutButton.getId());
        rightParams.addRule(RelativeLayout.RIGHT_OF, cancelButton.getId());
        layoutButton.setLayoutParams(centerParams);
        cancelButton.setLayoutParams(leftParams);
        shareButton.setLayoutParams(rightParams);
        exitLayout.addView(layoutButton);
        exitLayout.addView(cancelButton);
        exitLayout.addView(shareButton);
        exitDialog.setContentView(exitLayout);
        // Transparent window background so only the images show, with no dialog frame around them.
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) { }

    /**
     * Creates the mode 4 control view over the painting screen's area below the banner: height
     * screenHeight − bannerHeight, e.g. 1920 − 150 = 1770, which equals drawingHeight 1578 plus
     * the 192 px bottom bar.
     */
    public void setupSavedView(){
        int width = PixelArtConfig.screenWidth;
        int height = PixelArtConfig.screenHeight;
        savedView = new ControlBarView(this);
        savedView.setId(Integer.valueOf(201));
        savedView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
                width, height - PixelArtConfig.bannerHeight);
        controlParams.setMargins(0, PixelArtConfig.bannerHeight, 0, 0);
        controlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        savedView.setLayoutParams(controlParams);
        rootLayout.addView(savedView);
    }

    /**
     * True when the painted cells for color index index match the expected ones exactly. Example:
     * expected {4, 5, 9} with painted {4, 5} fails on size; with painted {4, 5, 8} the sizes match
     * but equals fails.
     */
    public boolean isSolved(int index){
        Set<Integer> expectedSet = PixelArtConfig.currentPicture.expectedCells.get(index);
        Set<Integer> paintedSet = PixelArtConfig.currentPicture.paintedCells.get(index);
        if(expectedSet.size() != paintedSet.size()) return false;
        return expectedSet.equals(paintedSet);
    }

    /**
     * Builds the main screen: a top bar with three icon buttons, two grids in the same position
     * (pictures and completed paintings) and a bottom banner; the mode methods make only one grid
     * visible. musicOn must be set before this runs because it picks the music icon.
     */
    public void setupMainLayout(){
        int width = PixelArtConfig.screenWidth;
        int height = PixelArtConfig.screenHeight;
        // Control Bar Params
        int top = height/14;
        // The top bar is a fourteenth of the screen height. At 1920 px: top 137, iconSize 82,
        // iconPadding 27; gridSpacing 16 gives halfMargin 8, and with bannerHeight 150 the grid
        // gets 1920 − (137 + 16 + 150) = 1617 px.
        int iconSize = 3 * top / 5;
        int iconPadding = top / 5;
        int buttonMargin = PixelArtConfig.gridSpacing;
        int halfMargin = buttonMargin / 2;
        int gridHeight = height - (top + buttonMargin + PixelArtConfig.bannerHeight);
        topBar = new RelativeLayout(this);
        topBar.setId(Integer.valueOf(1));
        topBar.setBackgroundColor(getResources().getColor(R.color.white));
        musicButton = new ImageView(this);
        musicButton.setId(Integer.valueOf(2));
        if(musicOn) musicButton.setImageResource(R.drawable.music_on);
        else musicButton.setImageResource(R.drawable.music_off);
        musicButton.setOnTouchListener(new UndoTouchListener(this));
        galleryButton = new ImageView(this);
        galleryButton.setId(Integer.valueOf(3));
        galleryButton.setImageResource(R.drawable.gallery);
        galleryButton.setOnTouchListener(new HintTouchListener(this));
        backButton = new ImageView(this);
        backButton.setId(Integer.valueOf(4));
        backButton.setImageResource(R.drawable.back);
        backButton.setOnTouchListener(new EraseTouchListener(this));
        // Setup Grid
        puzzleGrid = new GridView(this);
        // Puzzle grid for mode 1, fed by PuzzleAdapter; refreshGrids notifies this adapter.
        puzzleGrid.setId(Integer.valueOf(5));
        puzzleGrid.setBackgroundColor(getResources().getColor(R.color.lighter_gray));
        puzzleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        puzzleGrid.setNumColumns(GridView.AUTO_FIT);
        puzzleGrid.setGravity(Gravity.CENTER);
        puzzleGrid.setHorizontalSpacing(PixelArtConfig.gridSpacing);
        puzzleGrid.setVerticalSpacing(PixelArtConfig.gridSpacing);
        puzzleGrid.setOnItemClickListener(new PaletteClickListener(this));
        puzzleAdapter = new PuzzleAdapter(this);
        puzzleGrid.setAdapter(puzzleAdapter);
        puzzleGrid.setOnScrollListener(new PaletteScrollListener(this));
        // Gallery grid for mode 2; its adapter is replaced each time showCompletedMode runs.
        imageGrid = new GridView(this);
        imageGrid.setId(Integer.valueOf(6));
        imageGrid.setBackgroundColor(getResources().getColor(R.color.lighter_gray));
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageGrid.setNumColumns(GridView.AUTO_FIT);
        imageGrid.setGravity(Gravity.CENTER);
        imageGrid.setHorizontalSpacing(PixelArtConfig.gridSpacing);
        imageGrid.setVerticalSpacing(PixelArtConfig.gridSpacing);
        imageGrid.setOnItemClickListener(new ItemClickListener(this));
        imageAdapter = new GridAdapter(this);
        imageGrid.setAdapter(imageAdapter);
        bottomBanner = new AdView(this);
        bottomBanner.setAdUnitId("YOUR_BOTTOM_BANNER_AD_UNIT_ID");
        bottomBanner.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomBanner.setLayoutParams(bannerParams);

        AdRequest adRequest = new AdRequest.Builder().build();
        bottomBanner.loadAd(adRequest);
        // Set Control Bar Params
        RelativeLayout.LayoutParams bar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, top);
        bar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout.LayoutParams music = new RelativeLayout.LayoutParams(iconSize, iconSize);
        music.setMargins(0, iconPadding, iconPadding, 0);
        music.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        music.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams gallery = new RelativeLayout.LayoutParams(iconSize, iconSize);
        gallery.setMargins(iconPadding, iconPadding, 0, 0);
        gallery.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        gallery.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The back and gallery buttons get identical placement at the left; showMainMode and
        // showCompletedMode show only one of them at a time.
        RelativeLayout.LayoutParams back = new RelativeLayout.LayoutParams(iconSize, iconSize);
        back.setMargins(iconPadding, iconPadding, 0, 0);
        back.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Set Grid Params
        RelativeLayout.LayoutParams grid = new RelativeLayout.LayoutParams(
                width - 2 * halfMargin, gridHeight);
        // Width is the screen minus both half margins, e.g. 1080 − 16 = 1064, with a gridSpacing
        // gap below the top bar.
        grid.setMargins(halfMargin, buttonMargin, halfMargin, 0);
        grid.addRule(RelativeLayout.BELOW, topBar.getId());
        RelativeLayout.LayoutParams images = new RelativeLayout.LayoutParams(
                width - 2 * halfMargin, gridHeight);
        images.setMargins(halfMargin, buttonMargin, halfMargin, 0);
        images.addRule(RelativeLayout.BELOW, topBar.getId());
        // Add Layout Params
        topBar.setLayoutParams(bar);
        musicButton.setLayoutParams(music);
        galleryButton.setLayoutParams(gallery);
        backButton.setLayoutParams(back);
        puzzleGrid.setLayoutParams(grid);
        imageGrid.setLayoutParams(images);
        // Add Buttons To Control Bar
        topBar.addView(galleryButton);
        topBar.addView(musicButton);
        topBar.addView(backButton);
        // Add Layouts
        rootLayout.addView(topBar);
        // The grids are added after the top bar, whose id 1 their BELOW rules refer to.
        rootLayout.addView(puzzleGrid);
        rootLayout.addView(imageGrid);
        rootLayout.addView(bottomBanner);
    }

    /**
     * Maps 0, 1 and 2 to the main-image, yes and no click events; any other value logs nothing.
     */
    public void logExitDialogClick(int exit){
        Bundle params = new Bundle();
        if(exit == 0) analytics.logEvent("cross_dialog_click_main", params);
        else if(exit == 1) analytics.logEvent("cross_dialog_click_yes", params);
        else if(exit == 2) analytics.logEvent("cross_dialog_click_no", params);
    }

    /**
     * Creates the exit interstitial with adUnitId and its listener, then starts the first load so
     * showExitAd may find it ready.
     */
    public void initAds(){
        exitAd = new InterstitialAd(this);
        exitAd.setAdUnitId(adUnitId);
        exitAd.setAdListener(new ExitAdListener(this));
        loadExitAd();
    }

    /**
     * 0 means the dialog came from onBackPressed; any other value, 1 from showMainMode, logs it as
     * shown from the main screen.
     */
    public void logExitDialogShown(int exit){
        Bundle params = new Bundle();
        if(exit == 0) analytics.logEvent("cross_dialog_show_exit", params);
        else analytics.logEvent("cross_dialog_show_main", params);
    }

    /**
     * Sizes the rate dialog at 5/6 of the screen width by 2/5 of its height. At 1080×1920:
     * rateWidth 900, rateHeight 768, iconSize 192, marginY 38, marginX 45, message text 48 px,
     * starSize 109, starMargin 10, buttons 225 × 90 with buttonMargin 75 and text 45 px.
     * showRateDialog sizes the window to rateWidth × rateHeight.
     */
    public void buildRateDialog() {
        int width = PixelArtConfig.screenWidth;
        int height = PixelArtConfig.screenHeight;
        PixelArtConfig.rateWidth = 5 * width / 6;
        PixelArtConfig.rateHeight = 2 * height/5;
        // Compute Dimensions
        int iconSize = PixelArtConfig.rateHeight / 4;
        int marginY = iconSize/5;
        int marginX = width/24;
        int messageTextSize = iconSize/4;
        int starSize = (iconSize * 4)/7;
        int starMargin = starSize / 10;
        int buttonWidth = PixelArtConfig.rateWidth/4;
        int buttonHeight = (2 * buttonWidth)/5;
        int buttonMargin = buttonWidth/3;
        int textSize = buttonHeight/2;
        // Create Dialog View
        rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout rateLayout = new RelativeLayout(this);
        rateLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // Create Dialog Icon
        ImageView dialogIcon = new ImageView(this);
        dialogIcon.setId(Integer.valueOf(601));
        dialogIcon.setImageResource(R.drawable.rate_icon);
        // Create Message TextView
        TextView messageText = new TextView(this);
        messageText.setId(Integer.valueOf(602));
        messageText.setText(R.string.app_quit_title);
        // Text sizes are in raw pixels, so they follow the computed dialog size rather than the
        // user's font setting.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        messageText.setTextColor(getResources().getColor(R.color.dark_gray));
        messageText.setGravity(Gravity.CENTER);
        // Create Rating Stars
        star1 = new ImageView(this);
        // Ids 603 to 607 let the star layout rules chain the stars to one another.
        star1.setId(Integer.valueOf(603));
        star1.setImageResource(R.drawable.star_empty);
        star1.setOnTouchListener(new FirstToolTouchListener(this));
        star2 = new ImageView(this);
        star2.setId(Integer.valueOf(604));
        star2.setImageResource(R.drawable.star_empty);
        star2.setOnTouchListener(new SecondToolTouchListener(this));
        star3 = new ImageView(this);
        star3.setId(Integer.valueOf(605));
        star3.setImageResource(R.drawable.star_empty);
        star3.setOnTouchListener(new ThirdToolTouchListener(this));
        star4 = new ImageView(this);
        star4.setId(Integer.valueOf(606));
        star4.setImageResource(R.drawable.star_empty);
        star4.setOnTouchListener(new FourthToolTouchListener(this));
        star5 = new ImageView(this);
        star5.setId(Integer.valueOf(607));
        star5.setImageResource(R.drawable.star_empty);
        star5.setOnTouchListener(new FifthToolTouchListener(this));
        TextView yesButton = new TextView(this);
        yesButton.setId(Integer.valueOf(608));
        yesButton.setText(R.string.yes);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        yesButton.setTextColor(getResources().getColor(R.color.white));
        yesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rate_blue_button));
        yesButton.setGravity(Gravity.CENTER);
        yesButton.setOnTouchListener(new MenuTouchListener(this));
        TextView laterButton = new TextView(this);
        laterButton.setId(Integer.valueOf(609));
        laterButton.setText(R.string.later);
        laterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        laterButton.setTextColor(getResources().getColor(R.color.white));
        laterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rate_gray_button));
        laterButton.setGravity(Gravity.CENTER);
        laterButton.setOnTouchListener(new RateLaterTouchListener(this));
        TextView noButton = new TextView(this);
        noButton.setId(Integer.valueOf(610));
        noButton.setText(R.string.no);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        noButton.setTextColor(getResources().getColor(R.color.white));
        noButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rate_gray_button));
        noButton.setGravity(Gravity.CENTER);
        noButton.setOnTouchListener(new RateNoTouchListener(this));
        // Create Layout Params
        RelativeLayout.LayoutParams rateParams = new RelativeLayout.LayoutParams(
                PixelArtConfig.rateWidth, PixelArtConfig.rateHeight);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMargins(0, marginY, 0, 0);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(marginX, marginY, marginX, marginY);
        messageParams.addRule(RelativeLayout.BELOW, dialogIcon.getId());
        messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The star row is anchored on star3, centered below the message; star2 and star1 chain
        // leftward from it, star4 and star5 rightward.
        RelativeLayout.LayoutParams middleStarParams = new RelativeLayout.LayoutParams(starSize, starSize);
        middleStarParams.setMargins(starMargin, 0, starMargin, 0);
        middleStarParams.addRule(RelativeLayout.BELOW, messageText.getId());
        middleStarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams rightStarParams = new RelativeLayout.LayoutParams(starSize, starSize);
        rightStarParams.setMargins(0, 0, starMargin, 0);
        rightStarParams.addRule(RelativeLayout.BELOW, messageText.getId());
        rightStarParams.addRule(RelativeLayout.RIGHT_OF, star3.getId());
        RelativeLayout.LayoutParams longRightStarParams = new RelativeLayout.LayoutParams(starSize, starSize);
        longRightStarParams.setMargins(0, 0, 0, 0);
        longRightStarParams.addRule(RelativeLayout.BELOW, messageText.getId());
        longRightStarParams.addRule(RelativeLayout.RIGHT_OF, star4.getId());
        RelativeLayout.LayoutParams leftStarParams = new RelativeLayout.LayoutParams(starSize, starSize);
        leftStarParams.setMargins(starMargin, 0, 0, 0);
        leftStarParams.addRule(RelativeLayout.BELOW, messageText.getId());
        leftStarParams.addRule(RelativeLayout.LEFT_OF, star3.getId());
        RelativeLayout.LayoutParams longLeftStarParams = new RelativeLayout.LayoutParams(starSize, starSize);
        longLeftStarParams.setMargins(0, 0, 0, 0);
        longLeftStarParams.addRule(RelativeLayout.BELOW, messageText.getId());
        longLeftStarParams.addRule(RelativeLayout.LEFT_OF, star2.getId());
        // The button row is anchored on the centered later button: no to its left, yes to its
        // right, all raised textSize off the bottom.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        leftParams.setMargins(0, 0, 0, textSize);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftParams.addRule(RelativeLayout.LEFT_OF, laterButton.getId());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        rightParams.setMargins(0, 0,  0, textSize);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightParams.addRule(RelativeLayout.RIGHT_OF, laterButton.getId());
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        centerParams.setMargins(buttonMargin, 0, buttonMargin, textSize);
        centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Add Layout Params
        rateLayout.setLayoutParams(rateParams);
        dialogIcon.setLayoutParams(iconParams);
        messageText.setLayoutParams(messageParams);
        star1.setLayoutParams(longLeftStarParams);
        star2.setLayoutParams(leftStarParams);
        star3.setLayoutParams(middleStarParams);
        star4.setLayoutParams(rightStarParams);
        star5.setLayoutParams(longRightStarParams);
        yesButton.setLayoutParams(rightParams);
        laterButton.setLayoutParams(centerParams);
        noButton.setLayoutParams(leftParams);
        rateLayout.addView(dialogIcon);
        rateLayout.addView(messageText);
        rateLayout.addView(star1);
        rateLayout.addView(star2);
        rateLayout.addView(star3);
        rateLayout.addView(star4);
        rateLayout.addView(star5);
        rateLayout.addView(noButton);
        rateLayout.addView(laterButton);
        rateLayout.addView(yesButton);
        rateDialog.setContentView(rateLayout);
        rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    /**
     * 0 yes, 1 later, 2 no; other values log nothing.
     */
    public void logRateDialogClick(int rate){
        Bundle params = new Bundle();
        if(rate == 0) analytics.logEvent("rate_dialog_click_yes", params);
        else if (rate == 1) analytics.logEvent("rate_dialog_click_later", params);
        else if (rate == 2) analytics.logEvent("rate_dialog_click_no", params);
    }

    /**
     * 0 marks a showing from onBackPressed; other values, 1 from showMainMode, mark the main
     * screen.
     */
    public void logRateDialogShown(int rate){
        Bundle params = new Bundle();
        if(rate == 0) analytics.logEvent("rate_dialog_show_exit", params);
        else analytics.logEvent("rate_dialog_show_main", params);
    }

    /**
     * Same pattern as showRewardAd: shows when loaded and returns true, else requests a load and
     * returns false.
     */
    public boolean showExitAd(){
        if(exitAd.isLoaded()){
            exitAd.show();
            return true;
        } else {
            loadExitAd();
            return false;
        }
    }

    /**
     * Routes back by mode. In mode 1 a dialog may be offered instead of leaving, and when neither
     * qualifies the default back behavior ends the Activity; unlike showMainMode, the exit dialog
     * here does not wait for minPlayCount. Mode 2 returns to the grid, mode 3 ends the level
     * through finishLevel, and mode 4 returns to painting, where showPaintingMode clears painted
     * and counts another play.
     */
    @Override
    public void onBackPressed(){
        if(mode == 1){
            // The exit dialog is offered only when exitDialog exists, its choice type is 0 and no
            // "no" has been counted. Otherwise the rate dialog is offered once the play count
            // reaches PixelArtConfig.minPlayCount and the rate type is 0.
            if(!exitDialogShowing && exitDialog!=null && getChoiceType()==0
                    && getNoCount()<1) {
                showExitDialog();
                logExitDialogShown(0);
            } else if(!rateDialogShowing && getRateType()==0
                    && getPlayCount()>=PixelArtConfig.minPlayCount) {
                showRateDialog();
                logRateDialogShown(0);
            } else super.onBackPressed();
        } else if(mode == 2){
            showMainMode();
        } else if(mode == 3){
            finishLevel();
        } else if(mode == 4){
            showPaintingMode();
        }
    }

    /**
     * Setup order matters: musicOn is set before setupMainLayout picks its icon, initScreenMetrics
     * precedes every layout builder, and showMainMode follows all three layouts and
     * buildRateDialog because it changes their visibility and may show the rate dialog.
     * saveManager is created after that and before loadSavedPaintings reads from it; sync and
     * remote config loading start last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = (RelativeLayout) findViewById(R.id.main);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.lighter_gray));


        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(MainActivity.this);
        loadRewardAd();


        analytics = FirebaseAnalytics.getInstance(this);
        try {
            // MediaPlayer.create returns null if the resource cannot be prepared; the next call
            // then throws, the empty catch swallows it, and musicPlayer stays null, which
            // playMusic, pauseMusic and onDestroy test for.
            musicPlayer = MediaPlayer.create(this, R.raw.music);
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.setLooping(true);
        } catch (Exception e){ }
        if(getMusicSetting() == 0){
            musicOn = true;
        } else {
            musicOn = false;
            playMusic();
        }
        initAds();
        initScreenMetrics();
        setupMainLayout();
        setupPaintingLayout();
        setupSavedView();
        buildRateDialog();
        showMainMode();
        saveManager = new PixelSyncManager(this);
        // Without a network, the toast shows now and noInternetRunnable runs after
        // noInternetDelay, 2000 ms.
        if(!saveManager.isNetworkAvailable()){
            showNoInternetToast();
            handler.postDelayed(noInternetRunnable, noInternetDelay);
        }
        loadSavedPaintings();
        saveManager.startSync();
        RemoteConfigLoader configLoader = new RemoteConfigLoader(this);
        configLoader.startLoading();
    }

    /**
     * Clears the picture list and notifies the puzzle grid so the adapter stops showing data that
     * is gone, then releases the rewarded ad and the player.
     */
    @Override
    public void onDestroy(){
        PixelArtConfig.pictures.clear();
        refreshGrids();
        rewardAd.destroy(this);
        if(musicPlayer!=null) musicPlayer.release();
        super.onDestroy();
    }

    /**
     * The rewarded ad is paused along with the Activity; music pauses here and again in onStop,
     * which pauseMusic allows through its isPlaying check.
     */
    @Override
    public void onPause() {
        rewardAd.pause(this);
        super.onPause();
        pauseMusic();
    }

    /**
     * Request code shared by requestStoragePermission and onRequestPermissionsResult; the two must
     * stay equal.
     */
    final int STORAGE_REQUEST_CODE = 1;
    /**
     * Set by requestStoragePermission and onRequestPermissionsResult; saveDrawing saves only while
     * it is true.
     */
    public boolean storageGranted = false;

    /**
     * On a grant, saveDrawing runs again; requestStoragePermission then finds the permission held,
     * so the pending save completes in that one pass. A denial or cancellation sets storageGranted
     * to false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageGranted = true;
                    saveDrawing();
                } else {
                    storageGranted = false;
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                return;
            }
        }
    }

    /**
     * Resumes the rewarded ad before the music, mirroring onPause.
     */
    @Override
    public void onResume() {
        rewardAd.resume(this);
        super.onResume();
        if(!musicOn) playMusic();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onStop() {
        super.onStop();
        pauseMusic();
    }

    /**
     * Builds a fresh AdRequest each time; called by initAds and whenever showExitAd finds no ad
     * ready.
     */
    public void loadExitAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        exitAd.loadAd(adRequest);
    }

    /**
     * Skips the request when a video is already loaded, so calls from onCreate, showRewardAd and
     * onRewardedVideoAdClosed do not stack loads.
     */
    public void loadRewardAd(){
        if(!rewardAd.isLoaded()){
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
        }
    }

    /**
     * Leaves painting mode and posts enableInputRunnable after enableInputDelay, 200 ms. If the
     * picture was painted since showPaintingMode, it is recorded: board state saved, added to
     * completedPictures, and ":id" appended to the id string, so ":3:8" becomes ":3:8:3" when
     * picture 3 is finished again; showCompletedMode later drops such repeats. The screen then
     * returns to the gallery or the main grid per inCompletedMode.
     */
    public void finishLevel(){
        levelRunning = false;
        handler.postDelayed(enableInputRunnable, enableInputDelay);
        if(drawingView.painted){
            // Save that a new painting was finished.
            saveManager.saveBoardState(PixelArtConfig.currentPicture.kind);
            PixelArtConfig.completedPictures.add(PixelArtConfig.currentPicture);
            String updateUser = saveManager.getUser();
            updateUser += (":" + PixelArtConfig.currentPicture.id);
            saveManager.saveUser(updateUser);
            updateAfterPaint();
        }
        if(inCompletedMode) showCompletedMode();
        else showMainMode();
    }

    /**
     * Prepares the current picture for painting; colorKeys must not be empty, since index 0 is
     * read at once. The palette adapter is rebuilt for this picture and its first key becomes the
     * paint color.
     */
    public void startLevel(){
        colorAdapter = new ColorAdapter(this, PixelArtConfig.currentPicture.colorKeys);
        paletteList.setAdapter(colorAdapter);
        PixelArtConfig.selectedNumber = 0;
        int number = PixelArtConfig.currentPicture.colorKeys.get(PixelArtConfig.selectedNumber);
        setColor(number);
        // Numbers are drawn at half a cell, e.g. 20 for a cell size of 40; maxScale is gridSize /
        // 10, so a 50-cell grid may zoom to 5.0 and a 10-cell grid to 1.0. measureNumbers runs
        // after the text size is set.
        drawingView.numberPaint.setTextSize(PixelArtConfig.currentPicture.cellSize / 2.f);
        drawingView.maxScale = ((float)PixelArtConfig.currentPicture.gridSize) / 10.0f;
        drawingView.resetZoom();
        drawingView.invalidate();
        drawingView.measureNumbers();
    }

    /**
     * Shows only the drawing view, its palette bar and the top banner. Clearing painted means
     * finishLevel and showSavedMode record the picture only if it is painted after this call; each
     * call also counts a play.
     */
    public void showPaintingMode(){
        mode = 3;
        puzzleGrid.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);
        imageGrid.setVisibility(View.INVISIBLE);
        bottomBanner.setVisibility(View.INVISIBLE);
        topBanner.setVisibility(View.VISIBLE);
        drawingView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        savedView.setVisibility(View.INVISIBLE);
        drawingView.delayBackButton();
        drawingView.painted = false;
        incrementPlayCount();
    }

    /**
     * Shows only the control view and the top banner, and records a painted picture the same way
     * finishLevel does but without updateAfterPaint. Back from here reopens painting and clears
     * painted, so finishLevel records the picture again only if painted is set again.
     */
    public void showSavedMode(){
        mode = 4;
        puzzleGrid.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);
        imageGrid.setVisibility(View.INVISIBLE);
        bottomBanner.setVisibility(View.INVISIBLE);
        topBanner.setVisibility(View.VISIBLE);
        drawingView.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        savedView.setVisibility(View.VISIBLE);
        if(drawingView.painted){
            // Save that a new painting was finished.
            saveManager.saveBoardState(PixelArtConfig.currentPicture.kind);
            PixelArtConfig.completedPictures.add(PixelArtConfig.currentPicture);
            String updateUser = saveManager.getUser();
            updateUser += (":" + PixelArtConfig.currentPicture.id);
            saveManager.saveUser(updateUser);
        }
    }

    /**
     * Shows the puzzle grid, gallery icon, top bar and bottom banner, then may offer one dialog:
     * the exit dialog when it exists, CHOICE_TYPE is 0, NO_COUNT is 0 and PLAY_COUNT has reached
     * minPlayCount; else the rate dialog when RATE_TYPE is 0 and the same play count is met.
     * Because onCreate calls this, a first launch with PLAY_COUNT 0 offers neither unless
     * minPlayCount is 0 or less.
     */
    public void showMainMode(){
        mode = 1;
        inCompletedMode = false;
        backButton.setVisibility(View.INVISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
        puzzleGrid.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        imageGrid.setVisibility(View.INVISIBLE);
        bottomBanner.setVisibility(View.VISIBLE);
        topBanner.setVisibility(View.INVISIBLE);
        drawingView.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        savedView.setVisibility(View.INVISIBLE);
        if (!exitDialogShowing && exitDialog != null && getChoiceType() == 0
                && getNoCount() < 1 && getPlayCount() >= PixelArtConfig.minPlayCount) {
            showExitDialog();
            logExitDialogShown(1);
        } else if (!rateDialogShowing && getRateType() == 0 && getPlayCount()
                >= PixelArtConfig.minPlayCount) {
            showRateDialog();
            logRateDialogShown(1);
        }
    }

    /**
     * Opens the gallery after compacting the id string. Walking ids from last to first keeps each
     * id's latest occurrence: ":3:8:3" gives ids [3, 8, 3] and uniqueIds [3, 8], rewritten in
     * reverse as ":8:3". uniquePainting holds one PixelArt per id in newest-first order and
     * replaces completedPictures, removing repeats left by finishLevel or loadSavedPaintings. An
     * id with no loaded picture stays in the string but gets no gallery entry.
     */
    public void showCompletedMode(){
        mode = 2;
        inCompletedMode = true;
        String userNameColonNumbers = saveManager.getUser();
        // Split colon :1:2:3
        String[] names = userNameColonNumbers.split(":");
        // Index 0 is the empty text before the leading colon, so parsing starts at 1.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for(int i=1; i<names.length; i++) ids.add(Integer.valueOf(names[i]));
        ArrayList<PixelArt> uniquePainting = new ArrayList<>();
        ArrayList<Integer> uniqueIds = new ArrayList<>();
        ArrayList<Integer> seenIds = new ArrayList<>();
        for(int j=ids.size()-1; j>=0;j--){
            if(!uniqueIds.contains(ids.get(j))){
                uniqueIds.add(ids.get(j));
                for(int k=0; k<PixelArtConfig.completedPictures.size(); k++){
                    PixelArt painting = PixelArtConfig.completedPictures.get(k);
                    if(ids.get(j) == painting.id){
                        // seenIds stops two PixelArt objects with the same id from both entering
                        // the list.
                        if(!seenIds.contains(painting.id)){
                            uniquePainting.add(painting);
                            seenIds.add(painting.id);
                        }
                    }
                }
            }
        }
        StringBuilder s = new StringBuilder();
        for(int l=uniqueIds.size()-1; l>=0;l--){
            s.append(":");
            s.append(String.valueOf(uniqueIds.get(l)));
        }
        saveManager.saveUser(s.toString());
        PixelArtConfig.completedPictures.clear();
        PixelArtConfig.completedPictures.addAll(uniquePainting);
        // A new adapter, because completedPictures was just rebuilt.
        imageAdapter = new GridAdapter(this);
        imageGrid.setAdapter(imageAdapter);
        backButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.INVISIBLE);
        puzzleGrid.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.VISIBLE);
        imageGrid.setVisibility(View.VISIBLE);
        bottomBanner.setVisibility(View.VISIBLE);
        topBanner.setVisibility(View.INVISIBLE);
        drawingView.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        savedView.setVisibility(View.INVISIBLE);
    }

    /**
     * Pauses only when playing, so onPause and onStop can both call it.
     */
    public void pauseMusic(){
        if(musicPlayer!=null && musicPlayer.isPlaying()) musicPlayer.pause();
    }

    /**
     * When already granted, sets storageGranted at once; otherwise asks asynchronously and leaves
     * the flag as it is until onRequestPermissionsResult.
     */
    public void requestStoragePermission(){
        // Request Storage Permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        } else {
            storageGranted = true;
        }
    }

    /**
     * Delays in milliseconds for the handler posts in finishLevel and onCreate.
     */
    int enableInputDelay = 200;
    int noInternetDelay = 2000;

    /**
     * Cleared by finishLevel.
     */
    boolean levelRunning = true;
    final String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    String testDeviceId = "YOUR_TEST_DEVICE_ID";
    /**
     * Created while the Activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    final Handler handler = new Handler();

    public int unusedOne = 0;
    public int unusedTwo = 0;

    {
        // The initializer assigns the final delayedHintRunnable exactly once and hands all three
        // runnables this Activity before onCreate has built any views.
        enableInputRunnable = new EnableInputRunnable(this);
        noInternetRunnable = new NoInternetRunnable(this);
        delayedHintRunnable = new DelayedHintRunnable(this);
    }

    /**
     * Sets CHOICE_TYPE and NO_COUNT back to 0, which reopens the exit dialog gate in onBackPressed
     * and showMainMode.
     */
    public void resetGameData(){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CHOICE_TYPE", 0);
        editor.putInt("NO_COUNT", 0);
        editor.commit();
    }

    /**
     * Defaults to 0 when unset; only 0 lets the exit dialog be offered.
     */
    public int getChoiceType(){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        return prefs.getInt("CHOICE_TYPE", 0);
    }

    public void setChoiceType(int choice){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CHOICE_TYPE", choice);
        editor.commit();
    }

    /**
     * Defaults to 0 when unset; onCreate reads it to set musicOn.
     */
    public int getMusicSetting(){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        return prefs.getInt("MUSIC", 0);
    }

    public void setMusicSetting(int choice){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MUSIC", choice);
        editor.commit();
    }

    /**
     * Defaults to 0; the exit dialog is offered only while this is below 1.
     */
    public int getNoCount(){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        return prefs.getInt("NO_COUNT", 0);
    }

    /**
     * Stored under CODE in the "GAME" file; getCode reads it back with a default of 0.
     */
    public void setCode(int code){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CODE", code);
        editor.commit();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Stored in the "APP" file; any value other than 0 stops the rate dialog from being offered.
     */
    public void setRateType(int type){
        prefs = getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RATE_TYPE", type);
        editor.commit();
    }

    /**
     * Defaults to 0; raised once per showPaintingMode call.
     */
    public int getPlayCount(){
        prefs = getSharedPreferences("APP", Context.MODE_PRIVATE);
        return prefs.getInt("PLAY_COUNT", 0);
    }

    /**
     * Values 1 to 5 fill that many stars from the left and empty the rest; any other value, such
     * as 0 or 6, is stored in stars but leaves the images as they were.
     */
    public void updateStars(int number){
        stars = number;
        switch (stars) {
            case 1:
                star1.setImageResource(R.drawable.star_full);
                star2.setImageResource(R.drawable.star_empty);
                star3.setImageResource(R.drawable.star_empty);
                star4.setImageResource(R.drawable.star_empty);
                star5.setImageResource(R.drawable.star_empty);
                break;
            case 2:
                star1.setImageResource(R.drawable.star_full);
                star2.setImageResource(R.drawable.star_full);
                star3.setImageResource(R.drawable.star_empty);
                star4.setImageResource(R.drawable.star_empty);
                star5.setImageResource(R.drawable.star_empty);
                break;
            case 3:
                star1.setImageResource(R.drawable.star_full);
                star2.setImageResource(R.drawable.star_full);
                star3.setImageResource(R.drawable.star_full);
                star4.setImageResource(R.drawable.star_empty);
                star5.setImageResource(R.drawable.star_empty);
                break;
            case 4:
                star1.setImageResource(R.drawable.star_full);
                star2.setImageResource(R.drawable.star_full);
                star3.setImageResource(R.drawable.star_full);
                star4.setImageResource(R.drawable.star_full);
                star5.setImageResource(R.drawable.star_empty);
                break;
            case 5:
                star1.setImageResource(R.drawable.star_full);
                star2.setImageResource(R.drawable.star_full);
                star3.setImageResource(R.drawable.star_full);
                star4.setImageResource(R.drawable.star_full);
                star5.setImageResource(R.drawable.star_full);
                break;
            default:
                break;
        }
    }

    public int getCode(){
        prefs = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        return prefs.getInt("CODE", 0);
    }

    /**
     * Defaults to 0 when unset, which allows the rate dialog.
     */
    public int getRateType(){
        prefs = getSharedPreferences("APP", Context.MODE_PRIVATE);
        return prefs.getInt("RATE_TYPE", 0);
    }

    /**
     * Fills PixelArtConfig with screen-derived sizes and pre-scaled bitmaps that the layout
     * builders and views read, so it runs before them in onCreate. Examples assume 1080 × 1920 px:
     * thumbnailSize 270 and scaleFactor about 1.778.
     */
    public void initScreenMetrics(){
        chooseStoreUrl();
        PixelArtConfig.packageName = getPackageName();
        PixelArtConfig.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(PixelArtConfig.displayMetrics);
        PixelArtConfig.screenWidth = PixelArtConfig.displayMetrics.widthPixels;
        PixelArtConfig.screenHeight = PixelArtConfig.displayMetrics.heightPixels;

        PixelArtConfig.thumbnailSize = PixelArtConfig.screenWidth / 4;
        PixelArtConfig.scaleFactor = ((double)PixelArtConfig.screenHeight
                / (double)PixelArtConfig.screenWidth);
        // The banner strip is 90 dp when the screen is taller than 720 dp, else 50 dp, converted
        // to px and rounded up. 1920 px at density 3 is 640 dp, giving 150 px; at density 2.625 a
        // 50 dp strip is 131.25, rounded up to 132.
        int tabHeight = (int)Math.ceil(PixelArtConfig.displayMetrics.density *
                ((float)PixelArtConfig.screenHeight / PixelArtConfig.displayMetrics.density > 720 ? 90 : 50));
        // The top banner's strip, kept clear above the drawing and control views, which use it as
        // their top margin.
        PixelArtConfig.bannerHeight = tabHeight;
        // Badges are square, a fourteenth of the width: 77 px at 1080; iconPadding is half that,
        // 38.
        PixelArtConfig.badgeWidth = PixelArtConfig.screenWidth / 14;
        PixelArtConfig.badgeHeight = PixelArtConfig.screenWidth / 14;
        PixelArtConfig.iconPadding = PixelArtConfig.badgeHeight/2;
        // Gap between grid cells: 16 px at 1080 px wide.
        PixelArtConfig.gridSpacing = PixelArtConfig.screenWidth / 64;
        // Half the width left after two gridSpacings. At 1080 px wide, gridSpacing is 16, so the
        // value is (1080 − 32) / 2 = 524.
        PixelArtConfig.tileSize = (PixelArtConfig.screenWidth -
                (2*PixelArtConfig.gridSpacing)) / 2;
        // The height of the bottom bar in setupPaintingLayout: 192 px on a 1920 px screen.
        PixelArtConfig.bottomBarHeight = PixelArtConfig.screenHeight / 10;
        // Derived sizes at 1920 px tall: smallIconSize 64, hintSize 80, buttonSize 160, hintMargin
        // 40, buttonSpacing 40.
        PixelArtConfig.smallIconSize = PixelArtConfig.bottomBarHeight / 3;
        PixelArtConfig.hintSize = PixelArtConfig.screenHeight/24;
        PixelArtConfig.buttonSize = PixelArtConfig.screenHeight/12;
        PixelArtConfig.hintMargin = PixelArtConfig.hintSize/2;
        PixelArtConfig.buttonSpacing = PixelArtConfig.buttonSize/4;
        // Left edge that centers three buttons with two gaps between them: (1080 − 480 − 80) / 2 =
        // 260.
        PixelArtConfig.buttonsStartX = (PixelArtConfig.screenWidth - (3*PixelArtConfig.buttonSize) -
                (2*PixelArtConfig.buttonSpacing))/2;
        // A sixth of the height left over below a square of screen width: (1920 − 1080) / 6 = 140.
        // buttonsY then sits half that again below the square: 140 + 1080 + 70 = 1290.
        PixelArtConfig.gridOffsetY = (PixelArtConfig.screenHeight -
                PixelArtConfig.screenWidth) / 6;
        PixelArtConfig.buttonsY = PixelArtConfig.gridOffsetY + PixelArtConfig.screenWidth +
                (PixelArtConfig.gridOffsetY / 2);

        // Each bitmap is decoded at resource size and then replaced by a copy scaled to its target
        // size; the tile background becomes a tileSize square.
        PixelArtConfig.backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.tile_background);
        PixelArtConfig.backgroundBitmap = Bitmap.createScaledBitmap(
                PixelArtConfig.backgroundBitmap, PixelArtConfig.tileSize, PixelArtConfig.tileSize, true);
        PixelArtConfig.newBadge = BitmapFactory.decodeResource(getResources(),
                R.drawable.new_badge);
        PixelArtConfig.newBadge = Bitmap.createScaledBitmap(
                PixelArtConfig.newBadge, PixelArtConfig.badgeWidth, PixelArtConfig.badgeHeight, true);
        PixelArtConfig.markerBitmapB = BitmapFactory.decodeResource(getResources(),
                R.drawable.kind_marker);
        PixelArtConfig.markerBitmapB = Bitmap.createScaledBitmap(
                PixelArtConfig.markerBitmapB, PixelArtConfig.badgeWidth, PixelArtConfig.badgeHeight, true);
        // Both markers come from the same drawable at the same size, but each field holds its own
        // scaled bitmap.
        PixelArtConfig.markerBitmapA = BitmapFactory.decodeResource(getResources(),
                R.drawable.kind_marker);
        PixelArtConfig.markerBitmapA = Bitmap.createScaledBitmap(
                PixelArtConfig.markerBitmapA, PixelArtConfig.badgeWidth, PixelArtConfig.badgeHeight, true);
        PixelArtConfig.hintBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.hint);
        PixelArtConfig.hintBitmap = Bitmap.createScaledBitmap(
                PixelArtConfig.hintBitmap, PixelArtConfig.smallIconSize, PixelArtConfig.smallIconSize, true);
        PixelArtConfig.helpBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.help);
        PixelArtConfig.helpBitmap = Bitmap.createScaledBitmap(
                PixelArtConfig.helpBitmap, PixelArtConfig.smallIconSize, PixelArtConfig.smallIconSize, true);
        PixelArtConfig.backIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.back);
        PixelArtConfig.backIcon = Bitmap.createScaledBitmap(
                PixelArtConfig.backIcon, PixelArtConfig.hintSize, PixelArtConfig.hintSize, true);
        PixelArtConfig.doneIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.done);
        PixelArtConfig.doneIcon = Bitmap.createScaledBitmap(
                PixelArtConfig.doneIcon, PixelArtConfig.hintSize, PixelArtConfig.hintSize, true);
        PixelArtConfig.buttonIconRight = BitmapFactory.decodeResource(getResources(),
                R.drawable.save);
        PixelArtConfig.buttonIconRight = Bitmap.createScaledBitmap(
                PixelArtConfig.buttonIconRight, PixelArtConfig.buttonSize, PixelArtConfig.buttonSize, true);
        PixelArtConfig.buttonIconMiddle = BitmapFactory.decodeResource(getResources(),
                R.drawable.middle_button);
        PixelArtConfig.buttonIconMiddle = Bitmap.createScaledBitmap(
                PixelArtConfig.buttonIconMiddle, PixelArtConfig.buttonSize, PixelArtConfig.buttonSize, true);
        PixelArtConfig.buttonIconLeft = BitmapFactory.decodeResource(getResources(),
                R.drawable.share);
        PixelArtConfig.buttonIconLeft = Bitmap.createScaledBitmap(
                PixelArtConfig.buttonIconLeft, PixelArtConfig.buttonSize, PixelArtConfig.buttonSize, true);
    }
}
