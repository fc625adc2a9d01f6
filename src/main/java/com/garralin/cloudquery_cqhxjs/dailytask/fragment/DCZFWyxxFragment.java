/*
 * Shows and edits one TaskDczfTb record: three exclusive result toggles, a Wtlx picker popup, a
 * Jsqk popup with six GwEditText fields, description and before/after text and date fields, a
 * signature image and a list of audio clips. onCreateView runs registReciver, initView,
 * initRecycler, initDatas and initClick in that order, so views and the audio adapter exist before
 * data fills them and before listeners touch them. initDatas and setOrginGallery capture origin*
 * snapshot strings; checkChange and checkChangeWithoutAudio compare these with the current view
 * text, and save copies view text back into a TaskDczfTb. Audio comes from the record's online
 * media list or from GalleryDao, and a tap plays a clip, downloading it first when offline and no
 * local path is stored.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfWtlxDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Type;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DatePickDialogUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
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
 * Fills the hooks of BaseWithAudioFragment (addAudio, save, checkChange, checkChangeWithoutAudio,
 * setOrginGallery), so the host can push recorded audio in and ask whether the form was edited and
 * what to write back.
 */
public class DCZFWyxxFragment extends BaseWithAudioFragment {

    /**
     * Read only by the task2Task click handler, which passes it with the record to the
     * snap-to-task page.
     */
    private TaskPrj taskPrj;

    /**
     * The record being edited; the Jsqk popup, the signature receiver and audio deletion all write
     * into it directly. It stays null after the empty constructor until initDatas(TaskDczfTb) sets
     * it, and initDatas() returns early while it is null.
     */
    private TaskDczfTb gallery;

    /**
     * When true, audio comes from the record's online media list, clips play from their download
     * URL and long-press delete is turned off; when false, audio comes from GalleryDao and plays
     * from a local file, downloaded first if needed.
     */
    private boolean mIsOnlinePreview;

    /**
     * Clip length in seconds at which getAudioLenght stops widening the bubble; a 240 s clip is
     * clamped to 180 and drawn at the same width as a 180 s one.
     */
    public static final int MaxAudioTime = 180;

    /**
     * Passed to GalleryDao and to the download calls, which may append a message to it; its text
     * is then shown in toasts or carried in the IOException thrown from the download step.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Leaves taskPrj and gallery null, so the form stays empty until initDatas(TaskDczfTb) hands
     * it a record.
     */
    public DCZFWyxxFragment() {
    }

    /**
     * The lint suppression covers a fragment built with a non-default constructor; a fragment
     * recreated by the framework goes through the empty constructor instead and so starts with
     * these three fields unset.
     */
    @SuppressLint({"NewApi","ValidFragment"})
    public DCZFWyxxFragment(TaskPrj taskPrj, TaskDczfTb gallery, boolean isOnlinePreview) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    private ViewGroup rootView;
    private View ly_ywt, ly_wwt, ly_whs;//有问题、无问题、未核实
    /**
     * Their selected state always matches nowHsjg as the click handlers set it: ivYWT for "3",
     * ivWWT for "4" and ivWHS for the empty string.
     */
    private ImageView ivYWT, ivWWT, ivWHS;
    private TextView titleWtlx, tvWtlx, tvJsqk;//问题类型、建设情况
    private EditText etDesc;//核实说明


    private ImageView iv_wtlx, iv_jsqk, iv_input_desc;//图标
    /**
     * Each of these before/after fields has a matching icon in initClick that only forwards its
     * click to the field.
     */
    private EditText et_desc_before, et_desc_after;
    private TextView tv_date_before, tv_date_after;
    private ImageView iv_input_desc_before, iv_input_desc_after, iv_date_before, iv_date_after;

    private TextView signName;
    private RelativeLayout signP;
    private RelativeLayout signView;
    private ImageView signImg, signIcon;
    /**
     * The four Wtlx choices, rebuilt by initDatas from the record's Wtlx code and shared with the
     * popup adapter; the item click handler clears every isSelect before setting one, so at most
     * one entry is selected after a pick.
     */
    private List<Type> typesWtlx = new ArrayList<>();
    //音频列表
    private RecyclerView audioRecordRecycler;
    /**
     * Created on the first showWtlxPopupView call and null before that, which is why the ivWWT
     * handler checks it before refreshing.
     */
    private CommonAdapter<Type> commonAdapter;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Built in initView and registered on etDesc's tree observer; onDestroyView nulls it after
     * removing it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;

    /**
     * Handed to audioAdapter.setItems; the rest of the fragment clears, fills, appends to and
     * removes from this same list in place and then calls notifyDataSetChanged.
     */
    private List<Media> audioMedias = new ArrayList<>();

    private CommonAdapter<Media> audioAdapter;

    /**
     * Together with playMedia this marks the clip now playing; a tap on the same Media object
     * (compared by reference) while isPlay is true stops it instead of restarting it.
     */
    private boolean isPlay = false;

