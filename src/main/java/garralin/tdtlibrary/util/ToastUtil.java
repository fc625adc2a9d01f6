/*
 * Shows toast messages by reusing one cached Toast for short display and another for long display.
 * Each call changes the text and duration instead of creating a new toast, so a new message
 * replaces one still showing. Each cached Toast keeps the context from its first call. Gravity set
 * by the centring methods stays on the shared short Toast, so later showMsg calls also appear
 * centred.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastUtil {
    
    /**
     * Created lazily on first use and shared by every method except showMsgLongTime.
     */
    private static Toast toast = null;
    private static Toast longToast = null;
    
    private static final int duration = Toast.LENGTH_SHORT;
    
    /**
     * 取消toast
     */
    public static void cancelMsg(){
        // Cancels only the short toast; a showing long toast is left alone.
        if(toast != null)
            toast.cancel();
    }

    private static Toast getToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        return toast;
    }

    private static Toast getToastLongTime(Context context, String message) {
        if (longToast == null) {
            longToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            longToast.setText(message);
            longToast.setDuration(Toast.LENGTH_LONG);
        }
        return longToast;
    }

    /**
     * 显示提示信息
     * @param context
     * @param resId
     */
    public static void showMsg(Context context, int resId) {
        // Resolves the string resource with the given context, then delegates to the String
        // overload.
        showMsg(context, context.getResources().getString(resId));
    }

    /**
     * 显示提示信息
     * @param context
     * @param message
     */
    public static void showMsg(Context context, String message) {
        getToast(context, message).show();
    }

    /**
     * Goes through getToast, so the message uses the short duration on the shared short Toast.
     */
    public static void showMsgInCenterLong(Context context, String message) {
        Toast t = getToast(context, message);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
    
    /**
     * 显示提示信息
     * @param context
     * @param resId
     */
    public static void showMsgInCenterShort(Context context, int resId) {
        Toast t = getToast(context, context.getResources().getString(resId));
        t.setGravity(Gravity.CENTER, 0, 0);

        t.show();
    }
    
    /**
     * 显示提示信息
     * @param context
     * @param message
     */
    public static void showMsgInCenterShort(Context context, String message) {
        Toast t = getToast(context, message);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
    
    /**
     * 显示提示信息，时间Toast.LENGTH_LONG
     * @param context
     * @param message
     */
    public static void showMsgLongTime(Context context, String message) {
        // Uses the separate long Toast, which cancelMsg does not affect.
        getToastLongTime(context, message).show();
    }
}
