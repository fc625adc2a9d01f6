/*
 * Loads, measures, downsamples and saves Android bitmaps. The decoding methods catch every
 * Exception and Error, OutOfMemoryError included, and return null instead. getThumbBitmap reads
 * only the image bounds, passes them to calculateInSampleSize, then decodes again at that scale;
 * saveView hands a view's drawing cache to savePic, which writes PNG.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 影像工具类
 * 
 * @name ImageUtil
 */
public class ImageUtil 
{	
    /**
     * Picks the decode scale from bounds read with inJustDecodeBounds; 1 means full size.
     * Landscape images compare heights, others widths. Example: a 4000x3000 image with a 800x600
     * request gives round(3000/600) = 5.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) 
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) 
        {
        	if (width > height)
        	{
        		inSampleSize = Math.round((float) height/ (float) reqHeight);
        	}
        	else
        	{
        		inSampleSize = Math.round((float) width / (float) reqWidth);
        	}
        }
        return inSampleSize;
    }
    
	/**
	 * 获取影像
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap createBitmap(String fileName) 
	{
		Bitmap bitmap = null;
		try 
		{
			// decodeFile returns null when the file is missing or cannot be decoded, so null
			// covers both that and the caught errors.
			bitmap = BitmapFactory.decodeFile(fileName);
		} 
		catch (Exception e) 
		{
		} 
		catch (Error e) 
		{
		} 
		return bitmap;
	}
	
	/**
	 * 获取资源图片尺寸
	 * 
	 * @param context
	 * @param dstId
	 * @return
	 */
	public static Point getResDrawableSize(Context context,int dstId) 
	{
		Point size = null;
		try 
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Only outWidth and outHeight are filled and no pixel memory is allocated;
			// BitmapFactory sets outWidth to -1 when decoding fails, so the point can hold -1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), dstId, options);
			int outHeight = options.outHeight;
			int outWidth = options.outWidth;
			size = new Point(outWidth, outHeight);
		} 
		catch (Exception e) 
		{
		} 
		catch (Error e) 
		{
		} 
		return size;
	}
	
	public static Bitmap getThumbBitmap(String fileName, int reqWidth,
			int reqHeight) 
	{
		Bitmap bitmap = null;
		try 
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			// Must be reset before the second decode, otherwise it would again return only bounds
			// and a null bitmap.
			options.inJustDecodeBounds = false;
			
			bitmap = BitmapFactory.decodeFile(fileName, options);
		} 
		catch (Exception e) 
		{
		} 
		catch (Error e) 
		{
		} 
		return bitmap;
	}
	
	public static void savePic(Bitmap bmp, String strFileName) 
	{  
	    FileOutputStream fos = null;  
	    try 
	    {  
	        fos = new FileOutputStream(strFileName);  
	        if (null != fos) 
	        {  
	            // PNG is lossless, so the quality value 90 has no effect on the output.
	            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);  
	            fos.flush();  
	        }  
	    } 
	    catch (FileNotFoundException e) 
	    {  
	        e.printStackTrace();  
	    } 
	    catch (IOException e)
	    {  
	        e.printStackTrace();  
	    }  
	    finally
	    {
	        // Runs on every path; fos is still null if the constructor failed, and closeQuietly
	        // skips null.
	        IOUtils.closeQuietly(fos);
	    }
	}
	/**
	 * 截屏
	 * 
	 * @param view
	 *            View
	 * @param fileName
	 *            String
	 */
    public static void saveView(View view, String fileName) 
    {   
        view.setDrawingCacheEnabled(false);
        view.buildDrawingCache();
        
        Bitmap bitmap = view.getDrawingCache();  
        savePic(bitmap, fileName);
    }  
}
