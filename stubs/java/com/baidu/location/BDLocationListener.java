// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener), which no registry serves:
// the listener a location fix is handed to.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
