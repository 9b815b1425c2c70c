/*
 * Writes a bitmap into the shared image store as a JPEG and returns the new entry's URI as text,
 * or null when storage is not mounted or the insert or write fails. A record is inserted first,
 * with title, description, timestamps and a time-stamped path in a PixelColoring pictures folder.
 * The bitmap is then compressed into the stream the resolver opens for that record. After that,
 * the system's mini thumbnail is fetched and scaled into a micro thumbnail, which is stored
 * through a second insert.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class MediaStoreSaver 
{
  /**
   * Scales the source to roughly scale_w by scale_h pixels, inserts a thumbnail row of the given
   * kind tied to the image id, and writes the scaled bitmap into it as a full-quality JPEG; it
   * returns null if the row cannot be made or the write throws.
   */
  private static final Bitmap createThumbnail(ContentResolver cr, Bitmap source,
                                               long origId, float scale_w, float scale_h, int kind) 
  {
      Matrix matrix = new Matrix();
      // Each factor is the target size over the source size: a 512-pixel mini thumbnail with a
      // target of 50 gives about 0.098, so the result comes out about 50 pixels square.
      matrix.setScale(scale_w / source.getWidth(), scale_h / source.getHeight());
      Bitmap miniThumb = Bitmap.createBitmap(source, 0, 0,
                                                  source.getWidth(),
                                                  source.getHeight(), matrix,
                                                  true);

      ContentValues values = new ContentValues(4);
      values.put(Thumbnails.KIND, kind);
      values.put(Thumbnails.IMAGE_ID, (int)origId);
      values.put(Thumbnails.HEIGHT, miniThumb.getHeight());
      values.put(Thumbnails.WIDTH, miniThumb.getWidth());
      Uri url = cr.insert(Thumbnails.EXTERNAL_CONTENT_URI, values);
      if (url == null)
      {
          return null;
      }
      
      try 
      {
          OutputStream thumbOut = cr.openOutputStream(url);
          miniThumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
          thumbOut.close();
          return miniThumb;
      }
      catch (IOException ex) 
      {
          return null;
      }
  }  
	
  public static final String saveBitmap(ContentResolver cr, Bitmap bitmap, String title, String description)
  {  
  	Uri url = null;  	
  	if (! isStorageMounted())
  	{
  		return null;
  	}

  	// The folder is created before its path is written into the record's DATA column.
  	ensureDirectory("PixelColoring");
  	
      Time now = new Time(Time.getCurrentTimezone());
      now.setToNow();  	
  	// Time counts months from zero, hence the +1; every field except the year is padded to two
  	// digits, so the names sort in time order.
  	String fileName = String.format(Locale.US, "/PixelColoring/%d%02d%02d_%02d%02d%02d.jpeg", now.year, now.month + 1, now.monthDay, now.hour, now.minute, now.second); 
  	
      ContentValues values = new ContentValues();
      
      values.put(Images.Media.TITLE, title);
      values.put(Images.Media.DISPLAY_NAME, title);
      values.put(Images.Media.DESCRIPTION, description);
      values.put(Images.Media.MIME_TYPE, "image/jpeg");
      // The DATA column holds the file path in the public pictures directory, inside the folder
      // that ensureDirectory prepared.
      values.put(Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + fileName);
      
      values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
      values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());

      try 
      {
          url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);

          if (bitmap != null) 
          {
                  OutputStream thumbOut = cr.openOutputStream(url);

                  try
                  {
                      // Quality 50 trades detail for size, and the finally block closes the stream
                      // even when compress throws.
                      bitmap.compress(Bitmap.CompressFormat.JPEG, 50, thumbOut);
                  } 
                  finally 
                  {
                      thumbOut.close();
                  }

                  // The row id is the numeric last segment of the returned URI; it is used to ask
                  // the store for the image's mini thumbnail.
                  long id = ContentUris.parseId(url);
                  
                  // Build a micro thumbnail from the mini one
                  Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                                  MediaStore.Images.Thumbnails.MINI_KIND, null);
                  
                  if (miniThumb != null)
                  {
                      createThumbnail(cr, miniThumb, id, 50F, 50F, Images.Thumbnails.MICRO_KIND);
                  }
          } 
          else 
          {
              // With no bitmap, the row just inserted is removed and null is returned, so no empty
              // entry stays in the store.
              cr.delete(url, null, null);
              url = null;
          }
      } 
      catch (Exception e) 
      {
          // Any failure after the insert deletes the partial row, so the caller receives null.
          if (url != null) 
          {
              cr.delete(url, null, null);
              url = null;
          }
      }

      if (url != null) 
      {
          return url.toString();
      }

      return null;
  }  
  
  private static boolean isStorageMounted() 
  {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
      {
          return true;
      } 
      
      return false;
  }  

  /**
   * Returns false only when the folder is missing and mkdirs cannot create it.
   */
  private static boolean ensureDirectory(String dir) 
  {
  	boolean result = true;
  	
      File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);

      if (!picDir.exists()) 
      {
          if (!picDir.mkdirs()) 
          { 
              result = false;
          }
      }

      return result;
  }  
}
