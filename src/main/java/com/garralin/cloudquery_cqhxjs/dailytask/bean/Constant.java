/*
 * Holds a shared broadcast key and static rules that work out a task item's processing state from
 * the data filled in for it. checkJflzInfo checks that a TaskJflzFw record has every field its
 * getJslx type needs, and a "0" or 0 counts as not chosen. The two checkTaskTbStateAfterInfoChange
 * overloads run one state machine. They differ only in whether media evidence arrives as a count
 * or as a list. Each picks a rule set by getBizid, writes the new task and submit states onto the
 * Gallery or the project, and reports whether anything changed.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.List;

public class Constant {
    /**
     * Broadcast action key; a sender and a receiver only match when both use this exact string.
     */
    public static final String BROADCAST_TASK_UPLOADED = "task.uploaded";

    /**
     * Returns true only when every required field is filled. It runs the checks for the record's
     * type first, then the checks shared by all types, and the first missing field returns false.
     * Example: jslx 2 with lyqk "0" returns false even if every other field is set.
     */
    public static boolean checkJflzInfo(TaskJflzPrj prjInfo, TaskJflzFw fw) {
        // When mpjg is 2 the record passes without any of fw's fields being read.
        if(prjInfo.getMpjg() == 2){  //不校验字段，直接视为完成
            return true;
        }
        // A jslx other than 1, 2 or 3 falls to the default branch and fails before the shared
        // checks run.
        switch (fw.getJslx()){
            case 1:
                if (TextUtils.isEmpty(fw.getFwxs())) return false;
                // fwxs "1" needs the personal fields and fwxs "2" needs the unit and project
                // names. Any other non-empty fwxs skips both groups but still needs jfyy and sfcz
                // below.
                if(fw.getFwxs().equals(String.valueOf(1))){
                    if(TextUtils.isEmpty(fw.getGrxm())) return false;
                    if(TextUtils.isEmpty(fw.getGrsfzh())) return false;
                    // Text fields that hold a selection treat "0" the same as empty, so a default
                    // "0" never passes.
                    if(TextUtils.isEmpty(fw.getJszt_zzmm()) || String.valueOf(0).equals(fw.getJszt_zzmm())) return false;
                    if(fw.getJszt_sfbccm() == 0) return false;
                    if(TextUtils.isEmpty(fw.getSffhyhyzzc())|| String.valueOf(0).equals(fw.getSffhyhyzzc())) return false;
                    if((String.valueOf(1)).equals(fw.getSffhyhyzzc())){  //选择符合时，yhdzyy 必须已选
                        if(fw.getYhdzyy() == 0) return false;

                    }
                }else if(fw.getFwxs().equals(String.valueOf(2))){
                    if(TextUtils.isEmpty(fw.getDwmc())) return false;
                    if(TextUtils.isEmpty(fw.getXmmc())) return false;
                }
                if(TextUtils.isEmpty(fw.getJfyy()) || String.valueOf(0).equals(fw.getJfyy())) return false;
                if(TextUtils.isEmpty(fw.getSfcz()) || String.valueOf(0).equals(fw.getSfcz())) return false;
                break;
            case 2:
            case 3:
                // Types 2 and 3 share these checks and split only at the end: type 2 needs lyqk,
                // type 3 needs ybcncpdscxg.
                if (TextUtils.isEmpty(fw.getXmmc())) return false;
                if(TextUtils.isEmpty(fw.getFwlb()) || String.valueOf(0).equals(fw.getFwlb())) return false;
                if(TextUtils.isEmpty(fw.getJsztmc())) return false;
                if(TextUtils.isEmpty(fw.getJszt_xz()) || String.valueOf(0).equals(fw.getJszt_xz())) return false;
                if(fw.getSffpxm() == 0) return false;  //默认是0，需重新选择
                if(fw.getSfsjbmymqyq() == 0) return false;
                // bmmc is needed only when sfsjbmymqyq is 2. It is read as an int with 0 passed as
                // the fallback, and a result of 0 fails.
                if(fw.getSfsjbmymqyq() == 2 && StringUtil.getInt(fw.getBmmc(),0) == 0) return false;
                if(fw.getJslx() == 2){
                    if(TextUtils.isEmpty(fw.getLyqk()) || String.valueOf(0).equals(fw.getLyqk())) return false;
                }else {
                    if(fw.getYbcncpdscxg() == 0) return false;
                }
                break;
            default:
                return false;
        }
        // 以下字段各建设类型都需填写
        if(TextUtils.isEmpty(fw.getTdqdfs()) || String.valueOf(0).equals(fw.getTdqdfs())) return false;
        // kgsj only has to be non-empty; its format is not checked.
        if(TextUtils.isEmpty(fw.getKgsj())) return false;
        if(fw.getZygdlx() == 0) return false;
        if(TextUtils.isEmpty(fw.getFhcxghqk()) || String.valueOf(0).equals(fw.getFhcxghqk())) return false;
        if(TextUtils.isEmpty(fw.getFhtdlyztghqk()) || String.valueOf(0).equals(fw.getFhtdlyztghqk())) return false;
        if(fw.getYdsxqk() == 0) return false;
        if(fw.getMyhfhgydsxyy() == 0) return false;
        if(fw.getSfbxzcf() == 0) return false;
        // Both areas must be strictly greater than zero.
        if (! (fw.getQztdmj() > 0)) return false;
        if (! (fw.getZygdmj() > 0)) return false;
        return true;
    }

    /**
     * Recomputes the task state of fw, or of prjInfo for bizid "-7", after its data changes, with
     * count as the number of attached media. Returns true when it wrote a different state or
     * reopened a submitted item. Example: a bizid other than 5, 6, 7 or -7, taskState 0, a shape
     * set and count 2 give taskState 1 and true; a second call then gives false.
     */
    public static boolean checkTaskTbStateAfterInfoChange(Gallery fw, TaskPrj prjInfo, int count) {
        boolean updated = false;
        try {
            // bizid "6" needs a shape, a project address, and media or drone data. prjInfo must be
            // a TaskDczfPrj; if that cast is reached and fails, the catch below logs it and the
            // method returns false with fw unchanged.
            if ("6".equals(fw.getBizid())) {
                // Only items with tjState 0 are graded. States 0 and 1 can move to each other,
                // state 4 is kept, and any other state is left alone.
                if(fw.getTjState() == 0){
                    if (fw.getTaskState() == 0 || fw.getTaskState() == 1) {
                        if(
                                (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                        && !TextUtils.isEmpty(((TaskDczfPrj)prjInfo).getAddress())
                                        && (count > 0 || fw.getDroneState() != 0)
                        ){//必填项目齐全，变为已处理
                            // updated is set only on a real change, so running again on unchanged
                            // data returns false.
                            if(fw.getTaskState() != 1){
                                updated = true;
                            }
                            fw.setTaskState(1);
                        }else {//缺少已处理必填项目，变为待处理
                            if(fw.getTaskState() != 0){
                                updated = true;
                            }
                            fw.setTaskState(0);
                        }
                    }else if (fw.getTaskState() == 4) {
                        fw.setTaskState(4);
                    }
                }else {//已提交服务端，当发生信息变动时，就要变为待重新提交
                    // A submitted item (any non-zero tjState) is reopened: tjState becomes 0 and
                    // taskState 4, and the call reports a change.
                    updated = true;
                    fw.setTjState(0);
                    fw.setTaskState(4);
                }
            } else if ("-7".equals(fw.getBizid())) {
                // bizid "-7" grades the project instead of fw, using the project's own drone
                // state. It then copies both states onto fw, so fw's earlier states are
                // overwritten whatever they were.
                if(prjInfo.getTjState() == 0){
                    if (prjInfo.getState() == 0 || prjInfo.getState() == 1) {
                        if(
                                (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                        && (count > 0 || prjInfo.getDroneState() != 0)
                        ){//必填项目齐全，变为已处理
                            if(prjInfo.getState() != 1){
                                updated = true;
                            }
                            prjInfo.setState(1);
                        }else {//缺少已处理必填项目，变为待处理
                            if(prjInfo.getState() != 0){
                                updated = true;
                            }
                            prjInfo.setState(0);
                        }
                    }else if (prjInfo.getState() == 4) {
                        prjInfo.setState(4);
                    }
                }else {//已提交服务端，当发生信息变动时，就要变为待重新提交
                    updated = true;
                    prjInfo.setTjState(0);
                    prjInfo.setState(4);
                }
                // 图斑状态与项目保持一致
                fw.setTjState(prjInfo.getTjState());
                fw.setTaskState(prjInfo.getState());
            } else if ("7".equals(fw.getBizid())) {
                // bizid "7" also needs checkJflzInfo to pass. If the pair is not a TaskJflzPrj and
                // a TaskJflzFw, the info counts as missing.
                boolean hasInfoData;
                if(prjInfo instanceof TaskJflzPrj && fw instanceof TaskJflzFw){
                    hasInfoData = Constant.checkJflzInfo((TaskJflzPrj) prjInfo,(TaskJflzFw)fw);
                }else {
                    hasInfoData = false;
                }
                if(fw.getTjState() == 0){
                    if (fw.getTaskState() == 0 || fw.getTaskState() == 1) {
                        // State 1 needs all three at once: a shape, media or drone data, and
                        // complete info.
                        if((!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                && (count > 0 || fw.getDroneState() != 0)
                                && hasInfoData
                                )
                        {//必填项目齐全，变为已处理
                            if(fw.getTaskState() != 1){
                                updated = true;
                            }
                            fw.setTaskState(1);
                        }else {//缺少已处理必填项目，变为待处理
                            if(fw.getTaskState() != 0){
                                updated = true;
                            }
                            fw.setTaskState(0);
                        }
                    }else if (fw.getTaskState() == 4) {
                        // Unlike bizid "6", an unsubmitted state 4 drops back to 0 when the info
                        // check fails, and this is reported as a change.
                        if(hasInfoData){
                            fw.setTaskState(4);
                        }else {//信息未填写，变为待处理
                            updated = true;
                            fw.setTaskState(0);
                        }
                    }
                }else {//已提交服务端，当发生信息变动时，就要变为待重新提交
                    // A reopened item lands on 4 only if its info is complete, otherwise on 0, and
                    // both report a change. Example: tjState 1 with an empty kgsj gives tjState 0,
                    // taskState 0 and true.
                    updated = true;
                    fw.setTjState(0);
                    if(hasInfoData){
                        fw.setTaskState(4);
                    }else {//信息未填写，变为待处理
                        fw.setTaskState(0);
                    }
                }
            } else {
                // For all other bizids, states 2 and 3 both end as 3 with no field check, and only
                // a move from 2 counts as a change. tjState is neither read nor reset on this
                // path.
                if(fw.getTaskState() == 2 || fw.getTaskState() == 3){
                    if(fw.getTaskState() != 3){
                        updated = true;
                    }
                    fw.setTaskState(3);
                } else if(  "5".equals(fw.getBizid())  ){
                    if(
                            (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                    && !TextUtils.isEmpty(((TaskXfjbPrj)prjInfo).getXzqdm())
                                    && (count > 0 || fw.getDroneState() != 0)){
                        if(fw.getTaskState() != 1){
                            updated = true;
                        }
                        fw.setTaskState(1);
                    }else {
                        if(fw.getTaskState() != 0){
                            updated = true;
                        }
                        fw.setTaskState(0);
                    }
                } else {
                    // The remaining bizids need only a shape (in either shape field) and media or
                    // drone data.
                    if (
                            (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                    && (count > 0 || fw.getDroneState() != 0)) {
                        if(fw.getTaskState() != 1){
                            updated = true;
                        }
                        fw.setTaskState(1);
                    }else {
                        if(fw.getTaskState() != 0){
                            updated = true;
                        }
                        fw.setTaskState(0);
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as a failed cast or a null argument, is only logged, and the
            // method returns whatever updated held when it was thrown.
            e.printStackTrace();
            Log.e("haha","checkTaskTbStateAfterInfoChange error: "+e.getMessage());
        }
        return updated;
    }

    /**
     * Follows the same rules as the count overload, but media counts as present only when
     * mediaList is non-null and non-empty, so a null list means no media. The branches are
     * flatter, yet states 2 and 3 are still reached only after the 6, -7 and 7 cases.
     */
    public static boolean checkTaskTbStateAfterInfoChange(Gallery fw, TaskPrj prjInfo, List<Media> mediaList) {
        boolean updated = false;
        try {
            // Grading for bizid "6" matches the count overload except for the media test.
            if ("6".equals(fw.getBizid())) {
                if(fw.getTjState() == 0){
                    if (fw.getTaskState() == 0 || fw.getTaskState() == 1) {
                        if(
                                (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                        && !TextUtils.isEmpty(((TaskDczfPrj)prjInfo).getAddress())
                                        && ((mediaList != null && mediaList.size() > 0) || fw.getDroneState() != 0)
                        ){//必填项目齐全，变为已处理
                            if(fw.getTaskState() != 1){
                                updated = true;
                            }
                            fw.setTaskState(1);
                        }else {//缺少已处理必填项目，变为待处理
                            if(fw.getTaskState() != 0){
                                updated = true;
                            }
                            fw.setTaskState(0);
                        }
                    }else if (fw.getTaskState() == 4) {
                        fw.setTaskState(4);
                    }
                }else {//已提交服务端，当发生信息变动时，就要变为待重新提交
                    updated = true;
                    fw.setTjState(0);
                    fw.setTaskState(4);
                }
            } else if ("-7".equals(fw.getBizid())) {
                // The project is graded with prjInfo's drone state and then mirrored onto fw, as
                // in the count overload.
                if(prjInfo.getTjState() == 0){
                    if (prjInfo.getState() == 0 || prjInfo.getState() == 1) {
                        if(
                                (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                        && ((mediaList != null && mediaList.size() > 0) || prjInfo.getDroneState() != 0)
                        ){//必填项目齐全，变为已处理
                            if(prjInfo.getState() != 1){
                                updated = true;
                            }
                            prjInfo.setState(1);
                        }else {//缺少已处理必填项目，变为待处理
                            if(prjInfo.getState() != 0){
                                updated = true;
                            }
                            prjInfo.setState(0);
                        }
                    }else if (prjInfo.getState() == 4) {
                        prjInfo.setState(4);
                    }
                }else {//已提交服务端，当发生信息变动时，就要变为待重新提交
                    updated = true;
                    prjInfo.setTjState(0);
                    prjInfo.setState(4);
                }
                // 图斑状态与项目保持一致
                fw.setTjState(prjInfo.getTjState());
                fw.setTaskState(prjInfo.getState());
            } else if ("7".equals(fw.getBizid())) {
                boolean hasInfoData;
                // A pair that is not a TaskJflzPrj and a TaskJflzFw sets hasInfoData to false, so
                // such an item can never reach state 1 here.
                if(prjInfo instanceof TaskJflzPrj && fw instanceof TaskJflzFw){
                    hasInfoData = Constant.checkJflzInfo((TaskJflzPrj) prjInfo,(TaskJflzFw)fw);
                }else {
                    hasInfoData = false;
                }
                if(fw.getTjState() == 0){
                    if (fw.getTaskState() == 0 || fw.getTaskState() == 1) {
                        if((!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                && ((mediaList != null && mediaList.size() > 0) || fw.getDroneState() != 0)
                                && hasInfoData
                        )
                        {//必填项目齐全，变为已处理
                            if(fw.getTaskState() != 1){
                                updated = true;
                            }
                            fw.setTaskState(1);
                        }else {//缺少已处理必填项目，变为待处理
                            if(fw.getTaskState() != 0){
                                updated = true;
                            }
                            fw.setTaskState(0);
                        }
                    }else if (fw.getTaskState() == 4) {
                        if(hasInfoData){
                            fw.setTaskState(4);
                        }else {//信息未填写，变为待处理
                            updated = true;
                            fw.setTaskState(0);
                        }
                    }
                }else {//已提交服务端，当发生信息变动时，就要变为待重新提交
                    updated = true;
                    fw.setTjState(0);
                    if(hasInfoData){
                        fw.setTaskState(4);
                    }else {//信息未填写，变为待处理
                        fw.setTaskState(0);
                    }
                }
            } else if(fw.getTaskState() == 2 || fw.getTaskState() == 3){
                // Reached only for bizids other than 6, -7 and 7, the same as the nested else in
                // the count overload.
                if(fw.getTaskState() != 3){
                    updated = true;
                }
                fw.setTaskState(3);
            } else if("5".equals(fw.getBizid())){
                // The TaskXfjbPrj cast is evaluated only when a shape is present. If it fails, the
                // catch below returns false with fw unchanged.
                if(
                        (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                && !TextUtils.isEmpty(((TaskXfjbPrj)prjInfo).getXzqdm())
                                && ((mediaList != null && mediaList.size() > 0) || fw.getDroneState() != 0)){
                    if(fw.getTaskState() != 1){
                        updated = true;
                    }
                    fw.setTaskState(1);
                }else {
                    if(fw.getTaskState() != 0){
                        updated = true;
                    }
                    fw.setTaskState(0);
                }
            } else {
                if (
                        (!TextUtils.isEmpty(fw.getShape()) || !TextUtils.isEmpty(fw.getShape1()))
                                && ((mediaList != null && mediaList.size() > 0) || fw.getDroneState() != 0)) {
                    if(fw.getTaskState() != 1){
                        updated = true;
                    }
                    fw.setTaskState(1);
                }else{
                    if(fw.getTaskState() != 0){
                        updated = true;
                    }
                    fw.setTaskState(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("haha","checkTaskTbStateAfterInfoChange error: "+e.getMessage());
        }
        return updated;
    }
}