    private Media playMedia;

    /**
     * The origin* strings are snapshots taken by initDatas or setOrginGallery and never edited by
     * the UI; the change checks compare view text against them.
     */
    private String originHsjg;//原核实结果
    private String originWtlx;//原问题类型
    private String originjsqk;//原建设情况
    private String originDesc;//原核实说明

    /**
     * newSign starts equal to originSign and is replaced by the signature broadcast, so any
     * differing string counts as an edit in the change checks.
     */
    private String originSign;//原签名
    private String newSign;//新签名
    /**
     * Broadcast action this fragment registers for to receive the signature produced by
     * SignActivity under the "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    private String originOutDescBefore;
    private String originOutDateBefore;
    private String originOutDescAfter;
    private String originOutDateAfter;



    /**
     * Marks edits that the view text cannot show, namely audio added by addAudio or deleted by
     * long press; checkChange also sets it when the result, Wtlx or signature differ.
     */
    private boolean isChange;

    /**
     * Current result code as chosen with the toggles: "3", "4" or the empty string; save writes it
     * into the record.
     */
    private String nowHsjg;//当前核实结果
    private PopupWindow popupWindow;
    private View popView, popBack;
    private TextView popTitle,popRighttv;
    private RecyclerView popRecyclerView;
    private TextView task2Task;

    private View popViewJsqk,popBackJsqk;
    private TextView popTitleJsqk,popRighttvJsqk;
    private PopupWindow popupWindowJsqk;
    private View ly_jsqk_bottom;
    private View ly_cancel_jsqk, ly_confirm_jsqk;
    private GwEditText etYjcds,etYjcts,etYjcmj,etZjds,etZjts,etZjmj;

    /**
     * Hides the keyboard, then shows a full-screen editor for the six Jsqk values. The popup is
     * built on the first call only; every showing loads the fields from the record again, so text
     * typed and then cancelled is thrown away. Only the confirm button writes the fields back into
     * the record and refreshes the tvJsqk summary.
     */
    private void showJsqkPopupView(View view) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        // First call: inflate the layout, find the fields and wire the buttons once; later calls
        // take the else branch and reuse the same window and listeners.
        if (popupWindowJsqk == null) {
            popViewJsqk = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dczf_jsqk, null);
            popBackJsqk = popViewJsqk.findViewById(R.id.title_back);
            popTitleJsqk = (TextView) popViewJsqk.findViewById(R.id.title_tv);
            popTitleJsqk.setText("建设情况");
            popRighttvJsqk = (TextView) popViewJsqk.findViewById(R.id.title_right_send_tv);

            ly_jsqk_bottom = popViewJsqk.findViewById(R.id.ly_st_type_bottom);
            ly_jsqk_bottom.setVisibility(View.VISIBLE);
            ly_cancel_jsqk = popViewJsqk.findViewById(R.id.ly_cancel);
            ly_confirm_jsqk = popViewJsqk.findViewById(R.id.ly_confirm);
            // The title-bar action is hidden; confirming goes through the bottom bar made visible
            // just above.
            popRighttvJsqk.setVisibility(View.GONE);
            popRighttvJsqk.setSelected(true);
            popRighttvJsqk.setText("完成");


            etYjcds=(GwEditText) popViewJsqk.findViewById(R.id.etYjcds);
            etYjcts=(GwEditText) popViewJsqk.findViewById(R.id.etYjcts);
            etYjcmj=(GwEditText) popViewJsqk.findViewById(R.id.etYjcmj);
            etZjds=(GwEditText) popViewJsqk.findViewById(R.id.etZjds);
            etZjts=(GwEditText) popViewJsqk.findViewById(R.id.etZjts);
            etZjmj=(GwEditText) popViewJsqk.findViewById(R.id.etZjmj);

            popBackJsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });
            // Full-screen and focusable so the GwEditText fields can take keyboard input while the
            // popup is up.
            popupWindowJsqk = new PopupWindow(popViewJsqk, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Loads each field through StringUtil.getString with "null" and "" as its extra
            // arguments, the same call the else branch repeats on every later showing.
            etYjcds.setText(StringUtil.getString(gallery.getYjcds(),"null",""));
            etYjcts.setText(StringUtil.getString(gallery.getYjcts(),"null",""));
            etYjcmj.setText(StringUtil.getString(gallery.getYjcmj(),"null",""));
            etZjds.setText(StringUtil.getString(gallery.getZjds(),"null",""));
            etZjts.setText(StringUtil.getString(gallery.getZjts(),"null",""));
            etZjmj.setText(StringUtil.getString(gallery.getZjmj(),"null",""));
            ly_cancel_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });
            // Each field is copied into the record only when the view and its text are non-null,
            // then the summary is rebuilt from the record with getJsqkStr, and that summary text
            // is what checkChange compares with originjsqk.
            ly_confirm_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etYjcds != null&&etYjcds.getText()!=null) {
                        gallery.setYjcds(etYjcds.getText().toString());
                    }
                    if (etYjcts != null&&etYjcts.getText()!=null) {
                        gallery.setYjcts(etYjcts.getText().toString());
                    }
                    if (etYjcmj != null&&etYjcmj.getText()!=null) {
                        gallery.setYjcmj(etYjcmj.getText().toString());
                    }
                    if (etZjds != null&&etZjds.getText()!=null) {
                        gallery.setZjds(etZjds.getText().toString());
                    }
                    if (etZjts != null&&etZjts.getText()!=null) {
                        gallery.setZjts(etZjts.getText().toString());
                    }
                    if (etZjmj != null&&etZjmj.getText()!=null) {
                        gallery.setZjmj(etZjmj.getText().toString());
                    }
                    tvJsqk.setText(getJsqkStr(gallery));
                    popupWindowJsqk.dismiss();
                }
            });

            // Hides the keyboard on dismiss and again 333 ms later from the Timer's thread; the
            // delayed task cancels its own Timer and checks getActivity() because the fragment may
            // have lost its activity by then.
            popupWindowJsqk.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (getActivity() != null) {
                                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                            }
                        }
                    }, 333);
                }
            });
            popupWindowJsqk.setFocusable(true);
            popupWindowJsqk.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Placed at the window's top-start corner with zero offsets, covering the whole screen
            // over the anchor's window.
            popupWindowJsqk.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            etYjcds.setText(StringUtil.getString(gallery.getYjcds(),"null",""));
            etYjcts.setText(StringUtil.getString(gallery.getYjcts(),"null",""));
            etYjcmj.setText(StringUtil.getString(gallery.getYjcmj(),"null",""));
            etZjds.setText(StringUtil.getString(gallery.getZjds(),"null",""));
            etZjts.setText(StringUtil.getString(gallery.getZjts(),"null",""));
            etZjmj.setText(StringUtil.getString(gallery.getZjmj(),"null",""));
            popupWindowJsqk.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
    }


    /**
     * Hides the keyboard and shows a full-screen single-choice list of typesWtlx. As with the Jsqk
     * popup, the window and adapter are built on the first call and only shown again afterwards;
     * the adapter keeps reading the same typesWtlx list, so choices rebuilt by initDatas appear on
     * the next showing.
     */
    private void showWtlxPopupView(View view) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        if (popupWindow == null) {
            popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("问题类型");
            popRecyclerView = (RecyclerView) popView.findViewById(R.id.sttype_recycler);
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            commonAdapter = new CommonAdapter<Type>(getActivity(),
                    Type.class,
                    R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(final ViewHolder holder, final Type type, int position) {
                    View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    tv_num.setText(type.num);
                    tv_name.setText(type.name);
                    iv_select.setSelected(type.isSelect);
                    item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking an already selected entry changes nothing; otherwise every
                            // flag is cleared, this one set, and tvWtlx shows the entry's name,
                            // e.g. choosing "二类" sets tvWtlx to "二类".
                            if (!type.isSelect) {
                                for (Type type2 : typesWtlx) {
                                    type2.isSelect = false;
                                }
                                type.isSelect = true;
                                notifyDataSetChanged();
                                tvWtlx.setText(type.name);
                            }
                            // Every pick also clicks ivYWT, so choosing any type sets nowHsjg to
                            // "3" and selects that toggle, even when another result was chosen
                            // before.
                            popupWindow.dismiss();
                            ivYWT.callOnClick();
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(typesWtlx);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
    }


    /**
     * Builds the Jsqk summary from the six values, skipping empty or null ones. Example: Yjcds
     * "2", Yjcts empty, Yjcmj "300", Zjds "1", Zjts and Zjmj empty gives "已建成(2/300),在建(1)"; with
     * only the Zj values empty it gives "已建成(2/300)"; with all six empty it gives "".
     */
    private String getJsqkStr(TaskDczfTb tb) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(tb.getYjcds()) || !TextUtils.isEmpty(tb.getYjcts()) || !TextUtils.isEmpty(tb.getYjcmj())) {
            buffer.append("已建成(");
            if (!TextUtils.isEmpty(tb.getYjcds())) {
                buffer.append(tb.getYjcds()).append("/");
            }
            if (!TextUtils.isEmpty(tb.getYjcts())) {
                buffer.append(tb.getYjcts()).append("/");
            }
            if (!TextUtils.isEmpty(tb.getYjcmj())) {
                buffer.append(tb.getYjcmj()).append("/");
            }

            // Safe to drop one character here: the group's condition guarantees at least one value
            // was appended with its trailing "/", and this removes that last slash before the "),"
            // is added.
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append("),");
        }

        if (!TextUtils.isEmpty(tb.getZjds()) || !TextUtils.isEmpty(tb.getZjts()) || !TextUtils.isEmpty(tb.getZjmj())) {
            buffer.append("在建(");
            if (!TextUtils.isEmpty(tb.getZjds())) {
                buffer.append(tb.getZjds()).append("/");
            }
            if (!TextUtils.isEmpty(tb.getZjts())) {
                buffer.append(tb.getZjts()).append("/");
            }
            if (!TextUtils.isEmpty(tb.getZjmj())) {
                buffer.append(tb.getZjmj()).append("/");
            }

            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append("),");
        }
        // Removes the "," after the last group; skipped when both groups were empty so an empty
        // buffer is never trimmed.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    private void initView() {
        ly_ywt = rootView.findViewById(R.id.ly_ywt);
        ly_wwt = rootView.findViewById(R.id.ly_wwt);
        ly_whs = rootView.findViewById(R.id.ly_whs);
        ivYWT = (ImageView) rootView.findViewById(R.id.ivYWT);
        ivWWT = (ImageView) rootView.findViewById(R.id.ivWWT);
        ivWHS = (ImageView) rootView.findViewById(R.id.ivWHS);
        titleWtlx = (TextView) rootView.findViewById(R.id.titleWtlx);
        tvWtlx = (TextView) rootView.findViewById(R.id.tvWtlx);
        tvJsqk = (TextView) rootView.findViewById(R.id.tvJsqk);
        etDesc = (EditText) rootView.findViewById(R.id.etDesc);

        iv_wtlx = (ImageView) rootView.findViewById(R.id.iv_wtlx);
        iv_jsqk = (ImageView) rootView.findViewById(R.id.iv_jsqk);
        iv_input_desc = (ImageView) rootView.findViewById(R.id.iv_input_desc);

        et_desc_before = (EditText) rootView.findViewById(R.id.et_desc_before);
        iv_input_desc_before = (ImageView) rootView.findViewById(R.id.iv_input_desc_before);
        tv_date_before = (TextView) rootView.findViewById(R.id.tv_date_before);
        iv_date_before = (ImageView) rootView.findViewById(R.id.iv_date_before);

        et_desc_after = (EditText) rootView.findViewById(R.id.et_desc_after);
        iv_input_desc_after = (ImageView) rootView.findViewById(R.id.iv_input_desc_after);
        tv_date_after = (TextView) rootView.findViewById(R.id.tv_date_after);
        iv_date_after = (ImageView) rootView.findViewById(R.id.iv_date_after);

        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);

        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);

        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);

        // Treats the keyboard as visible when the hidden strip below the visible frame is more
        // than a third of the root view height, e.g. 1920 px tall with the frame ending at 1100
        // gives 820 > 640, so visible; the result goes to onKeyBoardLister when one is set.
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 次高度和布局高度应该一致
                //键盘弹出的时候此高度为 屏幕高度减去键盘高度
                int heightDifference = screenHeight - r.bottom;
                boolean visible = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        };
        etDesc.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
        task2Task = (TextView) rootView.findViewById(R.id.task_2_task);
    }

    /**
     * Copies the record into the views and the origin* snapshots, rebuilds the audio list and the
     * Wtlx choices. Returns at once when gallery is null, leaving views and snapshots as they
     * were. It writes into views found by initView, so it must run after that.
     */
    private void initDatas() {
        if (gallery == null) return;
        originHsjg = StringUtil.getStringIgnoreCase(gallery.getResult(), "null", "");
        nowHsjg = originHsjg;
        originWtlx = StringUtil.getStringIgnoreCase(gallery.getWtlx(), "null", "");
        originjsqk = getJsqkStr(gallery);
        originDesc = StringUtil.getStringIgnoreCase(gallery.getOutresult(), "null", "");

        originOutDescBefore = StringUtil.getStringIgnoreCase(gallery.getOutDescBefore(), "null", "");
        et_desc_before.setText(originOutDescBefore);
        originOutDateBefore = StringUtil.getStringIgnoreCase(gallery.getOutDateBefore(), "null", "");
        tv_date_before.setText(originOutDateBefore);
        originOutDescAfter = StringUtil.getStringIgnoreCase(gallery.getOutDescAfter(), "null", "");
        et_desc_after.setText(originOutDescAfter);
        originOutDateAfter = StringUtil.getStringIgnoreCase(gallery.getOutDateAfter(), "null", "");
        tv_date_after.setText(originOutDateAfter);

        originSign = gallery.getSign();
        newSign = gallery.getSign();
        // Sets the three toggles from the stored result; a code other than "3", "4" or "" leaves
        // the toggles as they are.
        if ("3".equals(originHsjg)) {
            ivYWT.setSelected(true);
            ivWWT.setSelected(false);
            ivWHS.setSelected(false);
            titleWtlx.setTextColor(Color.parseColor("#333333"));
            tvWtlx.setHint("请选择");
        } else if ("4".equals(originHsjg)) {
            ivYWT.setSelected(false);
            ivWWT.setSelected(true);
            ivWHS.setSelected(false);
            titleWtlx.setTextColor(Color.parseColor("#666666"));
            tvWtlx.setText("");
            tvWtlx.setHint("");
        } else if ("".equals(originHsjg)) {
            ivYWT.setSelected(false);
            ivWWT.setSelected(false);
            ivWHS.setSelected(true);
            tvWtlx.setHint("请选择");
            titleWtlx.setTextColor(Color.parseColor("#333333"));
        }
        // Runs after every branch, so tvWtlx always ends with the name DczfWtlxDef.getWtlxValue
        // gives for the stored code, including the "4" branch that cleared it above.
        tvWtlx.setText(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxValue(gallery.getWtlx()), "null", ""));
        tvJsqk.setText(originjsqk);
        etDesc.setText(originDesc);

        // Decodes the stored Base64 signature into a bitmap only when one is present; an absent or
        // empty signature leaves whatever image signImg already shows.
        if (gallery.getSign() != null && !gallery.getSign().equals("")) {
            signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(gallery.getSign()), 0, Base64Codec.decode(gallery.getSign()).length));
        }

        // Cleared first so that loading a new record through initDatas(TaskDczfTb) replaces the
        // clips rather than adding to them.
        audioMedias.clear();
        // Online preview keeps only media whose type is 3, then sorts them by their time text
        // compared as strings, so ordering is lexical and not numeric.
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                for (Media media : gallery.getOnlineMediaList()) {
                    if (media.getType() == 3)
                        audioMedias.add(media);
                }

                Collections.sort(audioMedias, new Comparator<Media>() {
                    @Override
                    public int compare(Media o1, Media o2) {
                        return StringUtil.getString(o1.getTime(), "null", "")
                                .compareTo(StringUtil.getString(o2.getTime(), "null", ""));
                    }
                });
                // The adapter exists when called from onCreateView, since initRecycler runs first,
                // but initDatas(TaskDczfTb) may run before the view is created.
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // The DAO fills audioMedias for this record and media type 3 in ascending order and
            // returns false on failure, in which case the list keeps whatever was loaded and a
            // toast shows the error text.
            if (GalleryDao.getInstance(getActivity().getApplicationContext()).getMediaListByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
            }
        }

        // Rebuilt on every load with the first entry selected whose code matches the record's
        // Wtlx; a code outside "1" to "4" leaves all four unselected.
        typesWtlx.clear();
        typesWtlx.add(new Type("1", "一类", "1".equals(gallery.getWtlx())));
        typesWtlx.add(new Type("2", "二类", "2".equals(gallery.getWtlx())));
        typesWtlx.add(new Type("3", "三类", "3".equals(gallery.getWtlx())));
        typesWtlx.add(new Type("4", "四类", "4".equals(gallery.getWtlx())));
    }

    private AnimationDrawable animationDrawable;

    /**
     * Binds each clip as a bubble whose width grows with its length, with a tap to play or stop
     * and, outside online preview, a long press to delete. Must run before initDatas so the
     * adapter exists when data arrives.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 off-screen item views bound instead of recycling them.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(),
                Media.class,
                R.layout.item_audio_record_layout) {
            @Override
            protected void convert(final ViewHolder holder, final Media audio, int position) {
                LinearLayout time_length = (LinearLayout) holder.getView(R.id.time_length);
                // Turning long-click off in online preview stops the delete listener below from
                // firing there.
                if (mIsOnlinePreview) {
                    time_length.setLongClickable(false);
                } else {
                    time_length.setLongClickable(true);
                }

                final ImageView audio_img = (ImageView) holder.getView(R.id.audio_img);
                TextView time_tv = (TextView) holder.getView(R.id.time_tv);
                if (audio != null) {
                    // Sizes the bubble from the clip length through getAudioLenght at a fixed
                    // height of 35dp, with a 10dp left margin.
                    int width = getAudioLenght(audio.getTimeLength());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    time_length.setLayoutParams(layoutParams);
                    time_tv.setText(audio.getTimeLength() + "″");
                }

                // Rebinding a clip whose start flag is set starts its frame animation, and the
                // drawable is kept in animationDrawable so later taps and completion can stop it
                // and reset it to frame 0.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audio_img.getDrawable();
                    animationDrawable.start();
                }


                time_length.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the clip that is now playing stops the player, clears its flag
                        // and rebinds so its animation no longer runs.
                        if ((isPlay && playMedia != null) && playMedia == audio) {
                            audio.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            //防止上次动画未停止
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }

                            // Marks only the tapped clip as started, stops any current playback
                            // and rebinds, which starts this clip's animation through the isStart
                            // branch above.
                            for (Media ma : audioMedias) {
                                if (ma == audio) {
                                    ma.setStart(true);
                                } else {
                                    ma.setStart(false);
                                }

                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = audio;
                            String audioPath = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();
                            //判断本地文件地址
                            boolean localPathEnable = false;
                            // Only offline mode checks for a local file; in online preview the
                            // download URL is played directly.
                            if (!mIsOnlinePreview) {
                                if ((audio.getLocalPath() != null && !audio.getLocalPath().equals(""))) {
                                    localPathEnable = true;
                                }
                            }

                            // 离线且本地无文件时先下载再播放
                            if (!mIsOnlinePreview && !localPathEnable) {
                                audio.getDownloadUrl();
                                Observable.just(Integer.valueOf(1)).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws IOException {
                                        File file;
                                        file = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        file = new File(file.getAbsolutePath(), audio.getId() + ".mp3");
                                        file.createNewFile();

                                        String serverPath;
                                        if(TextUtils.isEmpty(audio.getServerpath())){
                                            serverPath = audio.getDownloadUrl();
                                        }else{
                                            serverPath = audio.getServerpath();
                                        }

                                        String obsUrl = ((SurveyApp)getActivity().getApplication()).getSurveyLogic().getObsUrl(serverPath, error);
                                        if(TextUtils.isEmpty(obsUrl)){
                                            obsUrl = serverPath;
                                        }

                                        if (!((SurveyApp)getActivity().getApplication()).getSurveyLogic().downloadSamllFile(file, error, obsUrl)) {
                                            file.delete();
                                            throw new IOException(error.toString());
                                        }
                                        return file;
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) {
                                        // 写入本地路径
                                        audio.setLocalPath(file.getAbsolutePath());
                                        if (!GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(audio.getId(), file.getAbsolutePath(), error)) {
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }

                                        AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                isPlay = false;
                                                audio.setStart(false);

                                            }
                                        });

                                    }
                                }, new Consumer<Throwable>() {
                                    // Download failure resets the playing state and animation and
                                    // shows the exception message, which for a failed download is
                                    // the text gathered in error.
                                    @Override
                                    public void accept(Throwable throwable) {
                                        isPlay = false;
                                        audio.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Plays from the download URL in online preview or from the stored
                                // local path offline; completion resets the animation and both
                                // play flags.
                                AudioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        isPlay = false;
                                        audio.setStart(false);

                                    }
                                });
                            }
                        }
                    }
                });

                // Long press asks for confirmation; on yes the DAO deletes the media, passing the
                // record and a flag that is true unless the record's gallery type is 908. Only a
                // successful delete removes the clip from the list and sets isChange.
                time_length.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onNegative(MessageDialog2 dlg) {
                                dlg.dismiss();
                            }

                            @Override
                            public void onPositive(MessageDialog2 dlg) {
                                dlg.dismiss();
                                if (GalleryDao.getInstance(getActivity())
                                        .deleteMediaById(audio.getId(), gallery, gallery.getId(), true, gallery.getGalleryType()!=908, error)) {
                                    audioMedias.remove(audio);
                                    isChange = true;
                                    if (audioAdapter != null) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return true;
                    }
                });

            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Shows a two-button dialog with "否" as the negative and "是" as the positive text, and sizes
     * it only after show().
     */
    private void showComfrimDlg(String msg, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 messageDialog = new MessageDialog2(getActivity(), null, msg, 2);
        messageDialog.setListener(listener);
        messageDialog.setButtonTexts("否", "是");
        messageDialog.show();
        messageDialog.setSize(0.85d, 0.22d);
    }

    private SignResultReceiver signResultReciver;

    /**
     * Registers the receiver for ACTIVITY_SIGN_ACTIION before the views exist; until initView
     * runs, a signature received updates the record but skips the image.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * Bubble width in pixels. Since min_width is the screen width minus 150dp, (width_all -
     * min_width) is just 150dp, so the width is 50dp plus 150dp scaled by time / 180. Example: 60
     * s gives about 50 + 50 = 100dp; 0 s gives 50dp; 180 s or more gives 200dp.
     */
    private int getAudioLenght(long time) {
        //在屏幕宽度范围内，设置语音长度
        int width_all = DensityUtil.getScreenWidth(getActivity());
        int min_width = width_all - DensityUtil.dip2px(getActivity(), 150);
        if (time > MaxAudioTime) {
            time = MaxAudioTime;
        }
        int reallyWidth = DensityUtil.dip2px(getActivity(), 50) + (int) ((width_all - min_width) / (float) MaxAudioTime * time);
        return reallyWidth;
    }

    /**
     * The init order matters: views first, then the adapter, then data that refreshes the adapter,
     * then listeners that read the loaded state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_dczf, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        initClick();
        return rootView;
    }

    /**
     * Called with a newly recorded clip; appends it, sets isChange so checkChange reports the
     * edit, and clears every start flag before rebinding so no animation restarts.
     */
    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters the signature receiver and removes the keyboard listener from the decor view's
     * tree observer before dropping it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
        if (keyBoardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyBoardLayoutListener);
            keyBoardLayoutListener = null;
        }
    }

    /**
     * Copies the form into the given record when it is a TaskDczfTb and ignores any other Gallery;
     * the parameter hides the gallery field. The Jsqk fields are only written once the Jsqk popup
     * has been built, so before that the target keeps its own values. Always returns true.
     */
    @Override
    public boolean save(Gallery gallery) {

        if (gallery instanceof TaskDczfTb) {
            TaskDczfTb dczfTb = (TaskDczfTb) gallery;
            dczfTb.setResult(nowHsjg);
            // Maps the displayed Wtlx name back to its code through DczfWtlxDef.getWtlxCode.
            dczfTb.setWtlx(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()));
            if (etYjcds != null&&etYjcds.getText()!=null) {
                dczfTb.setYjcds(etYjcds.getText().toString());
            }
            if (etYjcts != null&&etYjcts.getText()!=null) {
                dczfTb.setYjcts(etYjcts.getText().toString());
            }
            if (etYjcmj != null&&etYjcmj.getText()!=null) {
                dczfTb.setYjcmj(etYjcmj.getText().toString());
            }
            if (etZjds != null&&etZjds.getText()!=null) {
                dczfTb.setZjds(etZjds.getText().toString());
            }
            if (etZjts != null&&etZjts.getText()!=null) {
                dczfTb.setZjts(etZjts.getText().toString());
            }
            if (etZjmj != null&&etZjmj.getText()!=null) {
                dczfTb.setZjmj(etZjmj.getText().toString());
            }
            if (etDesc != null&&etDesc.getText()!=null) {
                dczfTb.setOutresult(etDesc.getText().toString());
            }
            if (et_desc_before != null&&et_desc_before.getText()!=null) {
                dczfTb.setOutDescBefore(et_desc_before.getText().toString());
            }
            if (et_desc_after != null&&et_desc_after.getText()!=null) {
                dczfTb.setOutDescAfter(et_desc_after.getText().toString());
            }
            if (tv_date_before != null&&tv_date_before.getText()!=null) {
                dczfTb.setOutDateBefore(tv_date_before.getText().toString());
            }
            if (tv_date_after != null&&tv_date_after.getText()!=null) {
                dczfTb.setOutDateAfter(tv_date_after.getText().toString());
            }
        }
        return true;
    }

    /**
     * Receives the signature broadcast, keeps the "sign" extra in newSign, stores it on the record
     * and redraws the signature image from its Base64 form.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                newSign = intent.getStringExtra("sign");
                if (gallery != null) {
                    gallery.setSign(newSign);
                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign), 0, Base64Codec.decode(newSign).length));
                    }

                }
            }
        }
    }

    /**
     * Wires the result toggles, the two popups, the icon shortcuts that forward clicks to their
     * fields, the date pickers, the signature screen and the snap-to-task jump.
     */
    private void initClick() {
        ivYWT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivYWT.setSelected(true);
                ivWWT.setSelected(false);
                ivWHS.setSelected(false);
                nowHsjg = "3";
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            }
        });
        // Choosing this result sets "4", clears the Wtlx text and hint and unselects all four
        // types, so save then writes the code DczfWtlxDef gives for an empty name.
        ivWWT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(true);
                ivWHS.setSelected(false);
                nowHsjg = "4";
                titleWtlx.setTextColor(Color.parseColor("#666666"));
                tvWtlx.setText("");
                tvWtlx.setHint("");
                for (Type tp : typesWtlx) {
                    tp.isSelect = false;
                }
                if (commonAdapter != null) {
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });
        ivWHS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(false);
                ivWHS.setSelected(true);
                nowHsjg = "";
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            }
        });

        // Opens the Wtlx picker only while ivWWT is not selected, so no type can be picked for
        // result "4".
        tvWtlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ivWWT.isSelected()) {
                    showWtlxPopupView(v);
                }
            }
        });

        tvJsqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJsqkPopupView(v);
            }
        });

        iv_wtlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWtlx.callOnClick();
            }
        });

        iv_jsqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvJsqk.callOnClick();
            }
        });

        iv_input_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etDesc.callOnClick();
            }
        });

        iv_input_desc_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_desc_before.callOnClick();
            }
        });
        iv_input_desc_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_desc_after.callOnClick();
            }
        });

        // The date picker writes its result straight into tv_date_before, which save and the
        // change checks then read.
        tv_date_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickDialogUtil(getActivity(), "").dateTimePicKDialog(tv_date_before);
            }
        });
        iv_date_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date_before.callOnClick();
            }
        });
        tv_date_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickDialogUtil(getActivity(), "").dateTimePicKDialog(tv_date_after);
            }
        });
        iv_date_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date_after.callOnClick();
            }
        });

        // Opens SignActivity; its result comes back through SignResultReceiver, not through an
        // activity result.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        // Assumes the host is MainActivity; asks the detail page to save before showing the
        // snap-to-task page with this project and record.
        task2Task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().beforeSnapToTaskSave();
                ((MainActivity)getActivity()).pageManager.getSnapToTask().showLayout(taskPrj,gallery);
            }
        });
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
    }

    /**
     * Returns true at once on the first differing text among Jsqk, description, the before/after
     * descriptions and dates. Differences in result, Wtlx code or signature only set isChange,
     * which also holds audio edits, and isChange is returned at the end. Example: tvWtlx shows
     * "二类"; its code is compared with originWtlx, so a record stored with "1" counts as changed.
     */
    @Override
    public boolean checkChange() {
        if (!originHsjg.equals(nowHsjg)) {
            isChange = true;
        }
        if (tvWtlx != null && tvWtlx.getText() != null) {
            if (!originWtlx.equals(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()), "null", ""))) {
                isChange = true;
            }
        }
        if (tvJsqk != null && tvJsqk.getText() != null) {
            if (!originjsqk.equals(tvJsqk.getText().toString())) {
                return true;
            }
        }
        if (etDesc != null && etDesc.getText() != null) {
            if (!originDesc.equals(etDesc.getText().toString())) {
                return true;
            }
        }

        if (et_desc_before != null && et_desc_before.getText() != null) {
            if (!originOutDescBefore.equals(et_desc_before.getText().toString())) {
                return true;
            }
        }
        if (tv_date_before != null && tv_date_before.getText() != null) {
            if (!originOutDateBefore.equals(tv_date_before.getText().toString())) {
                return true;
            }
        }
        if (et_desc_after != null && et_desc_after.getText() != null) {
            if (!originOutDescAfter.equals(et_desc_after.getText().toString())) {
                return true;
            }
        }
        if (tv_date_after != null && tv_date_after.getText() != null) {
            if (!originOutDateAfter.equals(tv_date_after.getText().toString())) {
                return true;
            }
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }
        return isChange;
    }

    /**
     * Makes the same comparisons as checkChange into a local flag and never reads isChange, so
     * added or deleted audio alone gives false.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean haveChange = false;
        if (!originHsjg.equals(nowHsjg)) {
            haveChange = true;
        }
        if (tvWtlx != null && tvWtlx.getText() != null) {
            if (!originWtlx.equals(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()), "null", ""))) {
                haveChange = true;
            }
        }
        if (tvJsqk != null && tvJsqk.getText() != null) {
            if (!originjsqk.equals(tvJsqk.getText().toString())) {
                haveChange = true;
            }
        }
        if (etDesc != null && etDesc.getText() != null) {
            if (!originDesc.equals(etDesc.getText().toString())) {
                haveChange = true;
            }
        }
        if (et_desc_before != null && et_desc_before.getText() != null) {
            if (!originOutDescBefore.equals(et_desc_before.getText().toString())) {
                haveChange = true;
            }
        }
        if (tv_date_before != null && tv_date_before.getText() != null) {
            if (!originOutDateBefore.equals(tv_date_before.getText().toString())) {
                haveChange = true;
            }
        }
        if (et_desc_after != null && et_desc_after.getText() != null) {
            if (!originOutDescAfter.equals(et_desc_after.getText().toString())) {
                haveChange = true;
            }
        }
        if (tv_date_after != null && tv_date_after.getText() != null) {
            if (!originOutDateAfter.equals(tv_date_after.getText().toString())) {
                haveChange = true;
            }
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            haveChange = true;
        }
        return haveChange;
    }

    /**
     * Replaces the snapshots from another record, such as one just saved, without touching the
     * views, and resets nowHsjg to that record's result; anything other than a TaskDczfTb is
     * ignored.
     */
    @Override
    public void setOrginGallery(Gallery temp) {
        if (temp instanceof TaskDczfTb) {
            TaskDczfTb dczfTb=(TaskDczfTb)temp;
            originHsjg = StringUtil.getStringIgnoreCase(dczfTb.getResult(), "null", "");
            nowHsjg = originHsjg;
            originWtlx = StringUtil.getStringIgnoreCase(dczfTb.getWtlx(), "null", "");
            originjsqk = getJsqkStr(dczfTb);
            originDesc = StringUtil.getStringIgnoreCase(dczfTb.getOutresult(), "null", "");
            originOutDescBefore = StringUtil.getStringIgnoreCase(dczfTb.getOutDescBefore(), "null", "");
            originOutDescAfter = StringUtil.getStringIgnoreCase(dczfTb.getOutDescAfter(), "null", "");
            originOutDateBefore = StringUtil.getStringIgnoreCase(dczfTb.getOutDateBefore(), "null", "");
            originOutDateAfter = StringUtil.getStringIgnoreCase(dczfTb.getOutDateAfter(), "null", "");
            originSign = dczfTb.getSign();
            newSign = dczfTb.getSign();
        }
    }

    /**
     * Switches the fragment to another record and reloads; must run after onCreateView has built
     * the views, since initDatas writes into them.
     */
    public void initDatas(TaskDczfTb tb) {
        this.gallery = tb;
        initDatas();
    }
}
