/*
 * Maps the share-kind codes 0 to 8 to a display label. Kinds 1 to 8 return fixed text. Kind 0
 * returns whatever setMessageShare last stored, so that must be called first. Any other code
 * returns an empty string.
 */
package com.garralin.cloudquery_cqhxjs.workmate.Chat;

public class ShareType {

    public static final int MESSAGE_SHARE = 0;
    public static final int GALLERY_SHARE = 1;
    public static final int CLOUD_SHARE = 2;
    public static final int POI_SHARE = 3;
    public static final int PLATFORM_SHARE = 4;
    public static final int TASK_DCZF_SHARE = 5;
    public static final int CLOUD_ANALYSE_SHARE = 6;
    public static final int CONFIG_TASK_SHARE = 7;
    public static final int NOTICE_MSG_SHARE = 8;

    /**
     * Public and static, so one value is shared by every caller in the process and can also be
     * assigned directly, not only through setMessageShare.
     */
    public static String message = "";
    public static String getShareName(int shareType){
        // Starts empty so an unmatched code still returns a non-null string.
        String shareName = "";
        switch(shareType){
            case MESSAGE_SHARE:
                // This can be null if message was set to null; it is the only case that returns
                // null.
                shareName = message;
                break;
            case GALLERY_SHARE:
                shareName = "随手拍分享";
                break;
            case CLOUD_SHARE:
                shareName = "云查询分享";
                break;
            case POI_SHARE:
                shareName = "收藏点分享";
                break;
            case PLATFORM_SHARE:
                shareName = "国土调查云外网工作平台：http://platform.example";
                break;
            case TASK_DCZF_SHARE:
                shareName = "问题核实分享";
                break;
            case CLOUD_ANALYSE_SHARE:
                shareName = "云分析分享";
                break;
            case CONFIG_TASK_SHARE:
                shareName = "任务分享";
                break;
            case NOTICE_MSG_SHARE:
                shareName = "公告";
                break;
            default:
                break;
        }
        return shareName;
    }
    public static void setMessageShare(String msg){
        message = msg;
    }
}
