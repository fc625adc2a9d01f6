/*
 * Holds one driving route that parser fills from service text, either XML (mode 0) or JSON (mode
 * 2), and that the getters expose afterwards. Both branches pass the coordinate list through
 * ParseRouteLatlons, read the center, distance and duration, and build one TDrivingSegment per
 * route item, then store them through the package-private setters. Until parser runs, the segment
 * list is empty while the shape points and center stay null. Coordinates arrive as "a,b" text and
 * become integer GeoPoints scaled by 1E6, with the value after the comma passed as the first
 * constructor argument.
 */
package garralin.tdtlibrary.bus;

import android.util.Xml;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TDrivingRouteResult
  {
    private GeoPoint mCenter = null;
    /**
     * Route length as stored by parser: the source value times 1000, truncated toward zero.
     */
    private int mDistance = 0;
    private int mDuration = 0;
    private ArrayList<GeoPoint> mPoints = null;
    private ArrayList<TDrivingSegment> mSegs = null;
    private int mType = 0;
    
    TDrivingRouteResult() 
    {
    	// An empty list lets getSegmentCount return 0 before any parse instead of failing on null.
    	mSegs = new ArrayList<TDrivingSegment>();
    }
    
    /**
     * Splits semicolon-separated "a,b" pairs into GeoPoints; returns null for null or empty text,
     * and every pair must contain a comma or substring throws.
     */
    static ArrayList<GeoPoint> ParseRouteLatlons(String paramString)
    {
        ArrayList<GeoPoint> arrayList = null;
		if ((paramString != null) && (paramString.length() != 0)) {
			ArrayList<GeoPoint> points = new ArrayList();
			// A trailing ';' guarantees that indexOf(';') finds a terminator for the last pair, so
			// the loop can cut every pair the same way.
			if (paramString.charAt(paramString.length() - 1) != ';') {
				paramString +=";";
			}

			// Each pass cuts off the text up to the first ';' and keeps the rest, so the loop ends
			// when the final ';' has been consumed.
			for (String str = paramString; str.length() != 0;) {
            	
            	paramString = str.substring(0, str.indexOf(';'));
                
            	String longitudeStr = paramString.substring(1 + paramString.indexOf(','));
                String latitudeStr = paramString.substring(0, paramString.indexOf(','));
                double Lat = Double.parseDouble(latitudeStr);
                double  Lon = Double.parseDouble(longitudeStr);
                // Example: the pair "1.5,2.25" gives GeoPoint(2250000, 1500000); the cast
                // truncates toward zero, so -1.2345678 becomes -1234567.
                GeoPoint pairtmp = new GeoPoint((int)(Lon * 1E6),(int)(Lat * 1E6));
                points.add(pairtmp);
                str = str.substring(1 + str.indexOf(';'));
            }
			if (points.size() != 0) {
				arrayList = points;
			}
		}
        
        return arrayList;
    }
    
    public GeoPoint getCenterPoint()
    {
      return mCenter;
    }

    public int getCostTime()
    {
      return mDuration;
    }
    
    /**
     * Thousandths of the parsed distance value, e.g. "12.3456" is stored as 12345.
     */
    public int getLength()
    {
      return mDistance;
    }

    /**
     * The index must lie in 0..getSegmentCount()-1, otherwise ArrayList.get throws; the same holds
     * for getStartPoint and getStreetName.
     */
    public String getSegDescription(int paramInt)
    {
      return mSegs.get(paramInt).getDescription();
    }
    
    public int getSegmentCount()
    {
      return mSegs.size();
    }
    
    public ArrayList<GeoPoint> getShapePoints()
    {
      return mPoints;
    }
    
    public GeoPoint getStartPoint(int paramInt)
    {
        return mSegs.get(paramInt).getStartPoint();
    }
      
    public String getStreetName(int paramInt)
    {
      return mSegs.get(paramInt).getStreet();
    }
    
    public int getType()
    {
      return mType;
    }

	/**
	 * Mode 0 reads XML and mode 2 reads JSON; any other mode changes nothing and returns 0, and -1
	 * means the route coordinates held no points.
	 */
	int parser(int paramInt, String data) throws IOException, JSONException, XmlPullParserException {
      ArrayList<TDrivingSegment> segmentList;
      Object stream;
      
      if (paramInt == 0) {
    	  stream = new ByteArrayInputStream(data.getBytes());
    	  XmlPullParser xmlPullParser = android.util.Xml.newPullParser();

    	  segmentList = new ArrayList<TDrivingSegment>();
    	  TDrivingSegment item = null;
    	  xmlPullParser.setInput(((InputStream)stream),"UTF-8");

    	  int type;
    	  String name;
    	  // Collects points across every routelatlon tag; the same list is handed to setPoints
    	  // each time, so mPoints ends up holding all points in document order.
    	  ArrayList<GeoPoint> pairs = new ArrayList();
    	  
    	  for (type = xmlPullParser.getEventType(); type != XmlPullParser.END_DOCUMENT;) {
    		  switch (type)
    		  {
    		  case XmlPullParser.START_TAG:
    			  name = xmlPullParser.getName();
    			  
    			  if (name.equals("routelatlon")) {
    				  String tmpArray = xmlPullParser.nextText();
    				  ArrayList<GeoPoint> tmpList = ParseRouteLatlons(tmpArray);
    				  if (tmpList == null) {
    					  // Returning here keeps fields already set by earlier tags, but no
    					  // segments are stored.
    					  return -1;
					  }
					  else {
						  pairs.addAll(tmpList);
						  setPoints(pairs);
					  }
    			  }
    			  
    			  if (name.equals("center")) {
    				  String centerStr = xmlPullParser.nextText();
    				  String lonStr = centerStr.substring(1 + centerStr.indexOf(','));
    				  String latStr = centerStr.substring(0, centerStr.indexOf(','));
    				  double lat = Double.parseDouble(latStr);
    				  double lon = Double.parseDouble(lonStr);
    				  GeoPoint centerpoint = new GeoPoint((int)(lon * 1E6),(int)(lat * 1E6));
    				  setCenterPoint(centerpoint);
    			  }
    			  
    			  if (name.equals("distance")) {
    				  String centerStr = xmlPullParser.nextText();
    				  if (centerStr == null) {
    					  centerStr = "0.0";
					  }
    				  // Example: a distance of "2.5" is stored as 2500.
    				  int distance = (int)(1000*(Double.parseDouble(centerStr)));
    				  setLength(distance);
    			  }
    			  
    			  if (name.equals("duration")) {
    				  String durationStr = xmlPullParser.nextText();
    				  if (durationStr == null) {
    					  durationStr = "0";
					  }
    				  int duration = (int)(Double.parseDouble(durationStr));
    				  setDuration(duration);
    			  }
    			  
    			  // The strguide, turnlatlon, streetName and nextStreetName tags fill this current
    			  // segment, so they must appear inside an item element or item is null.
    			  if (name.equals("item")) {
    				  item = new TDrivingSegment();
    			  }
    			  
    			  if (name.equals("strguide")) {
    				  String strguideStr = xmlPullParser.nextText();
    				  item.setDescription(strguideStr);
    			  }
    			  
    			  if (name.equals("turnlatlon")) {
    				  String turnlatlonStr = xmlPullParser.nextText();
    				  
    				  if (turnlatlonStr != null) {
    					  String lonStr = turnlatlonStr.substring(1 + turnlatlonStr.indexOf(','));
    					  String latStr = turnlatlonStr.substring(0, turnlatlonStr.indexOf(','));
    					  
        				  int lat = (int)(Double.parseDouble(latStr)*1E6);
        				  int lon = (int)(Double.parseDouble(lonStr)*1E6);
        				  
        				  GeoPoint tmpPoint = new GeoPoint(lon,lat);
        				  item.setStart(tmpPoint);
					  }
    			  }
    			  
    			  if (name.equals("streetName")) {
    				  String streetNameStr = xmlPullParser.nextText();
    				  item.setStreet(streetNameStr);
    			  }
    			  
    			  if (name.equals("nextStreetName")) {
    				  String nextStreetNameStr = xmlPullParser.nextText();
    				  item.setNextStreet(nextStreetNameStr);
    			  }
    			  break;
    		  case XmlPullParser.END_TAG:
    			  // A segment is stored only when its item element closes, and item is reset so a
    			  // stray child tag cannot modify the stored segment.
    			  if (xmlPullParser.getName().equals("item")) {
    				  if (item != null) {
    					  segmentList.add(item);
					}
    				  item = null;
				}
    			  break;
    		  default:
    			  break;
    		  }
    		  // After nextText the parser sits on that element's END_TAG, so this next() steps
    		  // past it and only item end tags reach the END_TAG case.
    		  type = xmlPullParser.next();
    	  }
    	
    	  // Replaces mSegs even when no item was found, leaving an empty list.
    	  setSegments(segmentList);
    	  
    	  ((InputStream)stream).close();
      }
      else if (paramInt == 2) { 
    	  ArrayList<GeoPoint> pairs = new ArrayList();
    	  ArrayList<TDrivingSegment> segments = new ArrayList<TDrivingSegment>();
    	  JSONObject jsonObject = new JSONObject(data);
    	  
    	  // JSON layout: routelatlon, distance and duration at top level, center under mapinfo,
    	  // and the steps as an array under routes.item; getString throws JSONException for a
    	  // missing key.
    	  String routes = jsonObject.getString("routelatlon");
    	  ArrayList<GeoPoint> tmpList = ParseRouteLatlons(routes);
          if (tmpList == null) {
				return -1;
          }
    	  
          pairs.addAll(tmpList);
		  setPoints(pairs);
		  
		  String mapinfo = jsonObject.getJSONObject("mapinfo").getString("center");
		  String lonStr = mapinfo.substring(1 + mapinfo.indexOf(','));
		  String latStr = mapinfo.substring(0, mapinfo.indexOf(','));
		  double lat = Double.parseDouble(latStr);
		  double lon = Double.parseDouble(lonStr);
		  
		  GeoPoint centerpoint = new GeoPoint((int)(lon * 1E6),(int)(lat * 1E6));
		  setCenterPoint(centerpoint);
		  
		  String distStr = jsonObject.getString("distance");
		  if (distStr == null) {
			  distStr = "0.0";
		  }
		  double tmpdis = 1000*(Double.parseDouble(distStr));
		  int distance = (int)tmpdis;
		  setLength(distance);
		  
		  String durationStr = jsonObject.getString("duration");
		  if (durationStr == null) {
			  durationStr = "0";
		  }
		  int duration = (int)(Double.parseDouble(durationStr));
		  setDuration(duration);
		  
		  // getJSONArray throws unless item holds a JSON array, even for a route with one step.
		  JSONArray itemArray = jsonObject.getJSONObject("routes").getJSONArray("item");

		  String guide;
		  String turnLatLon;
		  String streetName;
		  TDrivingSegment tmpSegment;

		  for (int i = 0; i < itemArray.length(); i++){
			  tmpSegment = new TDrivingSegment();
			  guide = itemArray.getJSONObject(i).getString("strguide");
			  turnLatLon = itemArray.getJSONObject(i).getString("turnlatlon");
			  streetName = itemArray.getJSONObject(i).getString("streetName");
			  String nextStreetName = itemArray.getJSONObject(i).getString("nextStreetName");

			  tmpSegment.setDescription(guide);
			  tmpSegment.setStreet(streetName);
			  tmpSegment.setNextStreet(nextStreetName);
			  
			  // Same "a,b" format and 1E6 scaling as the XML turnlatlon branch.
			  lonStr = turnLatLon.substring(1 + turnLatLon.indexOf(','));
			  latStr = turnLatLon.substring(0, turnLatLon.indexOf(','));

			  int turnLat = (int)(Double.parseDouble(latStr)*1E6);
			  int turnLon = (int)(Double.parseDouble(lonStr)*1E6);

			  GeoPoint tmpPoint = new GeoPoint(turnLon,turnLat);
			  tmpSegment.setStart(tmpPoint);
			  
			  segments.add(tmpSegment);
		  }
		  setSegments(segments);
	  }

      return 0;
    }
    
    void setCenterPoint(GeoPoint paramGeoPoint)
    {
      mCenter = paramGeoPoint;
    }
    
    void setDuration(int paramInt)
    {
      mDuration = paramInt;
    }
    
    void setLength(int paramInt)
    {
      mDistance = paramInt;
    }
      
    void setPoints(ArrayList<GeoPoint> paramArrayList)
    {	
      mPoints = paramArrayList;
    }
    
    final void setResult(String paramString)
    {
    }
    
    void setSegments(ArrayList<TDrivingSegment> paramArrayList)
    {
      mSegs = paramArrayList;
    }
    
    void setType(int paramInt)
    {
      mType = paramInt;
    }
    
    public String toString()
    {
      return "";
    }
  }
