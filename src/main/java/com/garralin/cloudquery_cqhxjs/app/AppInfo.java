/*
 * Plain holder for a package name and an apk name, set and read through bean-style accessors; both
 * fields stay null until their setters run.
 */
package com.garralin.cloudquery_cqhxjs.app;

/**
 * 包名和apk名字
 * 
 */
public class AppInfo {

    private String packagename;
    private String apkname;

    public String getApkname() {
        return apkname;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

}
