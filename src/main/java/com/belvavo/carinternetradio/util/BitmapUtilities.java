/*
 * Decodes images from a file path, a byte array or a stream into bitmaps near a requested size.
 * The path and byte-array loaders first read only the image bounds, derive an integer sample size
 * and then decode subsampled. The stream loader decodes at full size and rescales. Every loader
 * retries once after an OutOfMemoryError.
 */
package com.belvavo.carinternetradio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtilities
{
  
  public static Bitmap loadBitmap(String filename, int width, int height)
  {
    Bitmap bitmap = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filename, options);
    
    // The scale is the smaller nonzero source-to-target ratio. A 1600x1200 file asked for at
    // 400x400 gives yScale 3 and xScale 4, so the scale is 3. A zero ratio means the source is
    // smaller than the target on that side; when yScale is 0 the scale stays 1. Width and height
    // must be nonzero, or the division throws ArithmeticException.
    int yScale = options.outHeight / height;
    int xScale = options.outWidth / width;
 
    options.inJustDecodeBounds = false;
    int scale = 1;
    if (yScale > 0)
    {
      scale = yScale;
    }
    if ((scale > xScale) && (xScale != 0))
    {
      scale = xScale;
    }
    
    // Second attempt is made after a garbage collection
    boolean gcRun = false;
    // There are at most two decodes, and the first OutOfMemoryError triggers one System.gc()
    // before the retry. If both attempts fail, the method returns null.
    for (int i = 1; i <= 2; i++)
    {
      try
      {
        options.inSampleSize = scale;
        bitmap = BitmapFactory.decodeFile(filename, options);
        break;
      }
      catch (OutOfMemoryError e)
      {
        e.printStackTrace();
        if (!gcRun)
        {
          gcRun = true;
          System.gc();
        }
      }
    }
    return bitmap;
  }
  
  /**
   * Uses the same bounds-first sampling and single retry as the file overload over the whole
   * array; a null array throws on data.length.
   */
  public static Bitmap loadBitmap(byte[] data, int width, int height)
  {
    Bitmap bmp = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    
    int yScale = options.outHeight / height;
    int xScale = options.outWidth / width;
 
    options.inJustDecodeBounds = false;
    int scale = 1;
    if (yScale > 0)
    {
      scale = yScale;
    }
    if ((scale > xScale) && (xScale != 0))
    {
      scale = xScale;
    }
    // Second attempt is made after a garbage collection
    boolean gcRun = false;
    for (int i = 1; i <= 2; i++)
    {
      try
      {
        options.inSampleSize = scale;
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        break;
      }
      catch (OutOfMemoryError e)
      {
        e.printStackTrace();
        if (!gcRun)
        {
          gcRun = true;
          System.gc();
        }
      }
    }
    return bmp;
  }
  
  public static Bitmap loadBitmap(InputStream inStream, int width, int height)
  {
    // Decodes at full size, then stretches to exactly width by height without keeping the aspect
    // ratio. If both scaling attempts run out of memory, the unscaled bitmap is returned.
    Bitmap bitmap = BitmapFactory.decodeStream(inStream);
    if (bitmap == null) {
      return null;
    }
    for (int i = 1; i <= 2; i++) {
      try
      {
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        break;
      }
      catch (OutOfMemoryError e)
      {
        e.printStackTrace();
        System.gc();
      }
    }
    return bitmap;
  }
}
