/*
 * Shows and edits one TaskWjbsTb record's bslx, xmyt, wyhcjl, jsqk figures, signature and voice
 * notes, and tells its host whether anything differs from the loaded state. onCreateView registers
 * two broadcast receivers, binds the views, then fills them from the record, keeping each loaded
 * value in an origin field and the working choice in a now field or an editor. The bslx, xmyt and
 * jsqk popups are PopupWindows built on first use and reused; the jsqk popup writes straight into
 * the record, while save copies working values into whatever gallery the host passes. checkChange
 * compares working values against the origin fields, and saveOk makes the current values the new
 * baseline. Voice notes play through AudioPlayer, downloading a missing local file first, and a
 * long press offers deletion.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Type;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:外部信息
 */
public class WjbsExternalSituationFragment extends BaseWithAudioFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Sticky change flag: addAudio, a successful voice delete and checkChange set it, and only
     * saveOk clears it, so once raised it stays true until a save is acknowledged.
     */
    private boolean isChange;
    //语音
    private CommonAdapter<Media> audioAdapter;
    /**
     * This exact list instance is handed to audioAdapter in initRecycler, so it is always cleared
     * and refilled in place; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * isPlay and playMedia together mark which item is playing; a click on the same Media object
     * while isPlay is true stops playback instead of restarting it.
     */
    private boolean isPlay;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Compared by reference in the click handler, so it matches only the very Media object that
     * started playing, not an equal copy.
     */
    private Media playMedia;

    /**
     * Drawable of the row whose animation was last started during binding; click, completion and
     * error handlers reset it to frame 0 and stop it, whichever row it belongs to.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Shared buffer passed to GalleryDao calls and the download so they can report failure text,
     * which is then shown in toasts or wrapped in an IOException.
     */
    private StringBuffer error = new StringBuffer();
    private RecyclerView audioRecordRecycler;
    private TextView tv_wjbs_bslx;
    private TextView tv_wjbs_xmyt;
    private TextView tv_wjbs_jsqk;
    private EditText et_wjbs_wyhcjl;
    private ImageView iv_input_wyhcjl;
    private PopupWindow popupWindow;
    private View popView;
    private View popBack;
    private TextView popTitle;
    private TextView popRighttv;
    private RecyclerView popRecyclerView;
    private View ly_st_type_bottom;
    private View ly_cancel;
    private View ly_confirm;
    private CommonAdapter<Type> commonAdapter;
    /**
     * Fixed xmyt options rebuilt in initDatas; their isSelect flags hold the in-progress
     * multi-selection of the xmyt popup, while nowXmyt changes only when that popup is confirmed.
     */
    private List<Type> typesXmyt = new ArrayList<>();

    private PopupWindow popupWindowBslx;
    private View popViewBslx;
    private View popBackBslx;
    private TextView popTitleBslx;
    private RecyclerView popRecyclerViewBslx;
    private CommonAdapter<Type> commonAdapterBslx;
    /**
     * Fixed bslx options rebuilt in initDatas; the popup keeps exactly one isSelect flag true
     * after a pick.
     */
    private List<Type> typesBslx = new ArrayList<>();

    //绑定数据所选类型
    private String nowBslx;
    /**
     * Comma-joined codes confirmed in the xmyt popup, for example "ZZ,HS"; starts equal to
     * originXmyt and is written to the record by save.
     */
    private String nowXmyt;
    //数据库保存的原始数据
    private String originBslx;
    /**
     * Baseline values captured in initDatas and replaced by setOrginGallery after a save;
     * checkChange and checkChangeWithoutAudio compare the working values against them.
     */
    private String originXmyt;
    private String originWyhcjl;
    //建设情况
    private String originJsmj;
    private String originJssl;
    private String originYsmj;
    private String originYssl;
    private String originRzmj;
    private String originRzsl;
    /**
     * Editors inside the jsqk popup; they stay null until that popup is opened the first time,
     * which is why checkChange, checkChangeWithoutAudio and save skip them while null.
     */
    private GwEditText et_jsmj;
    private GwEditText et_jssl;
    private GwEditText et_ysmj;
    private GwEditText et_yssl;
    private GwEditText et_rzmj;
    private GwEditText et_rzsl;

    //电子签名
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * Signature as stored when loaded or last saved; checkChange compares gallery.getSign() with
     * it, so a signature arriving through SignResultReceiver counts as a change.
     */
    private String originSign;

    private RelativeLayout signView;
    private ImageView signImg;
    private TextView signName;
    private ImageView signIcon;

    private SignResultReceiver signResultReciver;

    /**
     * Takes the Base64 text from the "sign" extra, stores it on the record and shows it decoded in
     * signImg; because it writes the record directly, no other step is needed for save or
     * checkChange to see the new signature.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String sign = intent.getStringExtra("sign");
                if (gallery != null) {
                    gallery.setSign(sign);
                    if (signImg != null) {
                        // The text is decoded twice, once for the bytes and once for their length,
                        // so both calls must agree on the same input.
                        signImg.setImageBitmap(
                                BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                    }
                }

            }
        }
    }

    private ActivityResultReceiver activityResultReceiver;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * Relays broadcasts to this fragment's onActivityResult; -9876 is just the fallback
     * getIntExtra returns when an extra is absent, so an intent missing request_code or
     * result_code is ignored.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Host context from the argument constructor; the popups and the input method manager cast it
     * to Activity, so it has to be an Activity for those paths to work.
     */
    private Context mContext;
    private ScrollLayout scrollLayout;
    /**
     * Record being edited; the signature receiver and the jsqk popup's confirm button write into
     * it immediately, while the bslx, xmyt and wyhcjl values reach a record only through save.
     */
    private com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb gallery;
    /**
     * When true, the wyhcjl editor is disabled, voice notes come from getOnlineMediaList instead
     * of the database, and playback uses each note's download URL.
     */
    private boolean mIsOnlinePreview;

    /**
     * Leaves mContext, scrollLayout and gallery null; initDatas then fills no view because its
     * whole body is guarded by gallery != null.
     */
    public WjbsExternalSituationFragment() {
    }

    /**
     * Stores the host context, the ScrollLayout every popup is anchored to, the record and the
     * preview flag for use once the view is created.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public WjbsExternalSituationFragment(Context context, ScrollLayout scrollLayout, com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb gallery, boolean isOnlinePreview) {
        this.mContext = context;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * Order matters: receivers are registered first, initView binds views and creates
     * audioAdapter, and initDatas then writes into those views, so initDatas cannot run before
     * initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_wjbs_wyxx, container, false);
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    /**
     * Binds the header views, wires them to onClick, installs the keyboard-visibility listener and
     * builds the voice-note list; no record data is read here.
     */
    private void initView() {

        tv_wjbs_bslx = rootView.findViewById(R.id.tv_wjbs_bslx);
        tv_wjbs_xmyt = rootView.findViewById(R.id.tv_wjbs_xmyt);
        tv_wjbs_jsqk = rootView.findViewById(R.id.tv_wjbs_jsqk);
        et_wjbs_wyhcjl = rootView.findViewById(R.id.et_wjbs_wyhcjl);
        iv_input_wyhcjl = rootView.findViewById(R.id.iv_input_wyhcjl);

        signName = rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);

        tv_wjbs_bslx.setOnClickListener(this);
        tv_wjbs_xmyt.setOnClickListener(this);
        tv_wjbs_jsqk.setOnClickListener(this);
        iv_input_wyhcjl.setOnClickListener(this);

        signView.setOnClickListener(this);
        // On every layout pass estimates whether the soft keyboard is up and forwards the result
        // to onKeyBoardLister when one has been set through setOnKeyBoardLister.
        et_wjbs_wyhcjl.getViewTreeObserver()
                .addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //获取当前界面可视部分
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        //获取屏幕的高度
                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                        //此处就是用来获取键盘的高度的，在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                        int heightDifference = screenHeight - r.bottom;
                        // The keyboard counts as shown when it hides more than a third of the
                        // screen: with a root height of 1920 and a visible bottom of 1100 the
                        // difference is 820, above 640, so visible is true; a bottom of 1800 gives
                        // 120 and false.
                        boolean visible = heightDifference > screenHeight / 3;
                        if (onKeyBoardLister!=null){
                            onKeyBoardLister.showBaord(visible);
                        }
                    }
                });
        // The recycler and its adapter must exist before initDatas runs, because initDatas
        // notifies audioAdapter after filling audioMedias.
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();
    }

    /**
     * Copies the stored record into the views and into the origin and now fields, loads voice
     * notes, shows any saved signature and rebuilds both option lists with isSelect flags derived
     * from the stored codes.
     */
    private void initDatas() {

        if (gallery != null) {
            // In preview mode the wyhcjl text is read-only; the bslx, xmyt and jsqk views keep
            // their click listeners either way.
            if (mIsOnlinePreview) {
                et_wjbs_wyhcjl.setEnabled(false);
            } else {
                et_wjbs_wyhcjl.setEnabled(true);
            }

            // Null or empty wyhcjl leaves the editor's layout text in place; originWyhcjl is still
            // taken from the record, so checkChange compares against null or "".
            if (gallery.getWyhcjl() != null && !gallery.getWyhcjl()
                    .equals("")) {
                et_wjbs_wyhcjl.setText(gallery.getWyhcjl());
            }

            //获取数据库中保存的原始数据
            originBslx = gallery.getBslx();
            // A null xmyt becomes "" for both the origin and the working value, while bslx is
            // copied as is; the change checks normalize both sides with StringUtil.getString
            // before comparing.
            originXmyt = StringUtil.getString(gallery.getXmyt(), "");
            nowBslx = originBslx;
            nowXmyt = originXmyt;
            originWyhcjl = gallery.getWyhcjl();

            originJsmj = gallery.getJsmj();
            originJssl = gallery.getJssl();
            originYsmj = gallery.getYsmj();
            originYssl = gallery.getYssl();
            originRzmj = gallery.getRzmj();
            originRzsl = gallery.getRzsl();

            //获取音频
            audioMedias.clear();
            // Only media of type 3 count as voice notes; in preview they are filtered from the
            // online list, otherwise GalleryDao loads type 3 media of this record in ascending
            // order directly into audioMedias.
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media.getType() == 3) {
                            audioMedias.add(media);
                        }
                    }
                    // Orders notes by their time strings compared character by character, so the
                    // order is chronological only when every time uses the same fixed-width
                    // format.
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        //按时间正序排序
                        private int compareByTime(Media obj1, Media obj2) {
                            // 默认按时间正序排序
                            String time1 = StringUtil.getString(obj1.getTime(), "null", "");
                            String time2 = StringUtil.getString(obj2.getTime(), "null", "");
                            return time1.compareTo(time2);
                        }

                        @Override
                        public int compare(Media m1, Media m2) {
                            return compareByTime(m1, m2);
                        }
                    });
                    // The adapter wraps this same list, so a notify is enough to redraw it with
                    // the new contents.
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // The DAO call reports success through its return value and fills audioMedias and
                // error by side effect; on failure the list may still hold whatever the call
                // added.
                if (GalleryDao.getInstance(getActivity())
                        .getMediaListByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            //签名
            if (gallery.getSign() != null && !gallery.getSign()
                    .equals("")) {
                // A stored signature is decoded from Base64 into a bitmap; without one signImg
                // keeps its layout image.
                signImg.setImageBitmap(
                        BitmapFactory.decodeByteArray(Base64Codec.decode(gallery.getSign()),
                                0, Base64Codec.decode(gallery.getSign()).length));
            }
            //保存签名原始值
            originSign = gallery.getSign();

            // Rebuilt on each initDatas run so the flags match the stored codes; the popup adapter
            // reads these same Type objects.
            typesXmyt.clear();
            typesXmyt.add(new Type("ZZ", "住宅", gallery.getXmyt() != null && gallery.getXmyt()
                    .contains("ZZ") ? true : false));
            // LY uses isContainKey rather than String.contains because the code "LYJG" contains
            // "LY"; with a substring test a stored "LYJG" would also mark LY as selected.
            typesXmyt.add(new Type("LY", "旅游", gallery.getXmyt() != null && isContainKey(gallery.getXmyt(), "LY") ? true : false));
            typesXmyt.add(new Type("JD", "酒店", gallery.getXmyt() != null && gallery.getXmyt()
                    .contains("JD") ? true : false));
            typesXmyt.add(new Type("HS", "会所", gallery.getXmyt() != null && gallery.getXmyt()
                    .contains("HS") ? true : false));
            typesXmyt.add(new Type("ZY", "庄园", gallery.getXmyt() != null && gallery.getXmyt()
                    .contains("ZY") ? true : false));
            typesXmyt.add(new Type("YL", "养老", gallery.getXmyt() != null && gallery.getXmyt()
                    .contains("YL") ? true : false));
            // isContainKey matches whole comma-separated tokens, so "LYJG" is marked only when
            // that exact token is stored.
            typesXmyt.add(new Type("LYJG", "疗养", gallery.getXmyt() != null && isContainKey(gallery.getXmyt(), "LYJG") ? true : false));
            typesXmyt.add(new Type("PXZX", "培训中心", gallery.getXmyt() != null && gallery.getXmyt()
                    .contains("PXZX") ? true : false));

            // Each bslx option is marked when it equals the stored code exactly, so at most one
            // can start selected.
            typesBslx.clear();
            typesBslx.add(new Type("BS", "别墅类房地产", gallery.getBslx() != null && gallery.getBslx()
                    .equals("BS") ? true : false));
            typesBslx.add(new Type("JYBS", "具有别墅风格的经营性项目", gallery.getBslx() != null && gallery.getBslx()
                    .equals("JYBS") ? true : false));
            typesBslx.add(new Type("SJZY", "私家庄园", gallery.getBslx() != null && gallery.getBslx()
                    .equals("SJZY") ? true : false));
            typesBslx.add(new Type("SRBS", "私人别墅", gallery.getBslx() != null && gallery.getBslx()
                    .equals("SRBS") ? true : false));

            // Shows the name of the option whose code equals the stored bslx; a code not among the
            // four options leaves the text unchanged.
            if (gallery.getBslx() != null && !gallery.getBslx()
                    .equals("")) {
                for (Type bslx : typesBslx) {
                    if (bslx.num.equals(gallery.getBslx())) {
                        tv_wjbs_bslx.setText(bslx.name);
                    }
                }
            }

            // Turns stored codes into display names in the stored order: "ZZ,JD" becomes "住宅,酒店";
            // tokens with no matching option are skipped.
            if (gallery.getXmyt() != null && !gallery.getXmyt()
                    .equals("")) {
                String[] xmytList = gallery.getXmyt()
                        .split(",");

                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < xmytList.length; i++) {
                    for (Type xmyt : typesXmyt) {
                        if (xmyt.num.equals(xmytList[i])) {
                            stringBuilder.append(xmyt.name)
                                    .append(",");
                        }
                    }
                }
                // Drops the trailing comma left by the loop; when no token matched the builder is
                // empty and the text is set to "".
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                tv_wjbs_xmyt.setText(stringBuilder.toString());
            }

            // The jsqk summary is built from the record's current values, not from the popup
            // editors, which do not exist yet.
            setJsqkTv();
        }
    }

    /**
     * Returns true only when targetStr equals one whole token of the comma-separated list: for
     * "ZZ,LYJG" and "LY" the tokens are "ZZ" and "LYJG", so the result is false.
     */
    private boolean isContainKey(String xmyt, String targetStr) {
        boolean isContain = false;
        String[] xmytList = xmyt.split(",");
        for (int i = 0; i < xmytList.length; i++) {
            if (targetStr.equals(xmytList[i])) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    //注册Activity返回值处理广播
    private void registOnActivityResultReceiver() {
        //注册activity返回值处理广播
        activityResultReceiver = new ActivityResultReceiver();
        // Both receivers are registered through ReceiverUtil when the view is created;
        // onDestroyView unregisters them with Activity.unregisterReceiver when the fields are
        // non-null.
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"));
        //注册签名结果广播
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver,
                new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }



    /**
     * Builds the jsqk summary from the record: each of the three pairs adds a labelled group only
     * if one of its values is non-empty. Example: jsmj "100", jssl "5", rzsl "3" and the rest
     * empty give "建成(100/5),入住(3)".
     */
    private void setJsqkTv() {
        StringBuffer jsqkBuffer = new StringBuffer();
        // Both values present are joined with a slash; with only one present that value appears
        // alone, and StringUtil.getString turns the missing one into "".
        if (!TextUtils.isEmpty(gallery.getJsmj()) || !TextUtils.isEmpty(gallery.getJssl())) {
            jsqkBuffer.append("建成(");
            if (!TextUtils.isEmpty(gallery.getJsmj()) && !TextUtils.isEmpty(gallery.getJssl())) {
                jsqkBuffer.append(gallery.getJsmj())
                        .append("/")
                        .append(gallery.getJssl());
            } else {
                jsqkBuffer.append(StringUtil.getString(gallery.getJsmj(), ""))
                        .append(StringUtil.getString(gallery.getJssl(), ""));
            }
            jsqkBuffer.append("),");
        }

        if (!TextUtils.isEmpty(gallery.getYsmj()) || !TextUtils.isEmpty(gallery.getYssl())) {
            jsqkBuffer.append("出租(");
            if (!TextUtils.isEmpty(gallery.getYsmj()) && !TextUtils.isEmpty(gallery.getYssl())) {
                jsqkBuffer.append(gallery.getYsmj())
                        .append("/")
                        .append(gallery.getYssl());
            } else {
                jsqkBuffer.append(StringUtil.getString(gallery.getYsmj(), ""))
                        .append(StringUtil.getString(gallery.getYssl(), ""));
            }
            jsqkBuffer.append("),");
        }

        if (!TextUtils.isEmpty(gallery.getRzmj()) || !TextUtils.isEmpty(gallery.getRzsl())) {
            jsqkBuffer.append("入住(");
            if (!TextUtils.isEmpty(gallery.getRzmj()) && !TextUtils.isEmpty(gallery.getRzsl())) {
                jsqkBuffer.append(gallery.getRzmj())
                        .append("/")
                        .append(gallery.getRzsl());
            } else {
                jsqkBuffer.append(StringUtil.getString(gallery.getRzmj(), ""))
                        .append(StringUtil.getString(gallery.getRzsl(), ""));
            }
            jsqkBuffer.append("),");
        }

        // Removes the comma after the last group; with all six values empty nothing was appended
        // and the text becomes "".
        if (jsqkBuffer.length() > 0) {
            jsqkBuffer.deleteCharAt(jsqkBuffer.length() - 1);
        }
        tv_wjbs_jsqk.setText(jsqkBuffer.toString());
    }

    //录音
    @Override
    public void addAudio(Media media) {
        // Appends a new recording, raises the sticky change flag and clears every isStart flag so
        // no row restarts its playing animation when the list rebinds.
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media audio : audioMedias) {
                audio.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up a vertical list of voice notes whose row width grows with recording length and whose
     * taps toggle playback.
     */
    private void initRecycler() {

        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // A cache of 50 keeps up to that many off-screen rows alive instead of rebinding them.
        audioRecordRecycler.setItemViewCacheSize(50);

        // Each row is bound through bindAudioItem; the anonymous subclass shares isPlay, playMedia
        // and animationDrawable with the fragment.
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {

            // Sets the row width from the recording length, starts the animation for the row
            // marked as playing, and attaches the play and delete handlers.
            protected void bindAudioItem(ViewHolder viewHolder, final Media audio, int position) {

                LinearLayout timeLengthLayout = viewHolder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLengthLayout.setLongClickable(false);
                } else {
                    timeLengthLayout.setLongClickable(true);
                }

                ImageView audioImg = (ImageView) viewHolder.getView(R.id.audio_img);
                TextView timeTv = (TextView) viewHolder.getView(R.id.time_tv);

                if (audio != null) {
                    // Width comes from getAudioLenght and height is 35dp with a 10dp left margin;
                    // the label shows the raw length followed by the ″ mark.
                    int length = getAudioLenght(audio.getTimeLength());
                    LinearLayout.LayoutParams parames=new LinearLayout.LayoutParams(length, DensityUtil.dip2px(getActivity(), 35));
                    parames.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0,0);
                    timeLengthLayout.setLayoutParams(parames);
                    timeTv.setText(audio.getTimeLength() + "″");
                }

                // Rebinding is what starts a row's animation: click handlers set isStart and call
                // notifyDataSetChanged, and this branch then starts the drawable and keeps it in
                // animationDrawable.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }

                timeLengthLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断当前状态
                        if (isPlay && playMedia != null && playMedia == audio) {
                            audio.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();//暂停播放
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // Tap on another row: first stops the animation of whatever row played
                            // before, because animationDrawable still points at that row's
                            // drawable.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            //先取消所有选中
                            for (Media media : audioMedias) {
                                // Leaves exactly this row with isStart true, so the rebind starts
                                // only its animation.
                                if (media == audio) {
                                    media.setStart(true);
                                } else {
                                    media.setStart(false);
                                }
                            }
                            // Any current playback stops before the new one starts, so only one
                            // note plays at a time.
                            AudioPlayer.stop();//暂停播放
                            notifyDataSetChanged();

                            isPlay = true;
                            playMedia = audio;
                            // Preview plays from the download URL; otherwise the local path is
                            // used when it is set.
                            String audioPath = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();
                            // && binds tighter than ||, so preview always plays the URL, while the
                            // local case needs a non-null, non-empty path; anything else falls
                            // through to the download branch.
                            if (mIsOnlinePreview || audio.getLocalPath() != null && !audio.getLocalPath()
                                    .equals("")) {
                                AudioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        //播放结束播放按钮变成静止状态
                                        audio.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
                                    }
                                });
                            } else {
                                //否则后台拉去语音
                                Observable.just(1)
                                        .map(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer integer) throws IOException {
                                                // Target file is GALLERY_DIR_PATH/<record id>/<media
                                                // id>.mp3; the directory and an empty file are
                                                // created before downloadSamllFile fills it.
                                                File dir = new File(
                                                        SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                                if (!dir.exists()) {
                                                    dir.mkdirs();
                                                }
                                                File dstFile = new File(dir.getAbsolutePath(),
                                                        audio.getId() + ".mp3");
                                                dstFile.createNewFile();
                                                boolean downloadSuccess = ((SurveyApp) getActivity().getApplication())
                                                        .getSurveyLogic()
                                                        .downloadSamllFile(dstFile, error,
                                                                audio.getDownloadUrl());
                                                // A failed download becomes an IOException carrying
                                                // the error buffer text, which the error consumer
                                                // then shows as a toast.
                                                if (!downloadSuccess) {
                                                    throw new IOException(error.toString());
                                                }
                                                return dstFile;
                                            }
                                        })
                                        .compose(RxJavaUtil.<File>transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File dstFile) {
                                                // Stores the new path both on the Media object and
                                                // in the database, so later taps play the local file
                                                // without downloading again.
                                                audio.setLocalPath(dstFile.getAbsolutePath());
                                                if (!GalleryDao.getInstance(getActivity())
                                                        .updateMediaLocaPathByID(audio.getId(),
                                                                dstFile.getAbsolutePath(), error)) {
                                                    // A failed database update only shows a toast;
                                                    // playback still proceeds from the downloaded file.
                                                    Toast.makeText(getActivity(), "本地路径写入失败！",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                                // Same completion handling as the direct play path:
                                                // the row loses its flag and its animation stops
                                                // when the note ends.
                                                AudioPlayer.play(dstFile.getAbsolutePath(),
                                                        new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                                //播放结束播放按钮变成静止状态
                                                                audio.setStart(false);
                                                                if (animationDrawable != null) {
                                                                    animationDrawable.selectDrawable(0);
                                                                    animationDrawable.stop();
                                                                    isPlay = false;
                                                                }
                                                            }
                                                        });
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                // On download failure the row is reset to its idle
                                                // state and the exception message is shown.
                                                isPlay = false;
                                                audio.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                            }
                        }
                    }
                });

                //语音长按删除
                timeLengthLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Asks for confirmation before deleting; nothing changes unless the
                        // positive button is pressed.
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 md) {
                                md.dismiss();
                                // Passes the media id, the record, its id, true, and a flag that
                                // is false only when getGalleryType() returns 908; the row is
                                // removed from the list only when the call reports success.
                                if (GalleryDao.getInstance(getActivity())
                                        .deleteMediaById(audio.getId(), gallery, gallery.getId(),
                                                true, gallery.getGalleryType() != 908, error)) {
                                    audioMedias.remove(audio);
                                    isChange = true;
                                    if (audioAdapter != null) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 md) {
                                md.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }

            // Called by the adapter for each row; all the binding lives in bindAudioItem.
            @Override
            protected void convert(ViewHolder viewHolder, Media audio, int position) {
                bindAudioItem(viewHolder, audio, position);
            }
        };
        // The adapter receives the same list object that initDatas, addAudio and the delete
        // handler modify.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Upper bound on a note's length for sizing rows; longer notes are drawn as if they were
     * exactly this long.
     */
    public static final int MaxAudioTime = 180;

    /**
     * Width is 50dp plus a share of (width - minus) proportional to the length; since minus is
     * width less 150dp, that span equals 150dp. Example with dip2px giving 100 for 50 and 300 for
     * 150: a 90-long note gives 100 + 300/180*90 = 250, and a 200-long note is capped at 180 and
     * gives 400.
     */
    private int getAudioLenght(long audioTime){
        int width = DensityUtil.getScreenWidth(getActivity());
        int minus=width-DensityUtil.dip2px(getActivity(), 150);

        if (audioTime >MaxAudioTime)audioTime=MaxAudioTime;
        int widthAudio=DensityUtil.dip2px(getActivity(), 50)+ (int)(((width-minus)/(float)MaxAudioTime)*audioTime);
        return widthAudio;
    }

    /**
     * Routes taps on the header views to the three popups, the signature screen and the wyhcjl
     * input helper.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wjbs_bslx:
                // bslx can be picked only when the loaded project has an empty XfjbPrjId;
                // otherwise a toast explains that it cannot be edited.
                TaskWjbsPrj wjbsPrj = new TaskWjbsPrj();
                // A failed project load shows the error, but the XfjbPrjId check below still runs
                // on the TaskWjbsPrj object as it stands.
                if (!GalleryDao.getInstance(mContext).loadWjbsPrj(gallery.getPrjid(), wjbsPrj, error)){
                    ToastUtil.showMsgInCenterLong(mContext, error.toString());
                }
                if (TextUtils.isEmpty(wjbsPrj.getXfjbPrjId())){
                    // The popup is opened only when the window tested here is not already showing.
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        showBslxPopupView(scrollLayout);
                    }
                }else {
                    ToastUtil.showMsgInCenterLong(mContext, "继承信访举报，别墅类型不可编辑");
                }
                break;
            case R.id.tv_wjbs_xmyt:
                // Same guard pattern for the xmyt popup.
                if (popupWindowBslx == null || !popupWindowBslx.isShowing()) {
                    showXmytPopupView(scrollLayout);
                }
                break;
            case R.id.tv_wjbs_jsqk:
                // The jsqk popup is opened on every tap; its method reuses the window after the
                // first time.
                showJsqkPopupView(scrollLayout);
                break;
            case R.id.sign_view:
                // Starts the signature screen without a request code; a new signature reaches this
                // fragment only through SignResultReceiver.
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_input_wyhcjl:
                WjbsJbxxFragment.showSoftInputFromWindow(et_wjbs_wyhcjl);
                break;
        }
    }

    /**
     * Single-choice picker for bslx: hides the keyboard, builds the full-screen popup on first use
     * and shows it anchored at the top-left of the given view.
     */
    private void showBslxPopupView(View view) {
        final InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                .getDecorView()
                .getWindowToken(), 0);

        // Built once and kept in fields; later calls only show the existing window, so its adapter
        // and the typesBslx flags carry over between openings.
        if (popupWindowBslx == null) {
            popViewBslx = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_st_type, null);
            popBackBslx = popViewBslx.findViewById(R.id.title_back);
            popTitleBslx = (TextView) popViewBslx.findViewById(R.id.title_tv);
            popTitleBslx.setText("选择别墅类型");
            popRecyclerViewBslx = (RecyclerView) popViewBslx.findViewById(R.id.sttype_recycler);
            popBackBslx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowBslx.dismiss();
                }
            });
            popRecyclerViewBslx.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            commonAdapterBslx = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_xmyt_single_select) {

                protected void bindBslxTypeItem(ViewHolder viewHolder, final Type type, int position) {
                    View itemLayout = viewHolder.getView(R.id.item_layout);
                    TextView numTv = viewHolder.getView(R.id.tv_num);
                    TextView nameTv = viewHolder.getView(R.id.tv_name);
                    ImageView selectImg = (ImageView) viewHolder.getView(R.id.iv_select);
                    numTv.setText(type.num);
                    nameTv.setText(type.name);
                    selectImg.setSelected(type.isSelect);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears every flag first, so the toggle always turns the tapped
                            // option on and leaves exactly one selected; the choice is applied to
                            // nowBslx and the text at once, with no confirm step.
                            for (Type item : typesBslx) {
                                item.isSelect = false;
                            }
                            type.isSelect = !type.isSelect;
                            notifyDataSetChanged();
                            //文本框赋值，隐藏
                            tv_wjbs_bslx.setText(type.name);
                            nowBslx = type.num;
                            popupWindowBslx.dismiss();
                        }
                    });
                }

                @Override
                protected void convert(ViewHolder viewHolder, Type type, int position) {
                    bindBslxTypeItem(viewHolder, type, position);
                }
            };
            popRecyclerViewBslx.setAdapter(commonAdapterBslx);
            commonAdapterBslx.setItems(typesBslx);

            // Full-screen and focusable, so taps stay inside the popup until it is dismissed.
            popupWindowBslx = new PopupWindow(popViewBslx, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowBslx.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupWindowBslx.setFocusable(true);
            popupWindowBslx.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowBslx.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
        } else {
            popupWindowBslx.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
        }
    }

    /**
     * Multi-choice picker for xmyt with cancel and confirm buttons; taps only toggle isSelect, and
     * nowXmyt and the text change only on confirm.
     */
    private void showXmytPopupView(View view) {

        final InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                .getDecorView()
                .getWindowToken(), 0);

        // Built once and reused, so the back handler must restore the flags from nowXmyt, or
        // unconfirmed ticks would reappear next time.
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("选择项目用途");

            //底部按钮
            ly_st_type_bottom = popView.findViewById(R.id.ly_st_type_bottom);
            ly_st_type_bottom.setVisibility(View.VISIBLE);
            ly_cancel = popView.findViewById(R.id.ly_cancel);
            ly_confirm = popView.findViewById(R.id.ly_confirm);
            popRighttv = (TextView) popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.GONE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");

            popRecyclerView = (RecyclerView) popView.findViewById(R.id.sttype_recycler);
            // Back discards unconfirmed ticks: every flag is cleared, then the codes in nowXmyt
            // are marked again before the window closes.
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断如果是关闭，还原已选
                    if (nowXmyt != null && !nowXmyt.equals("")) {
                        // Example: with nowXmyt "ZZ,HS" only those two options end up selected,
                        // whatever was ticked in the meantime.
                        String[] xmytList = nowXmyt.split(",");
                        for (Type item : typesXmyt) {
                            item.isSelect = false;
                        }
                        for (String str : xmytList) {
                            for (Type xmyt : typesXmyt) {
                                if (xmyt.num.equals(str)) {
                                    xmyt.isSelect = true;
                                }
                            }
                        }
                    } else {
                        for (Type item : typesXmyt) {
                            item.isSelect = false;
                        }
                    }
                    commonAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            commonAdapter = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_st_type_select) {

                protected void bindXmytTypeItem(ViewHolder viewHolder, final Type type, int position) {
                    View itemLayout = viewHolder.getView(R.id.item_layout);
                    TextView numTv = viewHolder.getView(R.id.tv_num);
                    TextView nameTv = viewHolder.getView(R.id.tv_name);
                    ImageView selectImg = (ImageView) viewHolder.getView(R.id.iv_select);
                    numTv.setText(type.num);
                    nameTv.setText(type.name);
                    selectImg.setSelected(type.isSelect);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles only this option; several can be selected, and nothing
                            // outside the popup changes yet.
                            type.isSelect = !type.isSelect;
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                protected void convert(ViewHolder viewHolder, Type type, int position) {
                    bindXmytTypeItem(viewHolder, type, position);
                }
            };

            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(typesXmyt);
            //绑定按钮
            ly_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reuses the back handler, so both restore the last confirmed
                    // selection.
                    popBack.callOnClick();
                }
            });
            ly_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //文本框赋值，隐藏
                    StringBuffer stringBuffer = new StringBuffer();
                    StringBuffer numBuffer = new StringBuffer();
                    // Names and codes are collected in list order, not tap order: ticking HS then
                    // ZZ gives "住宅,会所" and "ZZ,HS".
                    for (Type item : typesXmyt) {
                        if (item.isSelect) {
                            stringBuffer.append(item.name)
                                    .append(",");
                            numBuffer.append(item.num)
                                    .append(",");
                        }
                    }
                    // With nothing selected both buffers stay empty, so the text and nowXmyt
                    // become ""; otherwise the trailing commas are removed.
                    if (stringBuffer.length() == 0) {
                        stringBuffer.append("");
                        numBuffer.append("");
                    } else {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        numBuffer.deleteCharAt(numBuffer.length() - 1);
                    }
                    tv_wjbs_xmyt.setText(stringBuffer.toString());
                    // The text view gets names while nowXmyt gets codes; save writes these codes
                    // to the record.
                    nowXmyt = StringUtil.getString(numBuffer.toString(), "");
                    popupWindow.dismiss();
                }
            });


            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            //点击外部关闭
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
        } else {
            popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
        }
    }

    private View ly_jsqk_bottom;
    private View ly_cancel_jsqk;
    private View ly_confirm_jsqk;
    private View popViewJsqk;
    private PopupWindow popupWindowJsqk;
    private TextView popTitleJsqk;
    private View popBackJsqk;
    private TextView popRighttvJsqk;

    /**
     * Editor popup for the six jsqk values; confirm writes them into the record and refreshes the
     * summary, while back and cancel simply close it.
     */
    private void showJsqkPopupView(View view){

        final InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                .getDecorView()
                .getWindowToken(), 0);

        // Built once; the editor fields are assigned only here, so before the first opening they
        // stay null.
        if (popupWindowJsqk == null) {
            popViewJsqk = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_wjbs_jsqk, null);
            popBackJsqk = popViewJsqk.findViewById(R.id.title_back);
            popTitleJsqk = (TextView) popViewJsqk.findViewById(R.id.title_tv);
            popTitleJsqk.setText("建设情况");
            popRighttvJsqk = (TextView) popViewJsqk.findViewById(R.id.title_right_send_tv);

            //底部按钮
            ly_jsqk_bottom = popViewJsqk.findViewById(R.id.ly_st_type_bottom);
            ly_jsqk_bottom.setVisibility(View.VISIBLE);
            ly_cancel_jsqk = popViewJsqk.findViewById(R.id.ly_cancel);
            ly_confirm_jsqk = popViewJsqk.findViewById(R.id.ly_confirm);
            popRighttvJsqk.setVisibility(View.GONE);
            popRighttvJsqk.setSelected(true);
            popRighttvJsqk.setText("完成");

            //绑定编辑框
            et_jsmj = popViewJsqk.findViewById(R.id.et_jsmj);
            // These editors are shared with checkChange and save, which read their text as the
            // working jsqk values.
            et_jssl = popViewJsqk.findViewById(R.id.et_jssl);
            et_ysmj = popViewJsqk.findViewById(R.id.et_ysmj);
            et_yssl = popViewJsqk.findViewById(R.id.et_yssl);
            et_rzmj = popViewJsqk.findViewById(R.id.et_rzmj);
            et_rzsl = popViewJsqk.findViewById(R.id.et_rzsl);
            //赋值
            et_jsmj.setText(StringUtil.getString(gallery.getJsmj(),"null", ""));
            // Editors start from the record's current values, normalized through
            // StringUtil.getString.
            et_jssl.setText(StringUtil.getString(gallery.getJssl(),"null", ""));
            et_ysmj.setText(StringUtil.getString(gallery.getYsmj(),"null", ""));
            et_yssl.setText(StringUtil.getString(gallery.getYssl(),"null", ""));
            et_rzmj.setText(StringUtil.getString(gallery.getRzmj(),"null", ""));
            et_rzsl.setText(StringUtil.getString(gallery.getRzsl(),"null", ""));

            popBackJsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });

            // Created before the buttons are wired, because their handlers dismiss this window.
            popupWindowJsqk = new PopupWindow(popViewJsqk, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            //绑定按钮
            ly_cancel_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });
            // Confirm writes each editor's text straight into the record, not into a copy, then
            // rebuilds the summary from it.
            ly_confirm_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //赋值
                    if (et_jsmj != null && et_jsmj.getText() != null){
                        gallery.setJsmj(et_jsmj.getText().toString());
                    }
                    if (et_jssl != null && et_jssl.getText() != null){
                        gallery.setJssl(et_jssl.getText().toString());
                    }
                    if (et_ysmj != null && et_ysmj.getText() != null){
                        gallery.setYsmj(et_ysmj.getText().toString());
                    }
                    if (et_yssl != null && et_yssl.getText() != null){
                        gallery.setYssl(et_yssl.getText().toString());
                    }
                    if (et_rzmj != null && et_rzmj.getText() != null){
                        gallery.setRzmj(et_rzmj.getText().toString());
                    }
                    if (et_rzsl != null && et_rzsl.getText() != null){
                        gallery.setRzsl(et_rzsl.getText().toString());
                    }

                    //文本框显示
                    setJsqkTv();
                    // Dismissing here also runs the dismiss listener, which hides the keyboard.
                    popupWindowJsqk.dismiss();
                }
            });

            // Hides the keyboard when the popup closes, then once more after 333 ms through a
            // one-shot Timer that cancels itself after running.
            popupWindowJsqk.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                            .getDecorView()
                            .getWindowToken(), 0);
                    // 在延时隐藏一次
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                                    .getDecorView()
                                    .getWindowToken(), 0);
                            timer.cancel();
                        }
                    };
                    // The delayed second hide covers a keyboard still showing after the first
                    // request; the Timer is cancelled inside its task, so it runs once.
                    timer.schedule(task, 333);
                }
            });
            //点击外部关闭
            popupWindowJsqk.setFocusable(true);
            popupWindowJsqk.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowJsqk.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
        } else {
            // On reopening, the editors are refilled from the record, so text left after back or
            // cancel is discarded while confirmed values, already written to the record, reappear.
            et_jsmj.setText(StringUtil.getString(gallery.getJsmj(),"null", ""));
            et_jssl.setText(StringUtil.getString(gallery.getJssl(),"null", ""));
            et_ysmj.setText(StringUtil.getString(gallery.getYsmj(),"null", ""));
            et_yssl.setText(StringUtil.getString(gallery.getYssl(),"null", ""));
            et_rzmj.setText(StringUtil.getString(gallery.getRzmj(),"null", ""));
            et_rzsl.setText(StringUtil.getString(gallery.getRzsl(),"null", ""));
            popupWindowJsqk.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
        }
    }

    /**
     * Two-button confirmation dialog with "否" and "是" labels; the caller's listener decides what
     * each button does.
     */
    private void showComfrimDlg(String content, MessageDialog2.OnMessageListener messageListener) {
        MessageDialog2 dialog = new MessageDialog2(getActivity(), null, content, 2);
        dialog.setListener(messageListener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85d, 0.22d);
    }

    /**
     * Compares every working value with its origin, treating null as "", and raises the sticky
     * field; audio changes already stored in the field are kept.
     */
    @Override
    public boolean checkChange() {
        //检查bslx，xmyt，wyhcjl
        if (!StringUtil.getString(nowBslx, "")
                .equals(StringUtil.getString(originBslx, ""))) {
            isChange = true;
        }
        if (!StringUtil.getString(nowXmyt, "")
                .equals(StringUtil.getString(originXmyt, ""))) {
            isChange = true;
        }

        // wyhcjl is compared from the editor's live text, so typing alone counts as a change.
        if (!StringUtil.getString(et_wjbs_wyhcjl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originWyhcjl, ""))) {
            isChange = true;
        }
        //查询建设情况
        if (et_jsmj != null && !StringUtil.getString(et_jsmj.getText()
                .toString(), "")
                .equals(StringUtil.getString(originJsmj, ""))) {
            isChange = true;
        }
        // Each jsqk check is skipped while its editor is null, that is, until the jsqk popup has
        // been opened once.
        if (et_jssl != null && !StringUtil.getString(et_jssl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originJssl, ""))) {
            isChange = true;
        }
        if (et_ysmj != null && !StringUtil.getString(et_ysmj.getText()
                .toString(), "")
                .equals(StringUtil.getString(originYsmj, ""))) {
            isChange = true;
        }
        if (et_yssl != null && !StringUtil.getString(et_yssl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originYssl, ""))) {
            isChange = true;
        }
        if (et_rzmj != null && !StringUtil.getString(et_rzmj.getText()
                .toString(), "")
                .equals(StringUtil.getString(originRzmj, ""))) {
            isChange = true;
        }
        if (et_rzsl != null && !StringUtil.getString(et_rzsl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originRzsl, ""))) {
            isChange = true;
        }

        //签名
        if (!StringUtil.getString(gallery.getSign(), "")
                .equals(StringUtil.getString(originSign, ""))) {
            // The signature is read from the record because SignResultReceiver stores new
            // signatures there.
            isChange = true;
        }

        // Returns the field, so a change seen once keeps this true until saveOk clears it.
        return isChange;
    }

    /**
     * Same comparisons as checkChange, but into a local flag: voice notes added or deleted, which
     * only raise the field, are not counted, and the field is not modified.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean isChange = false;
        //检查bslx，xmyt，wyhcjl
        if (!StringUtil.getString(nowBslx, "")
                .equals(StringUtil.getString(originBslx, ""))) {
            isChange = true;
        }
        if (!StringUtil.getString(nowXmyt, "")
                .equals(StringUtil.getString(originXmyt, ""))) {
            isChange = true;
        }

        if (!StringUtil.getString(et_wjbs_wyhcjl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originWyhcjl, ""))) {
            isChange = true;
        }
        //查询建设情况
        if (et_jsmj != null && !StringUtil.getString(et_jsmj.getText()
                .toString(), "")
                .equals(StringUtil.getString(originJsmj, ""))) {
            isChange = true;
        }
        if (et_jssl != null && !StringUtil.getString(et_jssl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originJssl, ""))) {
            isChange = true;
        }
        if (et_ysmj != null && !StringUtil.getString(et_ysmj.getText()
                .toString(), "")
                .equals(StringUtil.getString(originYsmj, ""))) {
            isChange = true;
        }
        if (et_yssl != null && !StringUtil.getString(et_yssl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originYssl, ""))) {
            isChange = true;
        }
        if (et_rzmj != null && !StringUtil.getString(et_rzmj.getText()
                .toString(), "")
                .equals(StringUtil.getString(originRzmj, ""))) {
            isChange = true;
        }
        if (et_rzsl != null && !StringUtil.getString(et_rzsl.getText()
                .toString(), "")
                .equals(StringUtil.getString(originRzsl, ""))) {
            isChange = true;
        }

        //签名
        if (!StringUtil.getString(gallery.getSign(), "")
                .equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }

        return isChange;
    }

    /**
     * Copies the working bslx, xmyt, jsqk editor values and wyhcjl into the passed record when it
     * is a TaskWjbsTb; any other Gallery is left as it is.
     */
    @Override
    public boolean save(Gallery gallery) {
        // The type test guards the cast; the method returns true in both branches.
        if (gallery instanceof com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb) {
            com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb wjbs = (com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb) gallery;
            // A null working bslx or xmyt leaves the target's existing value in place.
            if (nowBslx != null) {
                wjbs.setBslx(nowBslx);
            }
            if (nowXmyt != null) {
                wjbs.setXmyt(nowXmyt);
            }
            // jsqk values are copied only when the popup's editors exist; otherwise the target
            // keeps what it already has.
            if (et_jsmj != null && et_jsmj.getText() != null) {
                wjbs.setJsmj(et_jsmj.getText()
                        .toString());
            }
            if (et_jssl != null && et_jssl.getText() != null) {
                wjbs.setJssl(et_jssl.getText()
                        .toString());
            }
            if (et_ysmj != null && et_ysmj.getText() != null) {
                wjbs.setYsmj(et_ysmj.getText()
                        .toString());
            }
            if (et_yssl != null && et_yssl.getText() != null) {
                wjbs.setYssl(et_yssl.getText()
                        .toString());
            }
            if (et_rzmj != null && et_rzmj.getText() != null) {
                wjbs.setRzmj(et_rzmj.getText()
                        .toString());
            }
            if (et_rzsl != null && et_rzsl.getText() != null) {
                wjbs.setRzsl(et_rzsl.getText()
                        .toString());
            }

            // wyhcjl is taken from the editor text as typed, without normalization.
            if (et_wjbs_wyhcjl.getText() != null) {
                wjbs.setWyhcjl(et_wjbs_wyhcjl.getText()
                        .toString());
            }
        }
        return true;
    }

    /**
     * Makes the current state the new baseline and clears the sticky change flag; it does nothing
     * when no record was supplied.
     */
    public void saveOk() {
        if (gallery != null) {
            // The fragment's own record is passed in, so the jsqk baseline comes from the values
            // the popup's confirm button wrote into it.
            setOrginGallery(gallery);
            isChange = false;
        }
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery instanceof com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb) {
            com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb wjbs = (com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb) gallery;
            // bslx and xmyt baselines come from the working fields, not from the passed record, so
            // they match what save wrote only if save used the same now values.
            originBslx = nowBslx;
            originXmyt = nowXmyt;
            originWyhcjl = wjbs.getWyhcjl();
            originJsmj = wjbs.getJsmj();
            originJssl = wjbs.getJssl();
            originYsmj = wjbs.getYsmj();
            originYssl = wjbs.getYssl();
            originRzmj = wjbs.getRzmj();
            originRzsl = wjbs.getRzsl();

            // The signature baseline is read from this fragment's record, not from the parameter.
            originSign = this.gallery.getSign();
        }
    }

    /**
     * Detaches the keyboard listener and unregisters both broadcast receivers registered in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        // Receivers are unregistered only when their fields were set, which
        // registOnActivityResultReceiver does on every onCreateView.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * The listener receives the keyboard visibility computed in the global layout callback; until
     * it is set, those results are dropped.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister=onKeyBoardLister;
    }
}
