/*
 * Holds one city entry from the offline map list: its name, English name, zoom level, centre
 * point, and at most one map item for each of the two map types. The parser calls parse on the
 * city start tag to fill these fields from its attributes, then calls addItem for each nested url
 * element. Callers later fetch a map of a given type through getItem.
 */
package garralin.tdtlibrary.offline.AllCitys;

import garralin.tdtlibrary.util.GeoPoint;

import org.xmlpull.v1.XmlPullParser;

public class CityItem
{
    public String       mCityName = null;        //城市名称
    public GeoPoint     mMapCenter = null;        //地图中心位置

    public String    mNameEng = null;
    /**
     * Stays 12 when the city element has no level attribute.
     */
    public int   mMapLevel = 12;

    private MapItem mMapVec = null;
    private MapItem mMapImage = null;

    //地图类型：1为影像，2为矢量
    protected void addItem(MapItem item)
    {
        // Any other type code is dropped, and a second item of the same type replaces the first.
        if(item.mMapType == 1)
            mMapImage = item;
        else if(item.mMapType == 2)
            mMapVec = item;
    }

    public MapItem getItem(int nMapType)
    {
        if(nMapType == 1)
            return mMapImage;
        else if(nMapType == 2)
            return mMapVec;

        return null;
    }

    protected void parse(XmlPullParser parser, int nNodeType)
    {
        switch(nNodeType)
        {
            case XmlPullParser.START_TAG:
            {
                int nCount = parser.getAttributeCount();
                for(int i = 0; i < nCount; i++)
                {
                    String strAttr =  parser.getAttributeName(i);
                    String strVal = parser.getAttributeValue(i);
                    if(strAttr.equals("name"))
                        mCityName = strVal;
                    else  if(strAttr.equals("english"))
                        mNameEng = strVal;
                    else if(strAttr.equals("level"))
                        mMapLevel = Integer.parseInt(strVal);
                    else if(strAttr.equals("center"))
                    {
                        // The first value goes to the second GeoPoint argument and the second
                        // value to the first, each scaled by 1e6 and truncated; "116.5,40.25"
                        // gives GeoPoint(40250000, 116500000). With fewer than two parts the
                        // centre stays null.
                        String[] xy = strVal.split(",");
                        if(xy.length >= 2)
                        {
                            double x = Double.parseDouble(xy[0]);
                            double y = Double.parseDouble(xy[1]);
                            mMapCenter = new GeoPoint((int)(y * 1e6), (int)(x * 1e6));
                        }
                    }
                }
                break;
            }
        }
    }

}
