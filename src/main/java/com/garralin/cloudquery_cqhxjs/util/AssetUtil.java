/*
 * Reads the whole "garralin.cert" asset as UTF-8 text, sizing the buffer from available() and
 * returning an empty string if any IOException occurs.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;


public class AssetUtil {


    public static String readAssetsCert(Context context) {
        String cert = "";
        try {
            String garralin_cert = "garralin.cert";

            InputStream is = context.getAssets().open(garralin_cert);
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();

            cert = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cert;
    }
}
