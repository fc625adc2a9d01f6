/*
 * Pairs one analysis item's on-screen view and check icon with its selection state. That state
 * covers the mode, the online flag, whether the item needs temporal phases, whether only one phase
 * may be chosen, the phases available and the phases picked.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个分析项的view实例
 */
public class CloudAdvFuncViewEntity {
    /**
     * 对应的view实例
     */
    public View view;
    public ImageView iv_check;
    /**
     * 基础、专家、多时相
     */
    public int analyzeMode;
    /**
     * 是否在线运行
     */
    public boolean isOnline = true;
    /**
     * 当前项是否可用
     */
    public boolean isEnabled = true;
    /**
     * 当前项是否选中
     */
    public boolean isSel = false;
    /**
     * 是否是单项分析项
     */
    public boolean isSingle = true;
    /**
     * 是否需要时相
     */
    public boolean needTemporal = false;
    /**
     * 是否单选时相
     */
    public boolean isTemporalSingle = true;
    /**
     * 可用/分析 时相
     */
    public List<String> successOrAnalyzingTemporals = new ArrayList<>();
    /**
     * 时相数据
     */
    public List<AnalyzeTypeTemporal> temporalDatas = new ArrayList<>();

    /**
     * 选中时相
     */
    public List<AnalyzeTypeTemporal> selTemporals = new ArrayList<>();

    /**
     * 分析项标识
     */
    public String exchangeName;

    /**
     * Takes the view, flags and item name from the caller. isEnabled and isSel are reset to their
     * declared defaults of true and false, while isSingle and the three lists keep their initial
     * values.
     */
    public CloudAdvFuncViewEntity(View view, ImageView iv_check, int analyzeMode, boolean isOnline, boolean needTemporal, boolean isTemporalSingle, String exchangeName) {
        this.view = view;
        this.iv_check = iv_check;
        this.analyzeMode = analyzeMode;
        this.isOnline = isOnline;
        this.needTemporal = needTemporal;
        this.isTemporalSingle = isTemporalSingle;
        this.exchangeName = exchangeName;
        isEnabled = true; //默认可用
        isSel = false;
    }

}
