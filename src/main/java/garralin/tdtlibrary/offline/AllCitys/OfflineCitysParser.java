/*
 * Reads offline.xml with a pull parser into a list of provinces holding cities holding map items.
 * It tracks the current province, city and map item and passes each start-tag, text and end-tag
 * event to that item's parse. Elements nest as province, city, url; a city outside a province or a
 * url outside a city is ignored.
 */
package garralin.tdtlibrary.offline.AllCitys;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfflineCitysParser
{
    /**
     * Provinces are appended to the caller's list as they start, so an exception leaves the
     * provinces read so far in place.
     */
    private void parserXML(File file, ArrayList<ProvinceItem> vecList) throws IOException, XmlPullParserException
    {
        FileInputStream f = new FileInputStream(file);
        try
        {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setInput(f, "UTF-8");
        int nNodeType = xmlParser.getEventType();   //当前xml节点类型
        // Names the element whose text is current. It is cleared on each end tag, so whitespace
        // between elements is not passed to any item.
        String strName = null;                      //当前xml节点名称
        ProvinceItem province = null;
        CityItem city = null;
        MapItem map = null;
        while(nNodeType != XmlPullParser.END_DOCUMENT)
        {
            switch(nNodeType)
            {
                case XmlPullParser.START_TAG:
                {
                    //节点开始
                    strName = xmlParser.getName();      //记录当前节点名称
                    // The province is added to the list at its start tag, and its cities are
                    // attached later through addCity.
                    if(strName.equals("province"))
                    {
                        province = new ProvinceItem();
                        province.parse(xmlParser, nNodeType);
                        vecList.add(province);
                    }
                    else if(strName.equals("city"))
                    {
                        if(province !=  null)
                        {
                            city = new CityItem();
                            city.parse(xmlParser, nNodeType);
                            province.addCity(city);
                        }
                    }
                    else if(strName.equals("url"))
                    {
                        if(city != null)
                        {
                            map = new MapItem();
                            map.parse(xmlParser, nNodeType);
                            city.addItem(map);
                        }
                    }
                    break;
                }

                // Only MapItem acts on text events; ProvinceItem and CityItem handle start tags
                // only.
                case XmlPullParser.TEXT:
                {
                    //文本
                    if(strName != null)
                    {
                        if(strName.equals("province"))
                        {
                            if(province != null)
                                province.parse(xmlParser, nNodeType);
                        }
                        else if(strName.equals("city"))
                        {
                            if(city != null)
                                city.parse(xmlParser, nNodeType);
                        }
                        else if(strName.equals("url"))
                        {
                            if(map != null)
                                map.parse(xmlParser, nNodeType);
                        }
                    }

                    break;
                }

                case XmlPullParser.END_TAG:
                {
                    //节点结束
                    strName = xmlParser.getName();
                    // Resetting the current item at its end tag stops later stray children from
                    // attaching to a closed parent.
                    if(strName.equals("province"))
                    {
                        if(province != null)
                            province.parse(xmlParser, nNodeType);
                        province = null;
                    }
                    else if(strName.equals("city"))
                    {
                        if(city != null)
                            city.parse(xmlParser, nNodeType);
                        city = null;
                    }
                    else if(strName.equals("url"))
                    {
                        if(map != null)
                            map.parse(xmlParser, nNodeType);
                        map = null;
                    }

                    strName = null;
                    break;
                }
            }

            nNodeType = xmlParser.next();
        }
        }
        finally
        {
            // The stream is closed even when parsing throws.
            f.close();
        }
    }

    /**
     * Returns null only when the file doesn't exist. Parse errors are printed, and the partial or
     * empty list is returned, which loadXMLFile then turns into null when it is empty.
     */
    protected ArrayList<ProvinceItem> parserXML(String path)
    {
        File file = new File(path);
        if(!file.exists())
        {
            return null;
        }

        ArrayList<ProvinceItem> vecCount = new ArrayList<ProvinceItem>();

        try
        {
            //解析offline.xml
            parserXML(file, vecCount);
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // This catch-all also takes the NumberFormatException thrown by bad level or size
            // attributes.
            e.printStackTrace();
        }
        return vecCount;
    }
}
