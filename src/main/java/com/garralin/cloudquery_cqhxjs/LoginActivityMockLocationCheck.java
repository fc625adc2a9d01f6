/*
 * Looks for mock-location apps: it fetches the list of known location-faking apps from the survey
 * logic, checks whether any is installed and, if none is, runs the library search, collecting
 * names in a shared buffer. Then, on the UI thread, it dismisses the progress dialog whether or
 * not anything was found. It shows the warning with the collected text only when a fake-location
 * app was found.
 */
package com.garralin.cloudquery_cqhxjs;

import java.util.ArrayList;

class LoginActivityMockLocationCheck implements Runnable {
    LoginActivity activity;

    @Override
    public void run() {
        //查询检测虚拟定位应用
        final StringBuffer buffer = new StringBuffer();
        ArrayList<String> appList = new ArrayList<>();
        // Both checks run only when the list was fetched; if the fetch fails, the dialog is still
        // dismissed and no warning is shown.
        if (activity.surveyApp.getSurveyLogic().getInventedLocationList(appList, activity.resultMessage)) {
            if (activity.findInstalledAppInList(appList, buffer)) {
                activity.inventedLocationFound = true;
            }
            if (!activity.inventedLocationFound) {
                if (LoginActivity.accessFindMockLocationLibrary(activity, appList, buffer)) {
                    activity.inventedLocationFound = true;
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.progressDialog.dismiss();
                if (activity.inventedLocationFound) {
                    LoginActivity.accessShowFakeLocationWarning(activity, buffer.toString());
                }
            }
        });
    }
}
