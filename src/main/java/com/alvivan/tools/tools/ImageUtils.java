/*
 * Static bitmap helpers for Android: saving bitmaps as JPEG or PNG, decoding image files at
 * reduced size, scaling and center-cropping, capturing what a View draws, and taking a frame from
 * a video. Most decoders first read only the image bounds with inJustDecodeBounds, choose an
 * inSampleSize from them, and then decode again. The methods share no state. Failures usually show
 * up as a null bitmap or a -1 result, with exceptions printed rather than thrown.
 */
package com.alvivan.tools.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.alvivan.storage.StorageManager;

public class ImageUtils {
    
    /**
     * Returns 0 on success. It returns -1 for a null bitmap, a null or empty path, or any
     * exception while writing; the finally block closes the stream whenever it was opened.
     */
    public static int saveBitmap(Bitmap aBitmap, Bitmap.CompressFormat aCompressFormat, int aCompressQuality, String aFilePath)
    {
        int iOps = -1;
        if (null != aBitmap && null != aFilePath && aFilePath.length() != 0) {
            FileOutputStream tFos = null;
            try {
                tFos = new FileOutputStream(aFilePath);
                aBitmap.compress(aCompressFormat, aCompressQuality, tFos);
                tFos.flush();
                tFos.close();
                iOps = 0;
            } catch (Exception e) {
                e.printStackTrace();
                iOps = -1;
            } finally {
                if (null != tFos) {
                    try {
                        tFos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return iOps;
        } else {
            return -1;
        }
    }
    
    
    /**
     * 100 is the highest quality value that compress accepts.
     */
    public static int saveJpeg(Bitmap aBitmap, String aFilePath){
        return saveBitmap(aBitmap, Bitmap.CompressFormat.JPEG, 100, aFilePath);
    }
    
    
    public static Bitmap createColorBitmap(int aColor, int aWidth, int aHeight)
    {
        Bitmap tBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        Canvas tCanvas = new Canvas(tBitmap);
        Paint tPaint = new Paint();
        tPaint.setColor(aColor);
        tCanvas.drawRect(0.0F, 0.0F, aWidth, aHeight, tPaint);
        return tBitmap;
    }
    
    public static Bitmap decodeResource(Resources aResources, int aResourceID)
    {    Bitmap tBitmap = null;
        try {
            tBitmap = BitmapFactory.decodeResource(aResources, aResourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tBitmap;
    }
    
    
    
    
    public static Bitmap resampleBitmap(Bitmap aBitmap, float aWH)
    throws IOException
    {
        // The bitmap is written to a temporary JPEG and decoded again with a sample size
        String tPath = StorageManager.getInstance().getTempDir() + File.separator + NameUtil.formatNow("yyMMddhhssSS") + Math.random() + "temp-bitmap.jpg";
        File tFile = new File(tPath);
        // The formatted time, a random number and a fixed suffix make the name unlikely to clash,
        // and any existing file with that name is replaced.
        if(tFile.exists())
        { tFile.delete(); }
        tFile.createNewFile();
        FileOutputStream tOut = new FileOutputStream(tFile);
        aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tOut);
        tOut.close();
        BitmapFactory.Options tOptions = new BitmapFactory.Options();
        tOptions.inJustDecodeBounds = true;
        tOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(tPath, tOptions);
        tOptions.inJustDecodeBounds = false;
        int tSampleSize = 1;
        int tWidth = tOptions.outWidth;
        int tHeight = tOptions.outHeight;
        // For a landscape image the width limit is aWH times height over width; for a portrait
        // image the height limit is aWH itself. Example: 2000x1000 with aWH 800 gives a width
        // limit of 400 and sample 5; 1000x2000 gives 2000/800, truncated to 2; a square image
        // keeps sample 1.
        float tMaxWidth = aWH * (float)tHeight / (float)tWidth;
        
        if((float)tWidth > (float)tHeight && (float)tWidth > tMaxWidth)
        { tSampleSize = (int)((float)tOptions.outWidth / tMaxWidth); }
        else if((float)tWidth < (float)tHeight && (float)tHeight > aWH)
        { tSampleSize = (int)((float)tOptions.outHeight / aWH); }
        
        // The ratio is truncated to int, so a ratio below 1 would give 0, which is raised to 1.
        if(tSampleSize <= 0)
        { tSampleSize = 1; }
        
        tOptions.inSampleSize = tSampleSize;
        Bitmap tResult = BitmapFactory.decodeFile(tPath, tOptions);
        // The temporary JPEG is removed once the sampled bitmap has been decoded from it.
        tFile.delete();
        return tResult;
    }
    
    
    
    public static Bitmap scaleToWidth(Bitmap aBitmap, int aWidth)
    {
        if(aBitmap == null)
        { return null; }
        else
        {
            Bitmap tScaled = null;
            try {
                // The height keeps the aspect ratio using integer division: 1920x1080 scaled to
                // width 640 gives 1080*640/1920 = 360. Any exception, such as the one for a zero
                // target width, returns null.
                int tHeight = aBitmap.getHeight() * aWidth / aBitmap.getWidth();
                tScaled = Bitmap.createScaledBitmap(aBitmap, aWidth, tHeight, true);
            } catch (Exception e) {
                ;
            }
            
            return tScaled;
        }
    }
    
    
    
    public static Bitmap cropAndScale(Bitmap aBitmap, int aWidth, int aHeight)
    {
        // A non-positive target size returns the input unchanged, even when it is null.
        if(aWidth <= 0 || aHeight <= 0)
        { return aBitmap; }
        else if(aBitmap == null)
        { return null; }
        else
        {
            Matrix tMatrix = new Matrix();
            int tW = aBitmap.getWidth();
            int tH = aBitmap.getHeight();
            Bitmap tScaleBitmap;
            int tY;
            int tHeight;
            int tX;
            int tWidth;
            
            // Compares aspect ratios by cross-multiplying instead of dividing. A target wider than
            // the source crops rows from the middle; otherwise columns are cropped. Example:
            // 1000x1000 to 200x100 keeps a 1000x500 region starting at y 250 and scales it by 0.2
            // on both axes.
            if(aWidth * tH > aHeight * tW) {
                tHeight = tW * aHeight / aWidth;
                tY = (tH - tHeight) / 2;
                tX = 0;
                tWidth = tW;
                tMatrix.postScale((float)aWidth / (float)tW, (float)aHeight / (float)tHeight);
                tScaleBitmap = Bitmap.createBitmap(aBitmap, tX, tY, tWidth, tHeight, tMatrix, true);
                return tScaleBitmap;
            } else if(aWidth * tH <= aHeight * tW) {
                tWidth = tH * aWidth / aHeight;
                tX = (tW - tWidth) / 2;
                tY = 0;
                tHeight = tH;
                tMatrix.postScale((float)aWidth / (float)tWidth, (float)aHeight / (float)tH);
                tScaleBitmap = Bitmap.createBitmap(aBitmap, tX, tY, tWidth, tHeight, tMatrix, true);
                return tScaleBitmap;
            } else {
                return aBitmap;
            }
        }
    }
    
    /**
     * Turns on the drawing cache with a zero background color, builds the cache, copies it, and
     * then restores the view's cache flag and background color. The copy is taken before
     * destroyDrawingCache, so the returned bitmap is separate from the cache.
     */
    public static Bitmap getViewBitmap(View v){
        v.clearFocus();
        v.setPressed(false);
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        
        Bitmap cacheBitmap = v.getDrawingCache();
        
        if (cacheBitmap == null)
        { Log.e("Folder","failed getViewBitmap(" + v + ")", new RuntimeException());
            return null; }
        
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color); return bitmap;
    }
    
    
    public static Bitmap decodeFile(String aPath)
    {
        Bitmap tBitmap = null;
        try {
            tBitmap = BitmapFactory.decodeFile(aPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return tBitmap;
    }
    
    /**
     * Decodes the bounds only, then samples by the longer side: 4000x3000 with a maximum width of
     * 1000 gives sample 4. An image with equal sides is never sampled, and exceptions are not
     * caught here.
     */
    public static Bitmap decodeSampledFile(String aPath, float aMaxWidth, float aMaxHeight)
    {
        Bitmap tBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(aPath, options);
        //Calculate ratio
        options.inJustDecodeBounds = false;
        int tWidth = options.outWidth;
        int tHeight = options.outHeight;
        int inSampleSize = 1;
        
        if (tWidth > tHeight && tWidth > aMaxWidth) {
            inSampleSize = (int)((float)options.outWidth / aMaxWidth);
        } else if (tWidth < tHeight && tHeight > aMaxHeight) {
            inSampleSize = (int)((float)options.outHeight / aMaxHeight);
        }
        
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        
        options.inSampleSize = inSampleSize;
        tBitmap = BitmapFactory.decodeFile(aPath, options);
        return tBitmap;
    
    }
    
    
    public static Bitmap decodeFileToWidth(String aPath, int aWidth)
    {
        Bitmap tBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(aPath, options);
            // The sample is rounded up, so 1000 wide to a target of 300 gives ceil(3.33) = 4. A
            // zero outWidth gives 0, which is raised to 1.
            int be = (int)Math.ceil(1.0 * options.outWidth / aWidth);
            if (be == 0) {
                be = 1;
            }
            
            options.inSampleSize = be;
            options.inJustDecodeBounds = false;
            tBitmap = BitmapFactory.decodeFile(aPath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return tBitmap;
    }
    
    /**
     * Decodes at full size, then scales to fit inside aWidth x aHeight while keeping the aspect
     * ratio: 1000x500 into 400x400 gives 400x200, and 500x1000 gives 200x400.
     */
    public static Bitmap decodeFileFitted(String aPath, int aWidth, int aHeight)
    {
        BitmapFactory.Options tOptions = new BitmapFactory.Options();
        Bitmap tBitmap = BitmapFactory.decodeFile(aPath, tOptions);
        int tActualWidth = tOptions.outWidth;
        int tActualHeight = tOptions.outHeight;
        float tScaleRatio = aWidth * 1.0F / aHeight;
        float tActualRatio = tActualWidth * 1.0F / tActualHeight;
        int tDesiredHeight;
        int tDesiredWidth;
        
        if(tScaleRatio > tActualRatio)
        { tDesiredHeight = aHeight;
            tDesiredWidth = (int)(tActualRatio * tDesiredHeight); }
        else
        { tDesiredWidth = aWidth;
            tDesiredHeight = (int)(tDesiredWidth / tActualRatio); }
        
        return Bitmap.createScaledBitmap(tBitmap, tDesiredWidth, tDesiredHeight, true); }
    
    
    
    public static int savePng(Bitmap aBitmap, String aPath)
    {
        return saveBitmap(aBitmap, Bitmap.CompressFormat.PNG, 100, aPath);
    }
    
    
    public static Bitmap loadBitmap(String aPath)
    {
        Bitmap tBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass only fills outWidth and outHeight, so the second call is an ordinary
            // full-size decode.
            BitmapFactory.decodeFile(aPath, options);
            options.inJustDecodeBounds = false;
            tBitmap = BitmapFactory.decodeFile(aPath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return tBitmap;
    }
    
    
    public static Bitmap getVideoFrame(String aPath, int aTime)
    {
        Bitmap tFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(aPath);
        // The duration metadata is in milliseconds: "12500" becomes 12 seconds, so aTime 12 is
        // allowed and aTime 13 returns null.
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if(duration != null)
        {
            // aTime and videoDuration are in seconds
            int videoDuration = Integer.valueOf(duration) / 1000;
            if(aTime >= 0 && aTime <= videoDuration)
            {
                // Seconds are converted to microseconds, and the nearest sync frame is returned
                // rather than the exact frame.
                tFrame = retriever.getFrameAtTime((long)aTime * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
        }
        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        return tFrame;
    }
    
    /**
     * Produces exactly aWidth x aHeight, stretching the image if the aspect ratios differ. When
     * both sides already equal their targets, the file is decoded at its own size and not scaled.
     */
    public static Bitmap decodeFileScaled(String aPath, int aWidth, int aHeight)
    {
        Bitmap tDesc = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(aPath, options);
            if(options.outWidth != aWidth || options.outHeight != aHeight) {
                // The sample is the smaller of the two rounded-up ratios: 4000x3000 to 1000x1000
                // gives ratios 4 and 3, so sample 3.
                int tWidthRatio = (int)Math.ceil(1.0D * options.outWidth / aWidth);
                int tHeightRatio = (int)Math.ceil(1.0D * options.outHeight / aHeight);
                int tBe = tWidthRatio < tHeightRatio?tWidthRatio:tHeightRatio;
                options.inSampleSize = tBe;
                options.inJustDecodeBounds = false;
                FileInputStream fs = new FileInputStream(new File(aPath));
                FileDescriptor fd = fs.getFD();
                Bitmap temp = BitmapFactory.decodeFileDescriptor(fd, null, options);
                fs.close();
                if(temp != null) {
                    tDesc = Bitmap.createScaledBitmap(temp, aWidth, aHeight, true);
                    // createScaledBitmap can return the same object when no scaling is needed, so
                    // the intermediate bitmap is recycled only when a new one was made.
                    if(tDesc != temp) {
                        temp.recycle();
                    }
                }
            } else {
                tDesc = BitmapFactory.decodeFile(aPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tDesc;
    }
    
    
    public static double getAspectRatio(String aPath)
    {
        double tRatio;
        try {
            BitmapFactory.Options tOptions = new BitmapFactory.Options();
            tOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(aPath, tOptions);
            // Width is divided by height from the bounds-only pass; -1 signals that an exception
            // occurred.
            tRatio = 1.0 * tOptions.outWidth / tOptions.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
            tRatio = -1.0D;
        }
        
        return tRatio;
    }
    
}
