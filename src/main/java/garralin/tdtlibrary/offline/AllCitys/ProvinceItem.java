/*
 * Holds a province's name and its cities, filled by the parser from the province element's name
 * attribute and the city elements nested inside it.
 */
package garralin.tdtlibrary.offline.AllCitys;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 一个省市
 */
public class ProvinceItem
{
    public String mProvinceName = null;
    /**
     * Stays null until the first city is added, so readers check for null before iterating.
     */
    public List<CityItem>     mCityList = null;


    protected void addCity(CityItem item)
    {
        if(mCityList == null)
            mCityList = new ArrayList<CityItem>();
        mCityList.add(item);
    }
    protected void parse(XmlPullParser parser, int nNodeType)
    {
        switch(nNodeType)
        {
            case XmlPullParser.START_TAG:
            {
                // Only the name attribute is read and other attributes are ignored; other event
                // types leave the item unchanged.
                int nCount = parser.getAttributeCount();
                for(int i = 0; i < nCount; i++)
                {
                    String str =  parser.getAttributeName(i);
                    String strVal = parser.getAttributeValue(i);
                    if(str.equals("name"))
                        mProvinceName = strVal;
                }
                break;
            }
        }
    }
}
