/*
 * Maps map-type code 1 to the imagery label and 2 to the vector label; other codes give "" and
 * unknown labels give -1.
 */
package garralin.tdtlibrary.offline;

public class MapType {
	public static String MAP_TYPE_STRING_VEC = "矢量";
	public static String MAP_TYPE_STRING_IMG = "影像";
	public static String getMapType(int mapType) {
		String context ="";
		switch(mapType)
		{
		case 1:
			context = MAP_TYPE_STRING_IMG;
			break;
		case 2:
			context = MAP_TYPE_STRING_VEC;
			break;
		default:
			break;
		}
		return context;
	}

	/**
	 * A null label throws NullPointerException.
	 */
	public static int getMapType(String context) {
		if(context.equals(MAP_TYPE_STRING_IMG)) return 1;
		if(context.equals(MAP_TYPE_STRING_VEC)) return 2;
		return -1;
	}
}
