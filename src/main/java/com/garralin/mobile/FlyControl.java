/*
 * Plays a camera flight over a MapView along timed waypoints. parseFlyJson fills a list from a
 * UTF-8 JSON file's "pos" array, and insertTransitionFrame can densify that list by linear
 * interpolation at a fixed time step. startFly snaps the view to the first waypoint, then starts a
 * thread that posts each later waypoint to m_handle and sleeps for the scaled time gap while the
 * handler animates the view over that gap. Volatile fields carry pause, rate and stop requests to
 * the running thread, and Init must run before startFly.
 */
package com.garralin.mobile;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garralin.mobile.PubDef.FLY_PARA;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlyControl {
	
	volatile boolean m_needPause = false;
	/**
	 * Each flight thread keeps the value it started with and quits once stopFly has moved the
	 * counter past it.
	 */
	volatile int m_stopSeq = 0;
	
	MapView m_mapView = null;
	
	/**
	 * Divides every waypoint gap and is read afresh at each step, so a new rate applies from the
	 * next waypoint.
	 */
	volatile double m_flyRate = 2;
	public void Init(MapView mapView)
	{
		m_mapView = mapView;
	}
	/**
	 * Works out to 26 minus log2(height): the loop finds the power of two just above height. For
	 * example, 1000 gives i=10 and 26-9-log2(1000/512), about 16.03. Heights of 2^25 and up fall
	 * out of the loop and give -1, and zero gives infinity.
	 */
	public double heightToLevel(double height)
	{
		    double z;
		for(int i=1;i<26;i++)
		{
			if(Math.pow(2, i) > height)
			{
		        z = 26 - (i-1) - Math.log(height/Math.pow(2, i-1))/ Math.log(2);
		        return z;
			}
		}
		return -1;
	}
	
	/**
	 * Copies src into dst and adds round(gap/t)-1 evenly spaced, linearly interpolated frames
	 * between each pair of neighbours; times 0 and 1 with t=0.25 add frames at 0.25, 0.5 and 0.75.
	 * Originals are added as the same objects. dst is cleared first, so it must not be src. dst
	 * stays empty for fewer than two entries, and a t of zero inserts nothing.
	 */
	public void insertTransitionFrame(double t,List<FLY_PARA> src,List<FLY_PARA> dst)
	{
	    int num,i,j;
	    dst.clear();
	    if(src.size()<2)
	    {
	        return;
	    }
	    dst.add(src.get(0));
	    double p;
	    for(i=1;i<src.size();i++)
	    {
	    	FLY_PARA paraLast = src.get(i-1);
	    	FLY_PARA paraNow = src.get(i);
	    	 p = paraNow.time - paraLast.time;
	        num = (int)(Math.round(p/t));
	        if(num>1)
	        {
	            p = t/(paraNow.time - paraLast.time);
	            for(j=1;j<num;j++)
	            {
	            	FLY_PARA frame = new FLY_PARA();
	                frame.time = paraLast.time + j*t;
	                frame.altitude = paraLast.altitude +(paraNow.altitude - paraLast.altitude)*p*j;
	                frame.ang = paraLast.ang  +(paraNow.ang - paraLast.ang)*p*j;
	                frame.lon = paraLast.lon+(paraNow.lon - paraLast.lon)*p*j;
	                frame.lat = paraLast.lat + (paraNow.lat - paraLast.lat)*p*j;
	                frame.tilt = paraLast.tilt+ (paraNow.tilt - paraLast.tilt)*p*j;
	                dst.add(frame);
	            }
	        }
	        dst.add(src.get(i));
	    }
	}
	/**
	 * Reads the whole file as UTF-8 text, then reads six numbers per object of "pos". It returns
	 * false with the exception message on any read or parse failure, and a parse failure can leave
	 * earlier entries in the list.
	 */
	public boolean parseFlyJson(String path, List<FLY_PARA> listFlyPara,StringBuffer errorMsg)
	{
		boolean bRet = false;
		listFlyPara.clear();
		errorMsg.setLength(0);
		
		File jsonFile;
		FileReader fileReader;
		String strJsonFile;
		{
		    try
		    {
		    	jsonFile = new File(path);
		        fileReader = new FileReader(jsonFile);
		        InputStreamReader isr = new InputStreamReader(new FileInputStream(jsonFile), "Utf-8");
		        StringBuffer sb = new StringBuffer();
		        int nRead = 0;
		        while( (nRead = isr.read()) != -1)
		        {
		            sb.append((char)nRead);
		        }

		        fileReader.close();	
		        isr.close();
		        strJsonFile = sb.toString();
		    }
		    catch (Exception e)
		    {
		    	errorMsg.append(e.getMessage());
		        return bRet;
		    }
		}
		{
		    try
		    {
		    	
		    	JSONObject jsonRoot = new JSONObject(strJsonFile);
		    	
		    	
		    	JSONArray arr = jsonRoot.getJSONArray("pos");
		    	for (int i=0;i<arr.length();i++)
		    	{
		    		FLY_PARA fp = new FLY_PARA();
		    		fp.lon = arr.getJSONObject(i).getDouble("lon");
		    		fp.lat = arr.getJSONObject(i).getDouble("lat");
		    		fp.altitude = arr.getJSONObject(i).getDouble("altitude");
		    		fp.ang = arr.getJSONObject(i).getDouble("ang");
		    		fp.tilt = arr.getJSONObject(i).getDouble("tilt");
		    		fp.time = arr.getJSONObject(i).getDouble("time");
		    		listFlyPara.add(fp);
		    	}
		    	bRet = true;
		    }
		    catch (Exception e)
		    {
		        errorMsg.append( e.getMessage() );
		    }
		    return bRet;
		}		
		
	}
	
	public void pauseFly()
	{
		m_needPause = !m_needPause;
	}
	
	public void setFlyRate(double flyRate)
	{
	    if(flyRate<0.2||flyRate>5.0)
	        return;
	    m_flyRate = flyRate;
	}
	
	public void startFly(final List<FLY_PARA> listFlyPara )
	{
		if (listFlyPara.size() == 0)
    		return;
		
		MapPos startPos = new MapPos (listFlyPara.get(0).lon, listFlyPara.get(0).lat);
		m_mapView.setFocusPos(startPos, 0);
	    m_mapView.setZoom((float)heightToLevel(listFlyPara.get(0).altitude), 0);
	    m_mapView.setTilt((float)listFlyPara.get(0).tilt, 0);
	    final int stopSeq = m_stopSeq;
		new Thread()
		{
			  public void run() 
			  { 
				 for(int i=1;i<listFlyPara.size();i++)
				 {
					 if(m_needPause)
					 {
						 // Polls every 30 ms until unpaused; stopFly also unpauses, so the stop
						 // check below is then reached.
						 while(true)
						 {
							 try
							 {
								sleep(30); 
							 }
							 catch(Exception e)
							 {
								 continue;
							 }
							 if(!m_needPause)
								 break;
						 }
						 
					 }
					 // A stop request ends the flights started before it, and none started after it.
					 if(m_stopSeq != stopSeq)
					 {
						 break;
					 }
					 Message message = Message.obtain();
					 // A 3 s gap at rate 2 gives 1500 ms.
					 int nSleep = (int)(1000*(listFlyPara.get(i).time - listFlyPara.get(i-1).time)/m_flyRate);
					 message.arg1 = i;
					 message.arg2 = nSleep;
					 message.obj = listFlyPara.get(i);
					 message.what = 0;
					 // Posting before sleeping lets the handler animate toward this waypoint over
					 // the same nSleep ms the thread waits.
					 m_handle.sendMessage(message);
					 try
					 {
					 sleep(nSleep); 
					 }
					 catch(Exception e)
					 {
						 
					 }
					}
			  }
		}.start();
	}
	
	/**
	 * Running flights see the new counter at their next waypoint and end; clearing the pause wakes
	 * a paused flight so it can see it.
	 */
	public void stopFly()
	{
		m_stopSeq++;
		m_needPause = false;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this FlyControl,
	 * which must have one, so every MapView call here runs there rather than on the flight thread.
	 */
	Handler m_handle = new Handler()
    {        
        @Override
        public void handleMessage(Message msg) 
        {
        	if(msg.what == 0)
        	{
        		float flyTime = (float)(msg.arg2)/1000;
        		FLY_PARA para = (FLY_PARA)msg.obj;
        		MapPos currentCenter = new MapPos (para.lon, para.lat);
        		
        		m_mapView.setTilt((float)para.tilt, flyTime);
        		m_mapView.setMapRotation(-1.0f*(float)(para.ang), flyTime);
        		m_mapView.setCameraPos(currentCenter, (float)heightToLevel(para.altitude), (float)(para.ang), (float)para.tilt, flyTime);
        		m_mapView.setZoom((float)heightToLevel(para.altitude), flyTime);
        		
        		Log.i("flycontrol", "num="+msg.arg1+" time="+para.time+" x="+currentCenter.getX()+" y"+currentCenter.getY() );
        	}
        }			
    };
}
