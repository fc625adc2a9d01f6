/*
 * Converts points between GeoPoint and the map engine's MapPos, and turns Android drawable
 * resources into the engine's bitmap type.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 公共方法：点对象转换、地图图标
 */
public class PubDef {
	/**
	 * 点对象转换函数：geopoint-->mappos（x为经度，y为纬度，单位度）
	 */
	public static MapPos GeoPointToMapPos(GeoPoint point) {
		if (point == null) {
			return null;
		}
		// GeoPoint holds micro-degrees, so dividing by 1,000,000 gives degrees; for example,
		// longitude 116397000 becomes 116.397.
		return new MapPos(point.getLongitudeE6() / 1000000.0, point.getLatitudeE6() / 1000000.0);
	}

	/**
	 * 点对象转换函数：mappos-->geopoint
	 */
	public static GeoPoint MapPosToGeoPoint(MapPos pt) {
		return Spatialcalculate.MapPosToGeoPoint(pt);
	}

	/**
	 * 资源图片转为地图使用的Bitmap
	 */
	public static Bitmap resIdToGwBitmap(Context context, int resId) {
		android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Re-encodes the image as a lossless PNG so the engine can build its bitmap from
		// compressed bytes.
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
		return Bitmap.createFromCompressed(new BinaryData(stream.toByteArray()));
	}
}
