/*
 * Public-field holder that pairs a name and a writed flag with MediaMeta items.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.util.List;

public class ZSType {
    public int writed;
    public String name;
    public List<MediaMeta> datas;
}
