/*
 * Loads an end-dialog configuration and three images from a remote server on a background task,
 * then decides on the UI thread whether the activity shows its exit dialog. The store link format
 * is picked at construction, depending on whether the store app is installed. The config file is
 * chosen by device language, falling back to a fixed English file when the localized one does not
 * answer a HEAD request with 200. Its first line selects between a promotion list, from which one
 * entry is drawn at random, and a single store key. Results are kept in static fields.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class RemoteConfigLoader 
{
	MainActivity activity;	
	public static int remoteVersion;
	public static String storeSearchUrl;
	public static String storeUrl;
	public static String selectedKey;
	public static String selectedUrl;
	
	String baseUrl = "http://promo.appsource.example/android/endDialog/";	
	String filePrefix = "numbercoloring2_";
	String localFileName = "numbercoloring2_en.txt";
	
	public static Bitmap mainImage;
	public static Bitmap yesImage;
	public static Bitmap noImage;
	public boolean loaded = false;
	
	public RemoteConfigLoader(MainActivity activity)
	{
		this.activity = activity;
		detectStore();
	}

	/**
	 * Sends a HEAD request with redirects switched off for all HttpURLConnections; only a 200
	 * answer counts, so a redirect reads as unreachable.
	 */
	public static boolean isUrlReachable(String url)
	{
	    try {
	        HttpURLConnection.setFollowRedirects(false);
	        HttpURLConnection con =
	                (HttpURLConnection) new URL(url).openConnection();
	        con.setRequestMethod("HEAD");
	        return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	    }
	    catch (Exception e) {
	       e.printStackTrace();
	       return false;
	    }
	}	
	
	/**
	 * Returns null when the server answers other than 200 or the data does not decode; IO errors
	 * are printed rather than thrown.
	 */
	private Bitmap loadBitmap(String urlString)
	{
		Bitmap bitmap = null;
		
		try 
		{
			InputStream is = openStream(urlString);
			if (is != null) 
			{
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}  
		
		return bitmap;
	}
	
	/**
	 * Accepts only HTTP connections; a non-200 answer gives null instead of an exception, and any
	 * connect error is rethrown as a plain IOException.
	 */
	private InputStream openStream(String urlString) throws IOException 
	{
	    URL url = new URL(urlString);
	    InputStream stream;
	    URLConnection connection = url.openConnection();
	    
	    if (!(connection instanceof HttpURLConnection)) 
	    {
	      throw new IOException("Not an HTTP connection");
	    }
	    
	    try 
	    {
	      HttpURLConnection httpConn = (HttpURLConnection) connection;
	      httpConn.setAllowUserInteraction(false);
	      httpConn.setInstanceFollowRedirects(true);
	      httpConn.setRequestMethod("GET");
	      httpConn.connect();
	      
	      if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) 
	      {
	    	  stream = httpConn.getInputStream();
	      }
	      else
	    	  stream = null;
	    }
	    catch (Exception e) 
	    {
	      throw new IOException("Error connecting");
	    }
	    
	    return stream;
	}	
	
	/**
	 * getPackageInfo throws when the store package is absent, which selects web links instead of
	 * market links.
	 */
	private void detectStore()
	{
		try
		{
			PackageManager pm = activity.getPackageManager();
			pm.getPackageInfo("com.android.vending", 0);
			storeUrl = "market://details?id=";
			storeSearchUrl = "market://search?q=pub:sample-studio";
		}
		catch (Exception e)
		{
			storeUrl = "http://play.google.com/store/apps/details?id=";
			storeSearchUrl = "http://play.google.com/store/search?q=pub:sample-studio";
		}
	}

	public boolean hasNetwork()
	{
		ConnectivityManager connectivityManager 
	  	      = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Does nothing until a key has been chosen, and each image stays null when its file cannot be
	 * fetched.
	 */
	public void loadImages()
	{		
		if (selectedKey == null || selectedKey.equals(""))
			return;
		
		mainImage = loadBitmap(baseUrl + selectedKey + "_main.png");
		noImage = loadBitmap(baseUrl + selectedKey + "_no.png");
		yesImage = loadBitmap(baseUrl + selectedKey + "_yes.png");
	}	
	
	public void loadConfig()
	{
		Locale current = Locale.getDefault();
		String locale = current.toString();
		// The language code is the first two characters of the locale string, e.g. fr from fr_FR,
		// giving numbercoloring2_fr.txt.
		String localPostfix = locale.substring(0, 2);
		String fileName = filePrefix + localPostfix + ".txt";
		String urlString = baseUrl + fileName;
		String finalUrl;
		
		if (! isUrlReachable(urlString))
		{
			finalUrl = baseUrl + localFileName;
		}
		else
		{
			finalUrl = urlString;
		}
		
		try
		{
			URL url = new URL(finalUrl);						
		    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));						
		    Random rand = new Random();
		    ArrayList<String> urls = new ArrayList<String>();
		    ArrayList<String> keys = new ArrayList<String>();
		    
		    String firstLine = reader.readLine();
		    int version = Integer.parseInt(firstLine);
		    
		    // Version 0 marks a promotion list: line two is the remote version, line three is
		    // skipped, line four is a count n, and then come n URLs and n keys.
		    if (version == 0)
		    {	    	
		    	String secondLine = reader.readLine();
		    	remoteVersion = Integer.parseInt(secondLine);
		    	
		    	reader.readLine();
		    	String fourthLine = reader.readLine();
		    	
		    	int counter = Integer.parseInt(fourthLine);
		    	
		    	while (counter-- > 0)
		    	{
		    		urls.add(reader.readLine());
		    	}

		    	counter = Integer.parseInt(fourthLine);
		    	
		    	while (counter-- > 0)
		    	{		    		
		    		keys.add(reader.readLine());
		    	}		    	
		    
		    	counter = Integer.parseInt(fourthLine);
		    	
		    	// One index serves both lists, so the URL and key stay paired; with n = 3 it is 0,
		    	// 1 or 2, while n = 0 throws into the catch and leaves loaded false.
		    	int index = rand.nextInt(counter);
		    	
		    	String selectedItem = urls.get(index);
		    	
		    	selectedKey = keys.get(index);
		    	selectedUrl = selectedItem;
		    }
		    else
		    {
		    	// Any other first line is itself the remote version, and the single key that
		    	// follows is appended to the store link.
		    	remoteVersion = version;
		    	selectedKey = reader.readLine();
				selectedUrl = storeUrl + selectedKey;
		    }	    
		    reader.close();
		    // loaded becomes true only after a complete parse; a failure leaves the earlier static
		    // values in place.
		    loaded = true;

		}
		catch (Exception exception)
		{
		} 			
	}	
	
	public void startLoading()
	{
		ConfigLoadTask task = new ConfigLoadTask();
		
		task.execute(null, null, null);
	}
	
	private class ConfigLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{

		}

		@Override
		protected Void doInBackground(Void... params) 
		{
	        // Both steps run off the UI thread, and the images use the key that loadConfig chose.
	        if (hasNetwork())
	        {
	        	loadConfig();
			    loadImages();
	        }
	        
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// The network is checked again on the UI thread, so a connection lost since loading
			// skips the dialog logic.
			if (hasNetwork() && loaded)
		    {
	    		// A remote version unlike the stored code resets game data and builds the dialog
	    		// when all three images loaded; with matching versions, the dialog is built only
	    		// while the choice type is 0 and the no count is below 1.
	    		if (remoteVersion != activity.getCode())
	    		{
	    			activity.resetGameData();
					if ((mainImage != null) && (yesImage != null) && (noImage != null))
					{
						activity.buildExitDialog();
					}
	    		}
	    		else
	    		{
	    			if ((activity.getChoiceType() == 0) && (activity.getNoCount() < 1))
	    			{
    					if ((mainImage != null) && (yesImage != null) && (noImage != null))
    					{
    						activity.buildExitDialog();
    					}
	    			}
	    		}
		    	
    			// setCode receives the remote version in both branches.
    			activity.setCode(remoteVersion);
		    }	    
		}
	}	
}
