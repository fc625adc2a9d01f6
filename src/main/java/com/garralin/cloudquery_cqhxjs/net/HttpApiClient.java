/*
 * Wraps one shared OkHttpClient in RxJava Observables that send requests to a server whose base
 * address arrives as prefix. Each subscription builds a fresh request, attaches the cookie stored
 * in SurveyLogic.MAP_SESSION for that exact prefix, and enqueues it asynchronously. The endpoint
 * methods only assemble a path or form fields and delegate to getText, getServerRows,
 * postMultipart or postFile. Those four parse the server's JSON envelope and, when its status is
 * "ok", emit the payload wrapped as {"data":...}, or "" when it is empty. getBytes and
 * getPlainText emit the raw body instead. Connection refusals and timeouts become short Chinese
 * user messages.
 */
package com.garralin.cloudquery_cqhxjs.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import com.garralin.cloudquery_cqhxjs.app.ServerBackInfo;
import com.garralin.cloudquery_cqhxjs.app.ServerBackRowsInfo;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP请求工具
 */
public class HttpApiClient {

    /**
     * Built once in the constructor and shared by every request, so all calls use the same
     * connection pool and 60-second connect, read and write timeouts.
     */
    private OkHttpClient client;
    /**
     * volatile is needed for the double-checked locking in getInstance: without it, another thread
     * could see a reference to an instance that is not fully constructed.
     */
    private static volatile HttpApiClient instance;
    /**
     * Every file attached through postMultipart is declared as image/png, whatever its actual
     * content.
     */
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private HttpApiClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both passed the first check from each creating a client.
     */
    public static HttpApiClient getInstance() {
        if (instance == null) {
            synchronized (HttpApiClient.class) {
                if (instance == null) {
                    instance = new HttpApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Any RuntimeException from fastjson, such as one caused by malformed JSON, is swallowed and
     * turned into null. Every caller reports null as "服务器返回数据异常" rather than crashing on the
     * OkHttp callback thread.
     */
    private static <T> T parseInfo(String data, Class<T> clazz) {
        try {
            return JSON.parseObject(data, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Observable<String> getSync(String prefix, String lastSyncTime, boolean isRelationTable) {
        // lastSyncTime is inserted into the query exactly as given. The reply goes through
        // getText, so the emitted payload is the envelope's data field.
        return getText(prefix, String.format(Locale.getDefault(), "/sync/getSync.action?lastSyncTime=%s", lastSyncTime));
    }

    public Observable<String> getMyInterestGroups(String prefix, int page, int rows) {
        // Goes through getServerRows, so the payload comes from the envelope's rows field, not
        // data. For page 2 and rows 20, the path ends in ?page=2&rows=20.
        return getServerRows(prefix, String.format(Locale.getDefault(), "/interestPoint/getMyInterestGroups.action?page=%d&rows=%d", page, rows));
    }

    /**
     * 获取业务列表
     *
     * @param prefix 接口地址
     * @return 服务器返回String(JSON格式)
     */
    public Observable<String> getBizList(String prefix) {
        return getText(prefix, "/mywork/getBizList.action");
    }

    /**
     * 获取我的项目列表
     *
     * @param prefix 接口地址
     * @return 服务器返回String
     */
    public Observable<String> getMyProjectList(String prefix) {
        return getText(prefix, "/mywork/getMyPrjList.action");
    }

    /**
     * Unlike getSync, a missing time is allowed. With lastSyncTime null or "" and baseId "b1", the
     * path is /sync/getSyncOne.action?baseId=b1. With a time t, it is ?lastSyncTime=t&baseId=b1.
     */
    public Observable<String> getSyncOne(String prefix, String lastSyncTime, String baseId, boolean isRelationTable) {
        String url;
        if (TextUtils.isEmpty(lastSyncTime)) {
            url = String.format(Locale.getDefault(), "/sync/getSyncOne.action?baseId=%s", baseId);
        } else {
            url = String.format(Locale.getDefault(), "/sync/getSyncOne.action?lastSyncTime=%s&baseId=%s",
                    lastSyncTime, baseId);
        }
        return getText(prefix, url);
    }

    /**
     * Sends a multipart form POST made of the text fields in nameValue plus one part per file. The
     * reply is handled like getText's, except that only blank data, not the literal "null", counts
     * as empty. Nothing is sent until the returned Observable is subscribed, and each subscription
     * sends the request again.
     */
    private Observable<String> postMultipart(String prefix, String path, Map<String, String> nameValue, List<File> upload) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // Defaults to the empty string, so a prefix with no stored session still gets a
                // Cookie header, only an empty one.
                String session = "";
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // Either argument may be null, which simply contributes no parts. The fields are
                // added in the map's iteration order, and a HashMap gives no fixed order.
                if (nameValue != null) {
                    for (String key : nameValue.keySet()) {
                        builder.addFormDataPart(key, nameValue.get(key));
                    }
                }
                if (upload != null) {
                    for (File file : upload) {
                        // Both the part name and the filename are the file's own name. For
                        // "a.png", the part is named a.png and carries the file's bytes as
                        // image/png.
                        builder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                    }
                }
                // The session is looked up by the exact prefix string, so a prefix that differs by
                // even a trailing slash finds no cookie.
                if (SurveyLogic.MAP_SESSION.containsKey(prefix)) {
                    session = SurveyLogic.MAP_SESSION.get(prefix);
                }
                MultipartBody requestBody = builder.build();
                Request.Builder request = new Request.Builder();
                // header() replaces any earlier User-Agent, while addHeader() appends the Cookie
                // header. The full URL is plain concatenation, so path must begin with "/" when
                // prefix does not end with one.
                request.url(prefix + path).header("User-Agent", "OkHttp Headers.java").addHeader("Cookie", session);
                String logMsg = "url: " + prefix + path;
                Log.i("test", logMsg);
                // Only the URL is written to the network log; the form fields and files are not.
                LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                request.post(requestBody);
                Request req = request.build();
                // enqueue returns at once, and the callbacks run on OkHttp's dispatcher threads.
                // Every emission therefore happens off the subscribing thread unless the caller
                // switches schedulers.
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String logMsg = prefix + path + " , error: " + e.getMessage();
                        Log.e("test", logMsg);
                        LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null
                                && ((e.getMessage().startsWith("Failed to connect to"))
                                || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if(e.getMessage() != null
                                && (e.getMessage().equalsIgnoreCase("connect timed out")
                                || e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            emitter.onError(new Throwable("网络连接较慢"));
                        } else {
                            // Any other IOException, including one with a null message, is passed
                            // on unchanged so the caller can inspect it.
                            emitter.onError(e);
                        }
                        // An RxJava create-emitter ignores onComplete once onError has been
                        // delivered, so this call has effect only if nothing terminal was emitted
                        // before.
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // isSuccessful is true only for 2xx codes; redirects that OkHttp does not
                        // follow and all error codes take the else branch.
                        if (response.isSuccessful()) {
                            // string() reads the whole body into memory and closes it, so the body
                            // cannot be read a second time below.
                            String data = response.body().string();
                            String logMsg = prefix + path + " " + data;
                            Log.i("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());

                            // The early return skips the later onComplete and cancel. That is
                            // harmless here, because onError has already terminated the stream and
                            // the body is already closed.
                            ServerBackInfo info = parseInfo(data, ServerBackInfo.class);
                            if (info == null) {
                                emitter.onError(new Throwable("服务器返回数据异常"));
                                return;
                            }
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());

                            // The status is matched to "ok" ignoring case, so "OK" and "Ok"
                            // succeed. Any other status reports the server's message as the error.
                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok")) {
                                String content = info.getData();
                                // Data that is null or only whitespace is emitted as "" rather
                                // than wrapped, so subscribers must check for an empty string
                                // before parsing.
                                if (content == null || content.trim().equals("")) {
                                    emitter.onNext("");
                                } else {
                                    // The envelope carries data as JSON text. For data [1,2], the
                                    // emitted string is {"data":[1,2]}, which callers can parse as
                                    // one object whatever the payload's own shape.
                                    content = "{\"data\":" + content + "}";
                                    emitter.onNext(content);
                                }

                            } else {
                                emitter.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            // Failed HTTP statuses are logged with both the code and the reason
                            // phrase before the error is emitted.
                            String logMsg = prefix + path + " , error: " + response.code() + ", " + response.message();
                            Log.e("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                            // Closing releases the unread body and its connection. code() and
                            // message() come from the status line, not the body, so they are still
                            // usable after close.
                            response.close();
                            // When response.code() equals 404, the maintenance message is used. Any
                            // other value is reported as the code and response.message(), joined by a
                            // space.
                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                emitter.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        // Reached after both the success and the HTTP-error branches. After an
                        // onError it is ignored, as in onFailure.
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * 获取反馈列表
     *
     * @param type 查询条件序号
     */
    public Observable<String> getFeedbackByCondition(SurveyApp app, int type) {
        // The index value is appended to the query as an integer. The server address comes from
        // the app's SurveyLogic, not from a prefix argument.
        String path = "/feedback/getByCondition?&index=" + type;
        return getText(app.getSurveyLogic().getUrlPrefix(), path);
    }

    /**
     * 提交云查询错误反馈（POST）
     *
     * @param cloudId   云查询ID
     * @param id        用户ID
     * @param userName  用户名
     * @param name      版本号
     * @param phone     反馈人联系方式
     * @param level     错误类型
     * @param content   反馈内容
     * @param paths     附件
     */
    public Observable<String> postCloudQueryError(SurveyApp app, String cloudId, String id, String userName, String name, String phone, String level, String content, List<File> paths) {
        // A HashMap holds the fields, so each key appears once. The caller-supplied values are
        // sent as given, including phone even when empty.
        Map<String, String> nameValuePair = new HashMap<>();
        nameValuePair.put("cloudIds", cloudId);
        nameValuePair.put("userId", id);
        nameValuePair.put("username", userName);
        // Device model and OS release are read from android.os.Build at call time, not supplied by
        // the caller.
        nameValuePair.put("phoneType", Build.MODEL);
        nameValuePair.put("androidVersion", Build.VERSION.RELEASE);
        nameValuePair.put("version", name);
        nameValuePair.put("phone", phone);
        nameValuePair.put("errortype",level);
        nameValuePair.put("content", content);
        String path = "/feedbackCloudQuery/addCloudQueryErrorDesc.action";
        return postMultipart(app.getSurveyLogic().getUrlPrefix(), path, nameValuePair, paths);
    }

    /**
     * 提交反馈（POST）
     *
     * @param id        反馈ID
     * @param userName  用户名
     * @param content   反馈内容
     * @param level     反馈级别
     * @param phone     反馈人联系方式，可为空
     * @param paths     附件
     */
    public Observable<String> postFeedback(SurveyApp app, String id, String userName, String content, String level, String phone, List<File> paths) {
        Map<String, String> nameValuePair = new HashMap<>();
        nameValuePair.put("id", id);
        nameValuePair.put("username", userName);
        nameValuePair.put("content", content);
        nameValuePair.put("level", level);
        nameValuePair.put("phoneType", Build.MODEL);
        nameValuePair.put("androidVersion", Build.VERSION.RELEASE);
        // An empty or null phone leaves the field out entirely, so the server receives no phone
        // part rather than an empty one.
        if(!TextUtils.isEmpty(phone)){
            nameValuePair.put("phone",phone);
        }
        String path = "/feedback/addFeedback";
        return postMultipart(app.getSurveyLogic().getUrlPrefix(), path, nameValuePair, paths);
    }

    /**
     * 上传同步
     *
     * @param prefix   接口地址
     * @param list     要同步的id
     * @param baseId   附件的文件名
     * @param filePath 上传的附件，为空时不上传附件
     * @return 服务器返回String(JSON格式)
     */
    public Observable<String> uploadSync(String prefix, String list, String baseId, File filePath) {
        // The id list goes into the query as given. With no file, the sync is a plain GET through
        // getText. Otherwise the same URL receives a multipart POST through postFile, with baseId
        // used as the uploaded file's name.
        String url = String.format(Locale.getDefault(), "/sync/uploadSync.action?ids=%s", list);
        return filePath == null ? getText(prefix, url) : postFile(prefix, url, baseId, filePath);
    }

    /**
     * Emits the raw response body as a byte array with no envelope parsing. This suits binary
     * downloads, which the text methods would have to decode.
     */
    public Observable<byte[]> getBytes(String prefix, String path) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {

            @Override
            public void subscribe(final ObservableEmitter<byte[]> emitter) {
                String session = "";
                if (SurveyLogic.MAP_SESSION.containsKey(prefix)) {
                    session = SurveyLogic.MAP_SESSION.get(prefix);
                }
                Request.Builder request = new Request.Builder();
                request.url(prefix + path).header("User-Agent", "OkHttp Headers.java").addHeader("Cookie", session);
                String logMsg = "url: " + prefix + path;
                Log.i("test", logMsg);
                LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                Request req = request.build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String logMsg = prefix + path + " , error: " + e.getMessage();
                        Log.e("test", logMsg);
                        LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (
                                (e.getMessage().startsWith("Failed to connect to"))
                                        || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if(e.getMessage() != null
                                && (e.getMessage().equalsIgnoreCase("connect timed out")
                                || e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            emitter.onError(new Throwable("网络连接较慢"));
                        }

                        else
                            emitter.onError(e);
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String logMsg = prefix + path;
                            Log.i("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());

                            // bytes() loads the entire body into memory, so very large downloads
                            // are held in full before emission.
                            byte[] data = response.body().bytes();
                            emitter.onNext(data);
                        } else {
                            String logMsg = prefix + path + " , error: " + response.code() + ", " + response.message();
                            Log.e("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                            // A 404 maps to the maintenance message. Any other failure code uses
                            // the response body text itself as the error message, so the error
                            // carries whatever the server sent back.
                            if (response.code() == 404) {
                                response.close();
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                // string() reads and closes the body here, so this branch needs no
                                // explicit close.
                                emitter.onError(new Throwable(response.body().string()));
                            }
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * The general GET path that most endpoint methods delegate to. It adds the session cookie,
     * logs the URL and the reply, unwraps the ServerBackInfo envelope, and emits either "" or
     * {"data":...}.
     */
    public Observable<String> getText(String prefix, String path) {
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                String session = "";
                if (SurveyLogic.MAP_SESSION.containsKey(prefix)) {
                    session = SurveyLogic.MAP_SESSION.get(prefix);
                }
                Request.Builder request = new Request.Builder();
                request.url(prefix + path).header("User-Agent", "OkHttp Headers.java").addHeader("Cookie", session);
                String logMsg = "url: " + prefix + path;
                Log.i("test", logMsg);
                LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                Request req = request.build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String logMsg = prefix + path + " , error: " + e.getMessage();
                        Log.e("test", logMsg);
                        LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (
                                (e.getMessage().startsWith("Failed to connect to"))
                                        || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if(e.getMessage() != null
                                && (e.getMessage().equalsIgnoreCase("connect timed out")
                                || e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            emitter.onError(new Throwable("网络连接较慢"));
                        }
                        else
                            emitter.onError(e);
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String data = response.body().string();
                            String logMsg = prefix + path + " " + data;
                            Log.i("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());

                            ServerBackInfo info = parseInfo(data, ServerBackInfo.class);
                            if (info == null) {
                                emitter.onError(new Throwable("服务器返回数据异常"));
                                return;
                            }
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());

                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok")) {
                                String content = info.getData();
                                // Unlike postMultipart and postFile, the trimmed data is first
                                // passed through StringUtil.getStringIgnoreCase with "null" and ""
                                // before the empty check.
                                if (content == null || StringUtil.getStringIgnoreCase(content.trim(), "null", "").equals("")) {
                                    emitter.onNext("");
                                } else {
                                    content = "{\"data\":" + content + "}";
                                    emitter.onNext(content);
                                }
                            } else {
                                // A non-ok status becomes an error whose message is the envelope's
                                // message, filtered through StringUtil.getString with "null" and
                                // "".
                                emitter.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            String logMsg = prefix + path + " , error: " + response.code() + ", " + response.message();
                            Log.e("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                            // As in postMultipart, the status code and reason remain readable
                            // after the body is closed.
                            response.close();
                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Same request and error handling as getText, but the reply is parsed as ServerBackRowsInfo
     * and the payload comes from its rows field. It is still wrapped under a "data" key, so
     * subscribers parse both methods' output the same way.
     */
    public Observable<String> getServerRows(String prefix, String path) {
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                String session = "";
                if (SurveyLogic.MAP_SESSION.containsKey(prefix)) {
                    session = SurveyLogic.MAP_SESSION.get(prefix);
                }
                Request.Builder request = new Request.Builder();
                request.url(prefix + path).header("User-Agent", "OkHttp Headers.java").addHeader("Cookie", session);
                String logMsg = "url: " + prefix + path;
                Log.i("test", logMsg);
                LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                Request req = request.build();
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String logMsg = prefix + path + " , error: " + e.getMessage();
                        Log.e("test", logMsg);
                        LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (
                                (e.getMessage().startsWith("Failed to connect to"))
                                        || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if(e.getMessage() != null
                                && (e.getMessage().equalsIgnoreCase("connect timed out")
                                || e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            emitter.onError(new Throwable("网络连接较慢"));
                        }else
                            emitter.onError(e);
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String data = response.body().string();
                            String logMsg = prefix + path + " " + data;
                            Log.i("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());

                            ServerBackRowsInfo info = parseInfo(data, ServerBackRowsInfo.class);
                            if (info == null) {
                                emitter.onError(new Throwable("服务器返回数据异常"));
                                return;
                            }
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());

                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok")) {
                                // For rows [{"id":1}], the emitted string is {"data":[{"id":1}]}.
                                // Blank rows give "".
                                String content = info.getRows();
                                if (content == null || content.trim().equals("")) {
                                    emitter.onNext("");
                                } else {
                                    content = "{\"data\":" + content + "}";
                                    emitter.onNext(content);
                                }
                            } else {
                                emitter.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            String logMsg = prefix + path + " , error: " + response.code() + ", " + response.message();
                            Log.e("test", logMsg);
                            LogWriter.writeNetLog(logMsg, System.currentTimeMillis());
                            response.close();
                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * 项目编辑功能中的更新基础信息
     *
     * @param prefix    地址
     * @param id        项目id
     * @param name      项目名称
     * @param type      项目类型
     * @param base64    项目描述
     * @return Observable<String>
     */
    public Observable<String> updateAppBasic(String prefix, String id, String name, String type, String base64) {
        String path;
        // id goes into the query as given; name, type and the base64 text are percent-encoded, so a
        // '+', '&' or '#' in them reaches the server as typed.
        path = String.format(Locale.getDefault(), "/jctb/updateAppbasic.action?id=%s&heading=%s&type=%s&desc=%s", id, Uri.encode(name), Uri.encode(type), Uri.encode(base64));
        return getText(prefix, path);
    }

    /**
     * Emits the body text as-is: no envelope parsing, no logging, and no mapping of failures to
     * user messages.
     */
    public Observable<String> getPlainText(String prefix, String path) {
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                String session = "";
                final String url = prefix + path;
                if (SurveyLogic.MAP_SESSION.containsKey(prefix)) {
                    session = SurveyLogic.MAP_SESSION.get(prefix);
                }
                Request request = new Request.Builder()
                        .header("User-Agent", "OkHttp Headers.java").addHeader("Cookie", session)
                        .url(url)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The call is cancelled before the error is emitted. The IOException is
                        // kept as the cause of a new Throwable, so its message is reachable only
                        // through getCause or the wrapper's derived message.
                        call.cancel();
                        emitter.onError(new Throwable(e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String content = response.body().string();
                            // onComplete follows onNext only on success; the error branch
                            // terminates with onError alone.
                            emitter.onNext(content);
                            emitter.onComplete();
                        } else {
                            // Only response.message() is used as the error message; response.code() is not
                            // included.
                            emitter.onError(new Throwable(response.message()));
                            // The body is closed after the error is emitted, because the body is
                            // never read in this branch.
                            response.close();
                        }
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * 根据业务ID 查询项目列表String
     *
     * @param prefix 地址，接口
     * @param bizId  业务ID
     * @return Observable
     */
    public Observable<String> getProjectsByBizId(String prefix, String bizId) {
        // The business id goes into the query as given, and the reply passes through getText's
        // envelope handling.
        return getText(prefix, String.format(Locale.getDefault(), "/mywork/getPrjListByBizId.action?bizId=%s", bizId));
    }

    public Observable<String> checkUpdate(String prefix, int version) {
        // The integer version is appended to the query directly; the server decides whether a
        // newer build exists.
        String path = "/appConfig/checkUpdate1.action?version=" + version;
        return getText(prefix, path);
    }

    /**
     * Uploads one file as a multipart part named "file" whose filename is name. The reply is
     * parsed like getText's, but neither the URL nor the reply is written to the network log.
     */
    public Observable<String> postFile(final String prefix, final String path, final String name, final File file) {
        final String url = prefix + path;
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", name, RequestBody.create(MediaType.parse("multipart/form-data"), new File(file.getPath())))
                        .build();

                // The same session rule as the other methods applies: the cookie is keyed by the
                // exact prefix, or is empty.
                String session = SurveyLogic.MAP_SESSION.containsKey(prefix) ? SurveyLogic.MAP_SESSION.get(prefix) : "";
                Request request = new Request.Builder()
                        .header("User-Agent", "OkHttp Headers.java").addHeader("Cookie", session)
                        .url(url)
                        .post(requestBody)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {


                        // Failures are written only to Logcat, not through LogWriter, but they are
                        // classified into the same user messages as in getText.
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (
                                (e.getMessage().startsWith("Failed to connect to"))
                                        || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if(e.getMessage() != null
                                && (e.getMessage().equalsIgnoreCase("connect timed out")
                                || e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            emitter.onError(new Throwable("网络连接较慢"));
                        }
                        else
                            emitter.onError(e);

                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read and closed inside the parse call, and the raw text
                            // is neither logged nor kept.
                            ServerBackInfo info = parseInfo(response.body().string(), ServerBackInfo.class);
                            if (info == null) {
                                emitter.onError(new Throwable("服务器返回数据异常"));
                                return;
                            }
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());

                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok")) {
                                String content = info.getData();
                                if (content == null || content.trim().equals("")) {
                                    emitter.onNext("");
                                } else {
                                    content = "{\"data\":" + content + "}";
                                    emitter.onNext(content);
                                }

                            } else {
                                emitter.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            // The body is closed before the code is checked; the status line stays
                            // available, so the 404 test still works.
                            response.close();
                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                emitter.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }
}
