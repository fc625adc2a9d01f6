/*
 * Holds a View and its check-mark ImageView together with an analysis mode, an exchange name and
 * flags for online, enabled, selected and single choice, plus three temporal lists. All fields are
 * public and mutable; the lists start empty, and nothing here fills them.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CloudVipFuncViewEntity {
    public View view;
    public ImageView iv_check;
    public boolean isOnline = true;
    public boolean isEnabled = true;
    public boolean isSel = false;
    public boolean isSingle = true;
    public int analyzeMode;

    //时序相关
    public boolean needTemporal = false;//是否需要时序选择面板
    public boolean isTemporalSingle = true;//时序是否是单选
    public List<String> successOrAnalyzingTemporals = new ArrayList<>();//已成功或者进行中的时序列表
    public List<AnalyzeTypeTemporal> temporalDatas = new ArrayList<>();//时序数据
    public List<AnalyzeTypeTemporal> selTemporals = new ArrayList<>();//选择的时序数据
    public String exchangeName;

    /**
     * Sets isEnabled to true and isSel to false again, as their initializers do, so a new entity
     * starts enabled and unselected; isSingle is not a parameter and stays true.
     */
    public CloudVipFuncViewEntity(View view, ImageView iv_check, int analyzeMode, boolean isOnline, boolean needTemporal, boolean isTemporalSingle, String exchangeName) {
        this.view = view;
        this.iv_check = iv_check;
        this.analyzeMode = analyzeMode;
        this.isOnline = isOnline;
        this.needTemporal = needTemporal;
        this.isTemporalSingle = isTemporalSingle;
        this.exchangeName = exchangeName;
        this.isEnabled = true;
        this.isSel = false;
    }
}
