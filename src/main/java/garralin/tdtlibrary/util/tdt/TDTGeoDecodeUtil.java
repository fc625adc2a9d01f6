/*
 * Thin adapter that forwards decode requests to a TGeoDecode it owns and relays each result
 * unchanged to the GeoDecodeCallBack given at construction. setTdtKey changes the static key
 * shared by every TGeoDecode.
 */
package garralin.tdtlibrary.util.tdt;

import android.content.Context;

import garralin.tdtlibrary.util.GeoPoint;

public class TDTGeoDecodeUtil implements TGeoDecode.OnGeoResultListener{
    private TGeoDecode decode;
    private GeoDecodeCallBack geoDecodeCallBack;
    public TDTGeoDecodeUtil(Context context, GeoDecodeCallBack geoDecodeCallBack) {
        // TGeoDecode creates its Handler here, so this constructor must run on a thread with a
        // Looper, and results arrive on that thread.
        decode = new TGeoDecode(this);
        this.geoDecodeCallBack = geoDecodeCallBack;
    }

    public void setTdtKey(String key){
        TGeoDecode.setTdtKey(key);
    }

    public void cancelSearch(){

    }

    public void decode(int type, GeoPoint point){
        decode.search(type, point);
    }

    @Override
    public void onGeoDecodeResult(TGeoAddress addr, int iRet) {
        // The callback is called with no null check, so a non-null callback must be supplied to
        // the constructor.
        geoDecodeCallBack.onGeoDecodeResult(addr, iRet);
    }


    public interface GeoDecodeCallBack{
        public void onGeoDecodeResult(TGeoAddress addr, int iRet);
    }
}
