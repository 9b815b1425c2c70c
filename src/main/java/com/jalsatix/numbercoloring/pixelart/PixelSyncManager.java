/*
 * Loads picture puzzles page by page on a background task and appends them to the shared picture
 * list on the UI thread. Online, a remote index supplies the highest id, the page size and a range
 * of new ids. Each page then walks ids from cursor down to just above lowestIndex, downloading
 * missing files and caching them in private storage, or reading cached ones together with their
 * saved progress. Offline, the same walk reads only the cache, starting from the last stored id.
 * Paging state, done flags and index values live in the ITEMS shared preferences, and every
 * finished task moves the cursor one page down.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class PixelSyncManager
{
	MainActivity activity;

	public int pageSize;
	public int lowestIndex;
	public int highestIndex; 	
	/**
	 * cursor and lowestIndex bound the current page: ids from cursor down to lowestIndex + 1 are
	 * loaded.
	 */
	public int cursor;
	String baseUrl = "http://data.pixelsource.example/pixel2/";
	String indexFileName = "last2.txt";
	SharedPreferences prefs;
	public boolean loaded = false;
	public boolean initialized = false;
	
	public int defaultSize = 6;
	SyncTask syncTask;

	/**
	 * Joins all lines with their breaks dropped; any failure returns an empty string, which
	 * callers treat as a failed download.
	 */
	private String readUrl(String urlString) 
	{
		BufferedReader reader = null;
		
		try 
		{
			URL url = new URL(urlString);
			
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			StringBuffer buffer = new StringBuffer();
			
			String line;
			
			while ((line = reader.readLine()) != null)
			{
				buffer.append(line);
			}
			reader.close();
			
			return buffer.toString();
		} 
		catch (Exception e)
		{
			return "";			
		}
	}
	
	private void loadRemoteIndex(String urlString) 
	{
		try 
		{
			URL url = new URL(urlString);
			
		    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));							
		    
		    // The index holds three lines: the highest id, the page size, then two ids joined by a
		    // dash, e.g. 120, then 6, then the new range.
		    String firstLine = reader.readLine();
		    highestIndex = Integer.valueOf(firstLine);
		    String second = reader.readLine();
		    pageSize = Integer.valueOf(second);
		    String third = reader.readLine();
		    reader.close();
		    String[] rangeValues = third.split("-");
		    
		    // The first range value is stored as NEW_LAST and the second as NEW_FIRST; a picture
		    // is flagged new when NEW_FIRST <= id <= NEW_LAST.
		    saveNewLast(Integer.valueOf(rangeValues[0]));
		    saveNewFirst(Integer.valueOf(rangeValues[1]));
		    
		    // With 120 and 6, lowestIndex is 114, so the first page covers ids 120 down to 115.
		    cursor = highestIndex;
		    lowestIndex = cursor - pageSize;
		    saveLast(highestIndex);
		    saveSize(pageSize);
		    
		    loaded = true;
		} 
		catch (Exception e)
		{
			// Without the index, the pages are counted from the stored one, as offline.
			if (! initialized)
			{
				// The initialized flag keeps a later failed fetch from resetting a cursor that has
				// already moved down.
				cursor = getLast();
				lowestIndex = cursor - getSize();
				initialized = true;
			}
		}
	}	
	
	/**
	 * For each id in the page, a file not yet marked done is fetched, cached as id.txt and marked
	 * done; an empty fetch skips the id and leaves it unmarked. Ids that are already done read
	 * both the cached puzzle and the id_.txt progress file.
	 */
	private void downloadOnline()
	{
		for (int index=cursor; index>lowestIndex; index--)
		{
			// Ids of zero or below are skipped, so the last page may hold fewer pictures.
			if (index > 0)
			{
				String current = String.valueOf(index) + ".txt";
				String downloadedData = "";
				String savedData = "";
				
				if (isItemDone(index) == 0)
				{
					Log.i("Server", "Internet - Web Downloading " + index + "...");					
					downloadedData = readUrl(baseUrl + current);
					
					if (!downloadedData.equals(""))
					{
						writeLocalFile(downloadedData, current);
						
						markItemDone(index);
					}
					else
					{
						continue;
					}
				}
				else
				{
					Log.i("Server", "Internet - Local Downloading " + index + "...");
					
					downloadedData = readLocalFile(current);
					savedData = readItemFile(index);
				}
				
				int itemIndex;
				
				// Linear search for a picture with this id already in the list; reaching the list
				// size means none was found, so no duplicate is added.
				for (itemIndex=0; itemIndex<PixelArtConfig.pictures.size(); itemIndex++)
				{
					PixelArt item = PixelArtConfig.pictures.get(itemIndex);
					if (item.id == index)
						break;
				}
				
				if (itemIndex == PixelArtConfig.pictures.size())
				{
					PixelArt pixelArt = new PixelArt(activity, index, downloadedData);					
					
					try 
					{			
						pixelArt.savedState = savedData;	
						// Setup runs in the order load, restore, render; any exception drops only
						// this id and the page goes on.
						pixelArt.loadPuzzle();
						pixelArt.restoreProgress();
						pixelArt.renderPicture();
						
						if ((pixelArt.id >= getNewFirst()) && (pixelArt.id <= getNewLast()))
							pixelArt.isNew = true;
					}
					catch (Exception exception)
					{
						continue;
					}
					
					// The picture is handed to the UI thread through publishProgress instead of
					// being added to the list here.
					syncTask.addPicture(pixelArt);
				}
			}
		}
	}
	
	/**
	 * Same walk as downloadOnline, but it reads only cached files; an id with no cached file gets
	 * empty text from readLocalFile.
	 */
	private void downloadOffline()
	{
		for (int index=cursor; index>lowestIndex; index--)
		{
			if (index > 0)
			{
				String current = String.valueOf(index) + ".txt";
				String downloadedData = "";
				String savedData = "";
				
				Log.i("Server", "No Internet - Local Downloading " + index + "...");
				
				downloadedData = readLocalFile(current);
				savedData = readItemFile(index);
				
				int itemIndex;
				
				for (itemIndex=0; itemIndex<PixelArtConfig.pictures.size(); itemIndex++)
				{
					PixelArt item = PixelArtConfig.pictures.get(itemIndex);
					if (item.id == index)
						break;
				}
				
				if (itemIndex == PixelArtConfig.pictures.size())
				{
					PixelArt pixelArt = new PixelArt(activity, index, downloadedData);					
					
					try 
					{			
						pixelArt.savedState = savedData;	
						pixelArt.loadPuzzle();
						pixelArt.restoreProgress();
						pixelArt.renderPicture();
						
						if ((pixelArt.id >= getNewFirst()) && (pixelArt.id <= getNewLast()))
							pixelArt.isNew = true;
					}
					catch (Exception exception)
					{
						continue;
					}
					
					syncTask.addPicture(pixelArt);
				}
			}
		}
	}		
	
	public PixelSyncManager(MainActivity activity)
	{		
		this.activity = activity;
	}
	
	/**
	 * Each call starts a new task that loads the page at the current cursor.
	 */
	public void startSync()
	{
		syncTask = new SyncTask();
		
		syncTask.execute(null, null, null);
	}
	
	private class SyncTask extends AsyncTask<Void, PixelArt, Void>
	{
		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			if (isNetworkAvailable())
			{
				// The index is fetched only until one read succeeds; later syncs keep the page
				// reached so far.
				if (! loaded)
				{
					loadRemoteIndex(baseUrl + indexFileName);
				}
				
				downloadOnline();				
			}
			else
			{
				if (! initialized)
				{
					cursor = getLast();
					lowestIndex = cursor - getSize();
					initialized = true;
				}
				
				downloadOffline();
			}
			
			return null;
		}
		
		// The list behind the grid changes on the UI thread only, between the adapter's reads.
		void addPicture(PixelArt pixelArt)
		{
			publishProgress(pixelArt);
		}
		
		@Override
		protected void onProgressUpdate(PixelArt... values) 
		{
			PixelArtConfig.pictures.add(values[0]);
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// The grids are refreshed once per page, after all of its pictures have been added.
			activity.refreshGrids();
			
			// Move on to the next page of items
			cursor = lowestIndex;
			// The next page uses the stored size: cursor 114 with size 6 gives ids 114 down to
			// 109.
			lowestIndex = cursor - getSize();	
		}
	}
	
	public void saveSize(int size)
	{
		// All settings use the private ITEMS preferences, and commit writes them synchronously.
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SIZE", size);				
		editor.commit();	
	}	
	
	public int getSize()
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);		
		// Falls back to defaultSize (6) until an index has been stored.
		return prefs.getInt("SIZE", defaultSize);
	}	

	public void saveUser(String user)
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("USER", user);				
		editor.commit();	 			
	}
	
	public String getUser()
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);		
		return prefs.getString("USER", "");
	}	
	
	public int getLast()
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);		
		// Zero until an index has been saved; a cursor of 0 puts every id of the page at or below
		// zero, so nothing loads.
		return prefs.getInt("LAST", 0);
	}		
	
	public void saveLast(int last)
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("LAST", last);				
		editor.commit();	
	}	
	
	public int getNewFirst()
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);		
		return prefs.getInt("NEW_FIRST", 0);
	}	
	
	public void saveNewFirst(int first)
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NEW_FIRST", first);				
		editor.commit();	
	}	
	
	public int getNewLast()
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);		
		return prefs.getInt("NEW_LAST", 0);
	}		
	
	public void saveNewLast(int last)
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NEW_LAST", last);				
		editor.commit();	
	}

	/**
	 * Done flags are keyed by the bare id in the same preferences as SIZE and LAST; 1 means
	 * downloaded, and isItemDone returns 0 when no key exists.
	 */
	public void markItemDone(int item)
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(String.valueOf(item), 1);				
		editor.commit();	
	}	
	
	public int isItemDone(int item)
	{
		prefs = activity.getSharedPreferences("ITEMS", MainActivity.MODE_PRIVATE);
		
		return prefs.getInt(String.valueOf(item), 0);
	}	
	
	public void writeLocalFile(String data, String filename)
	{
		try 
		{
			// Overwrites the private file; errors are only printed.
			FileOutputStream outputStream = activity.openFileOutput(filename, MainActivity.MODE_PRIVATE);			
			outputStream.write(data.getBytes());
			outputStream.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
	
	public String readLocalFile(String filename)
	{
		StringBuilder builder = new StringBuilder();
		
		try 
		{
			FileInputStream inputStream = activity.openFileInput(filename);			
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader inBuff = new BufferedReader(reader);
			String currentLine;
			
			// Lines are joined without their breaks; a missing file yields an empty string.
			while ((currentLine = inBuff.readLine()) != null) 
			{
				builder.append(currentLine);
			}
			inBuff.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return builder.toString();
	}
	
	public String readItemFile(int index)
	{
		// Progress files carry a trailing underscore, which keeps them apart from the puzzle file
		// of the same id.
		String filename = String.valueOf(index) + "_.txt";
		StringBuilder builder = new StringBuilder();
		
		try 
		{
			FileInputStream inputStream = activity.openFileInput(filename);			
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader inBuff = new BufferedReader(reader);
			String currentLine;
			
			while ((currentLine = inBuff.readLine()) != null) 
			{
				builder.append(currentLine);
			}
			inBuff.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return builder.toString();
	}
	
	/**
	 * Writes the state value, then one y:x:fillColor entry per cell in row order, each ended by @;
	 * a 2x2 grid at state 1 gives 1@0:0:c@0:1:c@1:0:c@1:1:c@, with c standing for each cell's
	 * color.
	 */
	public void saveBoardState(int state)
	{
		String filename = String.valueOf(PixelArtConfig.currentPicture.id) + "_.txt";
		StringBuilder builder = new StringBuilder();
		
		builder.append(state);
		builder.append("@");
		
		for (int y=0; y<PixelArtConfig.currentPicture.gridSize; y++)
		{
			for (int x=0; x<PixelArtConfig.currentPicture.gridSize; x++)
			{
				Cell cell = PixelArtConfig.currentPicture.cells[y][x];
				
				builder.append(y);
				builder.append(":");
				builder.append(x);
				builder.append(":");
				builder.append(cell.fillColor);
				builder.append("@");
			}
		} 			
		
		writeLocalFile(builder.toString(), filename);
	}	

	public boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivityManager	
	    	   = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try
		{
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// A connection still being set up counts as available, and any failure reads as
			// offline.
			return (activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting());
		}
		catch (Exception e)
		{
			return false;
		}
	}	
}
