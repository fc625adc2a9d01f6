/*
 * Adapts the Baidu SDK location callback to the library's listener contract. Each received
 * BDLocation becomes either a CLocation passed to onLocateSuccess or a CLocationException passed
 * to onLocateFail, both with the client this listener was built for.
 */
package com.garralin.mobile.location.client;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.garralin.mobile.location.CAbsLocationListener;
import com.garralin.mobile.location.CLocation;
import com.garralin.mobile.location.CLocationException;
import com.garralin.mobile.location.CLocationListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class BaiduLocationListener
  extends CAbsLocationListener<BaiduLocationClient>
  implements BDLocationListener, CLocationListener
{
  /**
   * Counts callbacks for this instance; it only feeds the log line and is never reset.
   */
  private int mCount = 0;
  
  public BaiduLocationListener(BaiduLocationClient client)
  {
    this(client, null);
  }
  
  public BaiduLocationListener(BaiduLocationClient client, CLocationListener listener)
  {
    this(client, listener, null);
  }
  
  public BaiduLocationListener(BaiduLocationClient client, CLocationListener listener, Runnable runnable)
  {
    super(client, listener, runnable);
  }
  
  public void onConnectHotSpotMessage(String message, int connectionType) {}
  
  public void onReceiveLocation(BDLocation location)
  {
    mCount += 1;
    Log.e("onReceiveLocation", hashCode() + ":" + mCount);
    
    int locType = location.getLocType();
    // 61: GPS fix, 161: network fix; any other type is a failure
    if ((locType == 61) || (locType == 161))
    {
      String time = location.getTime();
      // The SDK time string is parsed in the device locale. On a ParseException the timestamp
      // stays -1, so the fix is still reported rather than dropped.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      long l = -1L;
      try
      {
        l = format.parse(time).getTime();
      }
      catch (ParseException e)
      {
        e.printStackTrace();
      }
      // Type 61 or 161 is stored in the CLocation, so consumers can tell GPS fixes from network
      // fixes.
      CLocation cLocation = new CLocation(l, locType, location.getRadius(), location.getLatitude(), location.getLongitude(), location.getDirection());
      onLocateSuccess(mLocationClient, cLocation);
    }
    else
    {
      // Pairs the failing type code with the SDK's location description text.
      CLocationException exception = new CLocationException(locType, location.getLocationDescribe());
      onLocateFail(mLocationClient, exception);
    }
  }
}
