/*
 * Gets positions from a paired Bluetooth receiver through a service in this app's package.
 * startLocation and stopLocation send start and stop intents, and the service's results arrive as
 * "com.garralin.location" broadcasts. mReceiver caches those results in mLocation and mStrNema,
 * and a Timer polls that cache every two seconds, posting the outcome to the listener through a
 * Handler. Both request methods register the receiver, start the service and restart the timer,
 * and removeUpdates undoes all three.
 */
package com.garralin.mobile.location.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.garralin.mobile.location.CLocation;
import com.garralin.mobile.location.CLocationClient;
import com.garralin.mobile.location.CLocationException;
import com.garralin.mobile.location.CLocationListener;
import com.garralin.mobile.location.CLocationOption;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothLocationClient
  implements CLocationClient
{
  /**
   * Created on the constructing thread, so listener callbacks run on that thread's Looper instead
   * of the Timer thread. Construction therefore needs a thread with a Looper.
   */
  private Handler handler = new Handler();
  /**
   * Last fix from a broadcast. It is never cleared, so later polls keep reporting it even after
   * removeUpdates.
   */
  private CLocation mLocation;
  private BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals("com.garralin.location"))
      {
        Location location = (Location)intent.getParcelableExtra("Location");
        // The NMEA text is stored even without a Location extra. It becomes the message of the
        // failure reported while mLocation is null.
        mStrNema = intent.getStringExtra("Nema");
        if (location != null) {
          // Accuracy becomes the radius and bearing the direction, in the same argument order the
          // Baidu listener uses.
          mLocation = new CLocation(location.getTime(), 0, location.getAccuracy(), location.getLatitude(), location.getLongitude(), location.getBearing());
        }
      }
    }
  };
  private Context mContext;
  /**
   * Stays null when no bonded device has the given name; the first match wins.
   */
  private String mStrBlueoothDevice;
  private String mStrNema;
  private Timer mTimer;
  private TimerTask mTimerTask;
  
  public BluetoothLocationClient(Context context, String deviceName)
  {
    mContext = context;
    Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    for (BluetoothDevice device : bondedDevices) {
      if (deviceName.equals(device.getName()))
      {
        mStrBlueoothDevice = device.getAddress();
        break;
      }
    }
  }
  
  /**
   * Both objects are cancelled and nulled so the next request builds a fresh Timer, because a
   * cancelled Timer cannot be scheduled again.
   */
  private void stopTimer()
  {
    if (mTimer != null)
    {
      mTimer.cancel();
      mTimer = null;
    }
    if (mTimerTask != null)
    {
      mTimerTask.cancel();
      mTimerTask = null;
    }
  }
  
  public void registerReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.garralin.location");
    // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this
    // app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      mContext.registerReceiver(mReceiver, filter);
    }
  }
  
  public void removeUpdates()
  {
    stopTimer();
    stopLocation();
    try
    {
      // Unregistering a receiver that is not registered throws IllegalArgumentException.
      // Swallowing it lets removeUpdates run twice, for example via shutdown after a single update
      // has already finished.
      mContext.unregisterReceiver(mReceiver);
    }
    catch (IllegalArgumentException e) {}
  }
  
  public void requestLocationUpdates(CLocationOption option, CLocationListener locationListener)
  {
    registerReceiver();
    startLocation();
    // Cancelling any earlier timer first means a repeated request replaces the polling instead of
    // adding a second stream.
    stopTimer();
    mTimer = new Timer();
    // Report the last received location to the listener every 2 seconds on the handler thread
    mTimerTask = new TimerTask()
    {
      public void run()
      {
        handler.post(new Runnable()
        {
          public void run()
          {
            if (mLocation != null) {
              locationListener.onLocateSuccess(BluetoothLocationClient.this, mLocation);
            } else {
              locationListener.onLocateFail(BluetoothLocationClient.this, new CLocationException(0, mStrNema));
            }
          }
        });
      }
    };
    // The first poll runs at once, so a request made before any broadcast reports a failure whose
    // message may still be null.
    mTimer.scheduleAtFixedRate(mTimerTask, 0L, 2000L);
  }
  
  public void requestSingleUpdate(CLocationOption option, CLocationListener locationListener)
  {
    registerReceiver();
    startLocation();
    stopTimer();
    mTimer = new Timer();
    mTimerTask = new TimerTask()
    {
      public void run()
      {
        handler.post(new Runnable()
        {
          public void run()
          {
            if (mLocation != null)
            {
              locationListener.onLocateSuccess(BluetoothLocationClient.this, mLocation);
              // The first success tears down the timer, the service and the receiver. Failures
              // leave the timer running, so they repeat every two seconds until a fix arrives.
              BluetoothLocationClient.this.removeUpdates();
            }
            else
            {
              locationListener.onLocateFail(BluetoothLocationClient.this, new CLocationException(0, mStrNema));
            }
          }
        });
      }
    };
    mTimer.scheduleAtFixedRate(mTimerTask, 0L, 2000L);
  }
  
  public void shutdown()
  {
    removeUpdates();
  }
  
  public void startLocation()
  {
    Intent intent = new Intent();
    intent.setAction("org.broeuschmeul.android.gps.bluetooth.provider.nmea.intent.action.START_GPS_PROVIDER");
    intent.setPackage(mContext.getPackageName());
    intent.putExtra("bluetoothDevice", mStrBlueoothDevice);
    // This extra is null when the constructor matched no device.
    mContext.startService(intent);
  }
  
  public void stopLocation()
  {
    Intent intent = new Intent();
    intent.setAction("org.broeuschmeul.android.gps.bluetooth.provider.nmea.intent.action.STOP_GPS_PROVIDER");
    intent.setPackage(mContext.getPackageName());
    // Stopping is also sent through startService with a distinct action, so the service receives
    // it as a command rather than being stopped.
    mContext.startService(intent);
  }
}
