/*
 * Loads bitmaps from files or resources scaled to an exact size, turns bitmaps into PNG bytes,
 * stacks two bitmaps vertically, and builds a frame image from a corner tile and an edge tile.
 * Loading decodes bounds first, picks a power-of-two sample size, decodes, and then stretches to
 * the target size. The merge and frame methods recycle the bitmaps they are given or create, so
 * callers must not use those bitmaps afterwards.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
	/**
	 * Two-pass decode: the first pass only fills outWidth/outHeight, the second decodes subsampled
	 * pixels, and the result is then stretched to exactly viewWidth x viewHeight, which ignores
	 * aspect ratio.
	 */
	public static Bitmap decodeSampledBitmapFromFd(String filePath, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath,options);
		options.inSampleSize=calculateInSampleSize(options, viewWidth,
				viewHeight);;
		options.inJustDecodeBounds=false;
		Bitmap bitmap=BitmapFactory.decodeFile(filePath, options);
		return createScaleBitmap(bitmap, viewWidth, viewHeight);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
														 int viewWidth, int viewHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize=calculateInSampleSize(options, viewWidth,
				viewHeight);;
		options.inJustDecodeBounds=false;
		Bitmap bitmap= BitmapFactory.decodeResource(res, resId, options);
		return createScaleBitmap(bitmap, viewWidth, viewHeight);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Doubles the sample size while half the raw size, divided by it, still exceeds the request on
	 * both axes. For 4000x3000 into 500x500: halves are 2000 and 1500, s=1→2, 1000/750→4, then 500
	 * is not > 500, so 4 is returned and decoding gives about 1000x750.
	 */
	private static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int rawHeight = options.outHeight;
		final int rawWidth = options.outWidth;
		int inSampleSize = 1;

		if (rawHeight > reqHeight || rawWidth > reqWidth) {

			final int heightRatio = rawHeight / 2;
			final int widthRatio = rawWidth / 2;

			while ((heightRatio / inSampleSize) > reqHeight
					&& (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private static Bitmap createScaleBitmap(
			Bitmap original, int targetWidth, int targetHeight) {
		Bitmap newBitmap =
				Bitmap.createScaledBitmap(original, targetWidth, targetHeight, false);
		// createScaledBitmap can return the same instance when the size already matches, and
		// recycling it then would return a dead bitmap.
		if (original != newBitmap) {
			original.recycle();
		}
		return newBitmap;
	}

	/**
	 * Stacks topBitmap above bottomBitmap; the width is the larger of the two when isSameWidth is
	 * set and the smaller otherwise. Because that width always equals one input's width, at most
	 * one input is rescaled, keeping its aspect ratio. Example: 200x100 over 400x300 with
	 * isSameWidth gives 400 wide, top becomes 400x200, result 400x500. Both inputs are recycled,
	 * and null is returned if either is null or already recycled.
	 */
	public static Bitmap mergeBitmap_TB(Bitmap topBitmap, Bitmap bottomBitmap, boolean isSameWidth) {
		if(topBitmap==null||topBitmap.isRecycled()||bottomBitmap==null||bottomBitmap.isRecycled())
			return null;
		Bitmap target=null;
		int width=0;
		if(isSameWidth)
		{
			if(topBitmap.getWidth()>bottomBitmap.getWidth())
			{
				width=topBitmap.getWidth();
			}
			else
			{
				width=bottomBitmap.getWidth();
			}
		}
		else {
			if(topBitmap.getWidth()<bottomBitmap.getWidth())
			{
				width=topBitmap.getWidth();
			}
			else
			{
				width=bottomBitmap.getWidth();
			}
		}
		if(topBitmap.getWidth()!=width)
		{
			Bitmap bt=Bitmap.createScaledBitmap(topBitmap, width, (int)(topBitmap.getHeight()*1.0F/topBitmap.getWidth()*width), false);
			topBitmap.recycle();
			topBitmap=bt;
		}
		else if(bottomBitmap.getWidth()!=width){
			Bitmap bb=Bitmap.createScaledBitmap(bottomBitmap, width, (int)(bottomBitmap.getHeight()*1.0F/bottomBitmap.getWidth()*width), false);
			bottomBitmap.recycle();
			bottomBitmap=bb;
		}

		Rect  top_rect, bottom_rect;

		top_rect    = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
		bottom_rect = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
		int dest_height = topBitmap.getHeight() + bottomBitmap.getHeight();
		target = Bitmap.createBitmap(width, dest_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Rect dst=new Rect(0, topBitmap.getHeight(), width, dest_height);
		// Top is drawn unscaled at the origin; the bottom goes into dst, the band starting at the
		// top's height.
		canvas.drawBitmap(topBitmap, top_rect, top_rect, null);
		topBitmap.recycle();
		canvas.drawBitmap(bottomBitmap, bottom_rect, dst, null);
		bottomBitmap.recycle();

		return target;
	}
	/**
	 * Draws a white interior inset by the corner size, tiles the edge image down both sides and
	 * along the top and bottom using the rotations passed to ImageUtil.rotateImageView, and then
	 * draws the four rotated corners. The corners go last so they cover any tile that runs past
	 * its strip; for example height 300, corner 20 and edge 50 give ceil(260/50) = 6 tiles, the
	 * last one overrunning by 40 pixels. Every decoded and rotated bitmap is recycled, and only
	 * the returned frame survives.
	 */
	public static Bitmap combinateFrame(Context context,int width, int height, int resId_corner, int resId_edge){
		Bitmap corner=BitmapFactory.decodeResource(context.getResources(),resId_corner);
		int cornerWidth=corner.getWidth();
		int cornerHeight=corner.getHeight();
		Bitmap img=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(img);

		Paint paint=new Paint();
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(new Rect(0,0,width,height),paint);

		Rect rect=new Rect(cornerWidth, cornerHeight, width-cornerWidth, height-cornerHeight);
		Paint paint2=new Paint();
		paint2.setColor(Color.WHITE);
		canvas.drawRect(rect,paint2);

		Bitmap edge=BitmapFactory.decodeResource(context.getResources(),resId_edge);
		Bitmap edge_l=edge;
		Bitmap edge_r=ImageUtil.rotateImageView(180, edge);
		// Right-side tiles and corners start at the rotated edge's width in from the right border.
		int startX_r=width-edge_r.getWidth();
		int edgeHeight=edge.getHeight();
		int count_left=(int)Math.ceil((height*1.0-cornerHeight*2)/(double)edgeHeight);
		for(int i=0;i<count_left;i++){
			int startY=cornerHeight+i*edgeHeight;
			canvas.drawBitmap(edge_l, 0, startY, null);
			canvas.drawBitmap(edge_r, startX_r, startY, null);
		}

		Bitmap edge_t=ImageUtil.rotateImageView(270, edge);
		Bitmap edge_d=ImageUtil.rotateImageView(90, edge);
		// Bottom tiles and the lower corners start at the top-edge tile's height up from the
		// bottom border.
		int startY_d=height-edge_t.getHeight();
		int edgeWidth_t=edge_t.getWidth();
		int count_top=(int)Math.ceil((width*1.0-cornerWidth*2)/(double)edgeWidth_t);
		for(int i=0;i<count_top;i++){
			int startX=cornerWidth+i*edgeWidth_t;
			canvas.drawBitmap(edge_d, startX, 0, null);
			canvas.drawBitmap(edge_t, startX, startY_d, null);
		}

		// The canvas has already copied these pixels into img, so the sources can be freed.
		edge.recycle();
		edge_r.recycle();
		edge_t.recycle();
		edge_d.recycle();
		Bitmap corner_LT=corner;
		Bitmap corner_LB=ImageUtil.rotateImageView(270, corner);
		Bitmap corner_RB=ImageUtil.rotateImageView(180, corner);
		Bitmap corner_RT=ImageUtil.rotateImageView(90, corner);
		canvas.drawBitmap(corner_LT, 0, 0, null);
		canvas.drawBitmap(corner_LB, 0, startY_d, null);
		canvas.drawBitmap(corner_RB, startX_r, startY_d, null);
		canvas.drawBitmap(corner_RT, startX_r, 0, null);

		// Also frees the decoded corner, which corner_LT aliases.
		corner.recycle();
		corner_LB.recycle();
		corner_RB.recycle();
		corner_RT.recycle();

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return img;
	}

}
