package com.garralin.cloudquery_cqhxjs.log.record;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base record with a title, a time string and an enabled flag. Title and time start null, and
 * enabled starts true.
 */
public class TimedRecord {

    /**
     * 记录时间的格式：年月日时分秒
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 按照传递的时间，设置记录的时间
     *
     * @param date 要设置的Date
     */
    public void setTimeFromDate(Date date){
        // The result is 14 zero-padded digits: a 4-digit year, then month, day, 24-hour hour,
        // minute and second. Because the width is fixed, comparing two such strings as text gives
        // time order.
        String dateString = DATE_FORMAT.format(date);
        setTime(dateString);
    }


    /**
     * 标题
     */
    private String title = null;

    /**
     * 按照DATE_FORMAT格式化的时间
     */
    private String time = null;

    /**
     * 默认启用
     */
    private boolean enabled = true;

    /**
     * 设置本条记录的启用状态
     *
     * @param enabled 启用状态
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获取本条记录的标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置本条记录的标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取本条记录的时间
     *
     * @return 时间
     */
    public String getTime() {
        return time;
    }

    /**
     * 设置本条记录的时间
     *
     * @param time 时间
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 本条记录是否处于启用状态
     *
     * @return 是否启用
     */
    public boolean isEnabled() {
        return enabled;
    }

}
