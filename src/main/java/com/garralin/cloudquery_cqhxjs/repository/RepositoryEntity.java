/*
 * Holds one repository file's server metadata, the path and edit time of its local copy, and its
 * transient download progress, all through plain getters and setters. downloadState starts at
 * NONE. The activity moves it to START, then ING, then FINISH, and back to NONE on a download
 * error or a missing local file; the adapter reads it to choose which widgets to show.
 * SDF_TIME_SERVER is the pattern the adapter uses to parse serverEditTime.
 */
package com.garralin.cloudquery_cqhxjs.repository;

import java.text.SimpleDateFormat;

public class RepositoryEntity
{

    //服务器下载状态
    public final static int DOWNLOAD_NONE = 1;
    public final static int DOWNLOAD_START = 2;
    public final static int DOWNLOAD_ING = 3;
    public final static int DOWNLOAD_FINISH = 4;
    public final static int DOWNLOAD_UPDATE = 5;

    /**
     * One shared static formatter for every entity; the adapter uses it to parse serverEditTime
     * into a date.
     */
    public static final SimpleDateFormat SDF_TIME_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String id;
    private String url;
    private String fileNameWithoutSuffix;//文件名不包含后缀
    private String suffix;//文件后缀
    /**
     * The codes match the FileType constants, which also define 4 for PPT and 5 for TXT beyond the
     * three listed here.
     */
    private int fileType;//文件类型，1:pdf 2:word 3:excel
    /**
     * Overwritten with the total reported by each download progress callback.
     */
    private long fileSize;//文件大小
    private String desc;
    private String serverEditTime;//服务器上该文件的修改时间
    private String localePath;//本地路径
    /**
     * Set to serverEditTime when a download finishes.
     */
    private String localeEditTime;//本地路径文件的修改时间

    private int downloadState = DOWNLOAD_NONE;//服务器下载状态
    /**
     * Updated by progress callbacks and shown only while the state is ING.
     */
    private long downloadedSize;//已经下载的文件大小

    public String getDesc()
    {
        return desc;
    }

    public int getDownloadState()
    {
        return downloadState;
    }

    public long getDownloadedSize()
    {
        return downloadedSize;
    }

    public String getFileNameWithoutSuffix()
    {
        return fileNameWithoutSuffix;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public int getFileType()
    {
        return fileType;
    }

    public String getId()
    {
        return id;
    }

    public String getLocaleEditTime()
    {
        return localeEditTime;
    }

    public String getLocalePath()
    {
        return localePath;
    }

    public String getServerEditTime()
    {
        return serverEditTime;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public String getUrl()
    {
        return url;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setDownloadState(int downloadState)
    {
        this.downloadState = downloadState;
    }

    public void setDownloadedSize(long downloadedSize)
    {
        this.downloadedSize = downloadedSize;
    }

    public void setFileNameWithoutSuffix(String fileNameWithoutSuffix)
    {
        this.fileNameWithoutSuffix = fileNameWithoutSuffix;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setLocaleEditTime(String localeEditTime)
    {
        this.localeEditTime = localeEditTime;
    }

    public void setLocalePath(String localePath)
    {
        this.localePath = localePath;
    }

    public void setServerEditTime(String serverEditTime)
    {
        this.serverEditTime = serverEditTime;
    }

    public void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
