/*
 * Extends Gallery with judgement results and descriptions from two stages, plus an image-judgement
 * string, a build time, an assigner id and a user id, all stored as plain strings. The inside and
 * outside pairs are independent fields, so setting one stage's result never changes the other's.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

public class TaskXfjbTb extends Gallery {

    private String judgeDescInside; //室内排查，判定说明
    private String judgeDescOutside; //外业调查判定说明
    /**
     * judgeResultImage is separate from the inside and outside results; nothing here derives one
     * from another.
     */
    private String judgeResultImage;
    private String judgeResultInside; //室内排查，判定类型
    private String judgeResultOutside; //外业调查判定类型
    /**
     * buildtime is free text; no date format is enforced.
     */
    private String buildtime;
    private String assignerId;
    /**
     * userid is stored apart from assignerId, and unlike TaskPrj.isEditable, this class offers no
     * helper that compares it with a user.
     */
    private String userid;

    public String getAssignerId() {
        return assignerId;
    }

    public String getBuildtime() {
        return buildtime;
    }

    public String getJudgeDescInside() {
        return judgeDescInside;
    }

    public String getJudgeDescOutside() {
        return judgeDescOutside;
    }

    public String getJudgeResultImage() {
        return judgeResultImage;
    }

    public String getJudgeResultInside() {
        return judgeResultInside;
    }

    public String getJudgeResultOutside() {
        return judgeResultOutside;
    }

    public String getUserid() {
        return userid;
    }

    public void setAssignerId(String assignerId) {
        this.assignerId = assignerId;
    }

    public void setBuildtime(String buildtime) {
        this.buildtime = buildtime;
    }

    public void setJudgeDescInside(String judgeDescInside) {
        this.judgeDescInside = judgeDescInside;
    }

    public void setJudgeDescOutside(String judgeDescOutside) {
        this.judgeDescOutside = judgeDescOutside;
    }

    public void setJudgeResultImage(String judgeResultImage) {
        this.judgeResultImage = judgeResultImage;
    }

    public void setJudgeResultInside(String judgeResultInside) {
        this.judgeResultInside = judgeResultInside;
    }

    public void setJudgeResultOutside(String judgeResultOutside) {
        this.judgeResultOutside = judgeResultOutside;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
