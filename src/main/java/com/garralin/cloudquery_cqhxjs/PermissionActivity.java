/*
 * Checks the runtime permissions named in the "permissions" string-array extra and, on Android M
 * and later, asks for them if any is not granted. The activity finishes at once when nothing needs
 * asking, or after the user answers the request. The answer is only logged and no result is set.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 23 permissions are granted at install time, so the activity skips straight to
        // finish().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] requestPermissions = getIntent().getStringArrayExtra("permissions");
            boolean needPermissions = false;
            for (int i = 0; i < requestPermissions.length; i++) {
                if (checkSelfPermission(requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions = true;
                    break;
                }
            }
            if (needPermissions) {
                // Request code 1 matches the case handled in onRequestPermissionsResult, and the
                // return keeps the activity open until that callback arrives.
                requestPermissions(requestPermissions, 1);
                return;
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                // Check whether permissions are granted
                boolean permissionsGranted = grantResults.length > 0;
                // One denial clears the flag: results {GRANTED, DENIED} give false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }
                if (permissionsGranted) {
                    Log.w("PermissionActivity", "Permissions granted:");
                }
                // Finishes whether or not the permissions were granted.
                finish();
                break;
            }
        }
    }


}
