/*
 * Describes one downloadable offline map for a city: its type code, file size, version and
 * download address. The parser passes the url element's start tag here to read the attributes,
 * then its text event to read the address.
 */
package garralin.tdtlibrary.offline.AllCitys;

import garralin.tdtlibrary.offline.MapType;

import org.xmlpull.v1.XmlPullParser;

public class MapItem
{
    public static final int STATUS_NOTEXIST = 1;
    public static final int STATUS_EXIST = 2;
    public static final int STATUS_UPDATE = 3;

    public long mFileSize = 0;        //地图大小
    public int    mMapType =  0;   //地图类型，详情参照MapType
    public String mMapVersion = null; //地图版本号
    public String mMapUrl = null;      //地图下载URL

    public String getMapType()
    {
        return MapType.getMapType(mMapType);
    }

    protected void parse(XmlPullParser parser, int nNodeType)
    {
        switch(nNodeType)
        {
            case XmlPullParser.START_TAG:
            {
                //属性
                int nCount = parser.getAttributeCount();
                for(int i = 0; i < nCount; i++)
                {
                    String strAttr =  parser.getAttributeName(i);
                    String strVal = parser.getAttributeValue(i);
                    // MapType turns the type text into the code that CityItem.addItem checks for 1
                    // or 2.
                    if(strAttr.equals("type"))
                        mMapType = MapType.getMapType(strVal);
                    else if(strAttr.equals("size"))
                        mFileSize = Integer.parseInt(strVal);
                    else if(strAttr.equals("version"))
                        mMapVersion = strVal;
                }
                break;
            }
            case XmlPullParser.TEXT:
            {
                //文本内容
                mMapUrl = parser.getText().trim();
                break;
            }
        }
    }

    @Override
    public String toString()
    {
        return "MapItem{"
                + "mFileSize=" + mFileSize
                + ", mMapType=" + mMapType
                + ", mMapVersion='" + mMapVersion + '\''
                + ", mMapUrl='" + mMapUrl + '\''
                + '}';
    }
}
