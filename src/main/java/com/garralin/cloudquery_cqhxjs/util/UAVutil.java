/*
 * Sends drawn parcel boundaries to an installed flight-control app. Each callUAV entry point
 * checks which packages from its package-to-scheme map are installed. It then writes the boundary
 * text, or a JSON array of boundaries in the batch form, to a timestamped .txt file under
 * PubDef.SHAPE_PATH. Finally goToThirdApp launches the app with a flydata/task URI whose shapefile
 * parameter points at that file. With one installed target the launch happens at once; with more,
 * an AppChooserDialog defers it to the user's choice. The AfterGotoApp listener runs only after a
 * launch has started; each early return shows a toast instead.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.view.AppChooserDialog;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAVutil {

    /**
     * The pattern runs from year down to "SS", the millisecond field printed with at least two
     * digits, so file names sort by time. Because this one formatter is shared by every call, two
     * writes in the same millisecond produce the same name.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.getDefault());

    // 调用飞控单个图斑
    public static void callUAV(Context context, Gallery project, AfterGotoApp listener) {
        // The first value of each pair is used unless it is empty: shape1 before shape, and task
        // name before gallery name. No tag is passed, so the launch URI carries no tag parameter.
        callUAV(context, project.getId(), TextUtils.isEmpty(project.getShape1()) ? project.getShape() : project.getShape1(), null, TextUtils.isEmpty(project.getTaskName()) ? project.getGalleryName() : project.getTaskName(), listener);
    }

    /**
     * Single-parcel path. The checks run in this order: an app is installed, the shape is
     * non-empty, and the file is written. A missing app is therefore reported even when the shape
     * is also empty. The file receives the plain boundary text, not JSON.
     */
    public static void callUAV(Context context, String projectId, String shape, String tag, String name, AfterGotoApp listener) {
        // Maps package name to URI scheme. Only keys that pass ShareDialog.isAppInstalled become
        // candidates, and the mapped value becomes the scheme of the launch URI. With one entry
        // there is at most one candidate.
        Map<String, String> appPackages = new HashMap<String, String>();
        appPackages.put("com.garralin.autopilot", "garralin");

        List<String> codes = new ArrayList<String>();
        for (String str : appPackages.keySet()) {
            if (ShareDialog.isAppInstalled(context, str)) {
                codes.add(str);
            }
        }

        if (CollectionUtil.isEmpty(codes)) {
            ToastUtil.showMsgInCenterLong(context, "请先安装飞控应用");
            return;
        }

        if (TextUtils.isEmpty(shape)) {
            ToastUtil.showMsgInCenterLong(context, "请先勾绘图斑");
            return;
        }
        // Removes the space after each comma before writing. For example, "POLYGON((1 2, 3 4))"
        // becomes "POLYGON((1 2,3 4))".
        shape = shape.replace(", ", ",");

        // The launch URI later points at SHAPE_PATH + separator + this name, so the write and the
        // launch must use the same shapeFileName.
        String shapeFileName = sdf.format(new Date()) + ".txt";
        if (!FileUtil.writeStrToFile(shape, PubDef.SHAPE_PATH, shapeFileName)) {
            ToastUtil.showMsgInCenterLong(context, "图斑边界信息写入本地失败!");
            return;
        }

        // With exactly one candidate the app is launched without a dialog, the listener is
        // notified, and the method returns.
        if (codes.size() == 1) {
            goToThirdApp(context, projectId, tag, name, appPackages, codes.get(0), shape, shapeFileName);
            if (listener != null) {
                listener.afterGotoApp();
            }
            return;
        }

        // With several candidates the launch waits for the user's pick. The file is already
        // written, and finalShape and finalShapeFileName carry the prepared values into the
        // callback.
        final AppChooserDialog dialog = new AppChooserDialog(context, codes);
        final String finalShape = shape;
        final String finalShapeFileName = shapeFileName;
        dialog.setListener(new AppChooserDialog.AppSelectListener() {

            @Override
            public void onAppSelected(String packageName) {
                goToThirdApp(context, projectId, tag, name, appPackages, packageName, finalShape, finalShapeFileName);

                dialog.dismiss();

                if (listener != null) {
                    listener.afterGotoApp();
                }
            }
        });

        // The dismiss listener is empty, so closing the chooser without a pick launches nothing
        // and never calls the listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.show();
        dialog.setWidthRatio(0.5);
    }

    // 重载方法 多项目批量调用
    public static void callUAV(Context context, List<ConfigTaskTuban> checkedTubans, String fieldName, String tag, AfterGotoApp listener) {
        if (CollectionUtil.isEmpty(checkedTubans)) {
            ToastUtil.showMsgInCenterLong(context, "请先选择图斑");
            return;
        }
        Map<String, String> appPackages = new HashMap<String, String>();
        appPackages.put("com.garralin.autopilot", "garralin");

        final List<String> installedApps = new ArrayList<String>();
        for (String str : appPackages.keySet()) {
            if (ShareDialog.isAppInstalled(context, str)) {
                installedApps.add(str);
            }
        }

        if (CollectionUtil.isEmpty(installedApps)) {
            ToastUtil.showMsgInCenterLong(context, "请先安装飞控应用");
            return;
        }

        final JSONArray basicArray = new JSONArray();
        final JSONArray namedArray = new JSONArray();

        for (ConfigTaskTuban tuban : checkedTubans) {
            // num counts matched fields so the scan can stop once shape, id and the optional name
            // are all found. A repeated f_shape or f_id also increments num, so it can end the
            // scan before the name field is reached.
            int num = 0;
            String shape = null;
            String id = null;
            String name = "";
            for (TaskField field : tuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape")) {
                    // A null value stays null so the empty check below rejects it; String.valueOf
                    // would turn it into the text "null".
                    shape = field.getValue() == null ? null : String.valueOf(field.getValue());
                    num++;
                } else if (field.f_fieldname.equals("f_id")) {
                    // Unlike the shape, the id is always passed through String.valueOf, so a null
                    // value becomes the text "null" and passes the empty check below.
                    id = String.valueOf(field.getValue());
                    num++;
                } else if (!TextUtils.isEmpty(fieldName) && field.f_fieldname.equals(fieldName)) {
                    name = String.valueOf(field.getValue());
                    num++;
                }
                if (num == 3) {
                    break;
                }
            }
            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsgInCenterLong(context, "请先勾绘图斑");
                return;
            }
            if (TextUtils.isEmpty(id)) {
                ToastUtil.showMsgInCenterLong(context, "图斑没有主键");
                return;
            }

            // Two forms per tuban: basic has id, wkt and tag; named adds the name. The named form
            // goes to com.garralin.autopilot and the basic form to any other package.
            JSONObject basicObject = new JSONObject();
            JSONObject namedObject = new JSONObject();

            // Both arrays gain one entry per tuban, in the same order. A JSONException aborts the
            // whole batch.
            try {
                basicObject.put("id", id);
                basicObject.put("wkt", shape.replace(", ", ","));
                basicObject.put("tag", tag);
                basicArray.put(basicObject);

                namedObject.put("id", id);
                namedObject.put("wkt", shape.replace(", ", ","));
                namedObject.put("name", name);
                namedObject.put("tag", tag);
                namedArray.put(namedObject);

            } catch (JSONException e) {
                ToastUtil.showMsgInCenterLong(context, "构造json失败");
                e.printStackTrace();
                return;
            }
        }


        // Because the map holds one package, every launch that gets this far takes this branch;
        // the dialog path below applies only when more packages are mapped.
        if (installedApps.size() == 1) {
            String shape;

            if ("com.garralin.autopilot".equals(installedApps.get(0))) {
                shape = namedArray.toString();
            } else {
                shape = basicArray.toString();
            }
            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsgInCenterLong(context, "请先勾绘图斑");
                return;
            }
            // The space after commas is removed from the whole serialized JSON, including any ", "
            // inside name or tag values.
            shape = shape.replace(", ", ",");

            // The file holds the entire array, one object per tuban with id, wkt, name and tag
            // fields; the receiving app gets only its path.
            String shapeFileName = sdf.format(new Date()) + ".txt";
            if (!FileUtil.writeStrToFile(shape, PubDef.SHAPE_PATH, shapeFileName)) {
                ToastUtil.showMsgInCenterLong(context, "图斑边界信息写入本地失败!");
                return;
            }
            // The batch URI carries no id, tag or name, so the app receives them only through the
            // file contents.
            goToThirdApp(context, appPackages, installedApps.get(0), shapeFileName);

            if (listener != null) {
                listener.afterGotoApp();
            }
            return;
        }

        // Here the file is written inside the callback, after the pick. Only the chosen app's form
        // is stored, and a dismissed dialog writes nothing.
        final AppChooserDialog dialog = new AppChooserDialog(context, installedApps);
        dialog.setListener(new AppChooserDialog.AppSelectListener() {

            @Override
            public void onAppSelected(String packageName) {
                String shape;

                if ("com.garralin.autopilot".equals(packageName)) {
                    shape = namedArray.toString();
                } else {
                    shape = basicArray.toString();
                }

                if (TextUtils.isEmpty(shape)) {
                    ToastUtil.showMsgInCenterLong(context, "请先勾绘图斑");
                    dialog.dismiss();
                    return;
                }
                shape = shape.replace(", ", ",");

                String shapeFileName = sdf.format(new Date()) + ".txt";
                if (!FileUtil.writeStrToFile(shape, PubDef.SHAPE_PATH, shapeFileName)) {
                    ToastUtil.showMsgInCenterLong(context, "图斑边界信息写入本地失败!");
                    dialog.dismiss();
                    return;
                }
                goToThirdApp(context, appPackages, packageName, shapeFileName);


                dialog.dismiss();

                if (listener != null) {
                    listener.afterGotoApp();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.show();
        dialog.setWidthRatio(0.5);

    }


    /**
     * Builds "<scheme>://flydata/task?businesstype=0&&id=...&&shape=&&shapefile=<path>". The shape
     * parameter is always empty because the geometry is read from the file. Only
     * com.garralin.autopilot also receives user id, user name, token, app key and name. The tag is
     * added only when non-empty.
     */
    private static void goToThirdApp(Context context, String projectId, String tag, String name, Map<String, String> appPackages, String packageName, String shape, String shapeFileName) {
        Intent it = new Intent();

        String userName = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");
        // The cast requires the application object to be a SurveyApp; any other type throws
        // ClassCastException.
        String token = StringUtil.getString(((SurveyApp) context.getApplicationContext()).getMyAccount().uisToken, "null", "");
        String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        String uri;
        if (TextUtils.isEmpty(tag)) {
            if ("com.garralin.autopilot".equals(packageName)) {
                // The separators are mixed: "&&" between most parameters, but a single "&" before
                // userid and username, and the receiver parses this exact form. Values are
                // inserted without URL encoding, so an "&", "=" or space in an id, name or tag
                // changes how the query splits.
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&shapefile=%s&userid=%s&username=%s&token=%s&&appkey=%s&&name=%s",
                        appPackages.get(packageName), "0", projectId, "", PubDef.SHAPE_PATH + File.separator + shapeFileName, userId, userName, token,
                        "YOUR_APP_KEY", name);
            } else {
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&shapefile=%s", appPackages.get(packageName), "0", projectId,
                        "", PubDef.SHAPE_PATH + File.separator + shapeFileName);

            }
        } else {
            // The tag goes between shape and shapefile in both forms.
            if ("com.garralin.autopilot".equals(packageName)) {
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&tag=%s&&shapefile=%s&userid=%s&username=%s&token=%s&&appkey=%s&&name=%s",
                        appPackages.get(packageName), "0", projectId, "", tag, PubDef.SHAPE_PATH + File.separator + shapeFileName, userId, userName, token,
                        "YOUR_APP_KEY", name);
            } else {
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&tag=%s&&shapefile=%s", appPackages.get(packageName), "0", projectId,
                        "", tag, PubDef.SHAPE_PATH + File.separator + shapeFileName);

            }
        }
        it.setData(Uri.parse(uri));
        // setPackage sends the intent only to the chosen package, even when other apps handle the
        // same scheme.
        it.setPackage(packageName);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, for
        // example the application context.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }


    /**
     * Batch variant of the launch above. It sends no id, tag or name, only the shape file path
     * plus the user fields for com.garralin.autopilot.
     */
    private static void goToThirdApp(Context context, Map<String, String> appPackages, String packageName, String shapeFileName) {
        Intent it = new Intent();

        String userName = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");
        String token = StringUtil.getString(((SurveyApp) context.getApplicationContext()).getMyAccount().uisToken, "null", "");
        String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        String uri;

        if ("com.garralin.autopilot".equals(packageName)) {
            uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&shapefile=%s&userid=%s&username=%s&token=%s&&appkey=%s",
                    appPackages.get(packageName), "0", PubDef.SHAPE_PATH + File.separator + shapeFileName, userId, userName, token,
                    "YOUR_APP_KEY");
        } else {
            uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&shapefile=%s", appPackages.get(packageName), "0",
                    PubDef.SHAPE_PATH + File.separator + shapeFileName);
        }
        it.setData(Uri.parse(uri));
        it.setPackage(packageName);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }


    /**
     * Called after a flight app launch has been started. It is not called when validation fails,
     * the file write fails, or the chooser is dismissed.
     */
    public interface AfterGotoApp {
        void afterGotoApp();
    }
}
