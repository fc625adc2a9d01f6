/*
 * Shows and edits the field details of one TaskXfjbTb record: the chosen judgement option, the
 * area, a description text, a signature image and a list of voice recordings. It also opens a
 * popup for choosing the option and for creating or opening a linked TaskWjbsPrj and TaskWjbsTb
 * pair. onCreateView registers the signature receiver, binds views, builds the recording list and
 * then fills everything from the record, snapshotting the starting values into the origin fields.
 * Edits stay in views and fields until save copies them into a record, and checkChange compares
 * the views with that snapshot, while adding or deleting recordings sets the sticky isChange flag.
 * The option tree in types, its selected flags, selectType and isOpen are shared between
 * initDatas, setOrginGallery and the popup adapters.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.ModifyPersonInfoActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.JudgeResultImageDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.wyjz.util.EncodeUtil;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The overridden addAudio, save, checkChange, checkChangeWithoutAudio, setOnKeyBoardLister and
 * setOrginGallery are how the base fragment type reaches this form's state.
 */
public class XFWyxxFragment extends BaseWithAudioFragment {
    /**
     * Upper bound, in the units of Media.getTimeLength(), beyond which a recording's bar stops
     * growing in getAudioLenght; a longer recording gets the same width as one of exactly this
     * length.
     */
    public static final int MaxAudioTime = 180;

    private Context mContext;
    private ManagerHub mUiMgr;
    private TaskXfjbPrj prj;
    private TaskXfjbTb gallery;
    /**
     * Backing list of audioAdapter, filled by initDatas, grown by addAudio and shrunk by the
     * delete dialog; its Media objects carry the start flag that drives the playing animation.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private ViewGroup rootView;
    private TextView tvSdxz;
    private ImageView iv_sdxz;
    private TextView tvArea;
    private TextView tvYxpd;

    private PopupWindow popupWindow;
    private View popBack;
    private TextView popTitle;
    private TextView tv_add, tv_view;
    private RecyclerView popRecyclerView;
    private View popView;
    /**
     * Adapter of the popup's top-level options; child rows call notifyDataSetChanged on it so one
     * child selection redraws every parent row and rebuilds its child list.
     */
    private CommonAdapter<JudgeOption> commonAdapter;

    /**
     * Currently chosen option; stays null until initDatas matches the record's code or the user
     * taps one, and save and the change checks skip the option while it is null.
     */
    private JudgeOption selectType;
    private TextView etWysm;
    private RelativeLayout signP;
    private ImageView signIcon;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    /**
     * Shared by all rows: holds the drawable of the row most recently bound while its media was
     * started, so every stop path resets just that animation to frame 0.
     */
    private AnimationDrawable animationDrawable;
    private RecyclerView audioRecordRecycler;
    private CommonAdapter<Media> audioAdapter;
    /**
     * Together with playMedia this decides whether a tap on a row stops the current clip or starts
     * a new one.
     */
    private boolean isPlay;
    private Media playMedia;
    /**
     * Out-parameter handed to GalleryDao and download calls; its text is what the failure toasts
     * show.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Sticky change flag: cleared only by initDatas and set by recording add or delete and by
     * checkChange, so once true it stays true for this view.
     */
    private boolean isChange;
    /**
     * The origin fields are the values shown when the record was loaded, and the change checks
     * compare the current views against them. originArea holds the display text including the 亩
     * suffix, so it compares directly with tvArea's text.
     */
    private String originArea;
    private String originSdxz;
    private String originYxpd;
    private String originWysm;
    private String originSign;
    /**
     * Signature string as edited: starts equal to originSign, is replaced by SignResultReceiver
     * and is written back by save.
     */
    private String newSign;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept in a field so onDestroyView can hand the same listener object back for removal.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Android recreates fragments through the public no-argument constructor; in that case prj,
     * gallery, mContext and mUiMgr stay null and initDatas leaves the form empty.
     */
    public XFWyxxFragment(){

    }

    /**
     * When true, recordings come from gallery.getOnlineMediaList() and play from their download
     * URL rather than from local files.
     */
    private boolean mIsOnlinePreview;
    /**
     * When true, initDatas opens the option popup as soon as the form is filled.
     */
    private boolean isWjbsBackXf;

    /**
     * Stores the record, its project, the hosting context (later cast to Activity and MainActivity
     * by the popup code) and the ManagerHub used to switch layouts.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public XFWyxxFragment(TaskXfjbPrj prj,
                          TaskXfjbTb gallery,
                          Context mContext,
                          ManagerHub mUiMgr,
                          boolean IsOnlinePreview,
                          boolean isWjbsBackXf) {
        this.prj = prj;
        this.gallery = gallery;
        this.mContext = mContext;
        this.mUiMgr = mUiMgr;
        mIsOnlinePreview = IsOnlinePreview;
        this.isWjbsBackXf = isWjbsBackXf;
    }

    /**
     * Makes sure DAILYTASK_DIR_PATH/<id> exists and points AudioPathUtil's cache directory at it,
     * so recordings made after this call go under that project's directory; the result of mkdirs
     * is not checked.
     */
    private void creatPrjDir(String id){
        File dailyTaskDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
        File prjDir = new File(dailyTaskDir.getAbsolutePath() + File.separator + id);
        if (!prjDir.exists()){
            prjDir.mkdirs();
        }
        AudioPathUtil.setCachedDir(prjDir.getAbsolutePath());
    
    }

    /**
     * Bar width in pixels: 50dp plus a share of 150dp proportional to time/MaxAudioTime, because
     * max minus min is exactly dip2px(150). With a density of 2, time 90 gives 100 + 300*90/180 =
     * 250 px, and time 300 is clamped to 180 and gives 400 px. Only the upper bound is clamped,
     * and the product is taken before dividing so short clips still get some extra width.
     */
    private int getAudioLenght(long time) {
        int screeWidth = DensityUtil.getScreenWidth(getActivity());
        int min = screeWidth - DensityUtil.dip2px(getActivity(), 150);
        int max = screeWidth;
        if (time > MaxAudioTime) {
            time = MaxAudioTime;
        }
        return DensityUtil.dip2px(getActivity(), 50) + (int) ((max - min) * time / MaxAudioTime);
    }

    /**
     * Fills the form from gallery and snapshots the origin values, doing nothing when gallery is
     * null. It must run after initView and initRecycler, since it writes into the bound views,
     * notifies audioAdapter and may fire tvSdxz's click listener.
     */
    private void initDatas() {
        if (gallery != null) {
            isChange = false;
            originSdxz = StringUtil.getString(gallery.getJudgeResultOutside(), "");
            originYxpd = StringUtil.getString(gallery.getJudgeResultImage(), "");
            originWysm = StringUtil.getString(gallery.getJudgeDescOutside(), "");
            originSign = gallery.getSign();
            newSign = gallery.getSign();
            // The view shows the text JudgeResultImageDef gives for the stored code, while
            // originYxpd keeps the raw code.
            tvYxpd.setText(JudgeResultImageDef.getImageStr(originYxpd));
            // An area of "0" is handled like an empty one so the field stays blank; any other
            // value such as "12.5" is shown as "12.5亩", and the same text becomes originArea.
            if (!TextUtils.isEmpty(gallery.getMj()) && !"0".equals(gallery.getMj())) {
                tvArea.setText(StringUtil.getString(gallery.getMj(), "") + "亩");
                originArea = StringUtil.getString(gallery.getMj(), "") + "亩";
            } else {
                tvArea.setText("");
                originArea = "";
            }
            etWysm.setText(originWysm);
            // EncodeUtil.decode turns the stored sign string into image bytes; it is called twice,
            // once for the data and once for the length.
            if (gallery.getSign() != null && !gallery.getSign().equals("")) {
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(EncodeUtil.decode(gallery.getSign()), 0, EncodeUtil.decode(gallery.getSign()).length));
            }

            //-------------------------------------加载录音------------------------------------
            audioMedias.clear();
            // Online mode keeps media of type 3 from the record's online list; the local branch
            // asks GalleryDao for this record's type 3 media in ascending order.
            if (mIsOnlinePreview)//加载网上的录音
            {
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media tmp : gallery.getOnlineMediaList()) {
                        if (tmp.getType() == 3) {
                            audioMedias.add(tmp);
                        }
                    }
                    // The comparison works on the time strings after StringUtil.getString, so the
                    // order is lexicographic: a time "9" sorts after "10" unless both strings have
                    // the same length.
                    Collections.sort(audioMedias, new Comparator<Media>(){
                        @Override
                        public int compare(Media lVal, Media rVal) {
                            return StringUtil.getString(lVal.getTime(), "null", "").
                                    compareTo(StringUtil.getString(rVal.getTime(), "null", ""));
                        }
                    });
                    // audioAdapter already exists because initRecycler runs first, so the list
                    // redraws in place.
                    if (audioAdapter != null){
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {//加载本地的录音
                // getMediaListByGalleryId fills audioMedias itself and reports failure through its
                // return value and the error buffer.
                if (GalleryDao.getInstance(getActivity()).getMediaListByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                }
            }
            //------------------------------------------------------------------------------

            // 实地现状选项
            types.clear();
            // Group node with code "0" that is created unselected; in the popup, tapping it only
            // expands or collapses its four children.
            JudgeOption altOpt = new JudgeOption("0", "违建别墅，纳入台账", false);
            List<JudgeOption> childrens = new ArrayList<>();
            childrens.add(new JudgeOption("BS", "别墅类房地产", "BS".equals(gallery.getJudgeResultOutside())));
            childrens.add(new JudgeOption("JYBS", "具有别墅风格的经营性项目", "JYBS".equals(gallery.getJudgeResultOutside())));
            childrens.add(new JudgeOption("SJZY", "私家庄园", "SJZY".equals(gallery.getJudgeResultOutside())));
            childrens.add(new JudgeOption("SRBS", "私人别墅", "SRBS".equals(gallery.getJudgeResultOutside())));
            altOpt.setChildren(childrens);
            types.add(altOpt);
            types.add(new JudgeOption("NMZJF", "农民自建房等非别墅", "NMZJF".equals(gallery.getJudgeResultOutside())));
            types.add(new JudgeOption("XSBZ", "线索不足，需进一步核实", "XSBZ".equals(gallery.getJudgeResultOutside())));

            // Finds the option whose code equals the stored code and shows its label. A match
            // among children sets isOpen so the child list starts expanded, while a match on a
            // childless option collapses it. isbreak carries the inner break out of the outer
            // loop. The group's own code is never compared, and with no match selectType and the
            // text keep their previous values.
            for (JudgeOption parent : types) {
                boolean isbreak = false;
                if (parent.getChildren() != null && parent.getChildren().size() > 0) {
                    for (JudgeOption son : parent.getChildren()) {
                        if (son.code.equals(gallery.getJudgeResultOutside())) {
                            tvSdxz.setText(son.label);
                            isOpen = true;
                            selectType = son;
                            isbreak = true;
                            break;
                        }
                    }
                } else {
                    if (parent.code.equals(gallery.getJudgeResultOutside())) {
                        tvSdxz.setText(parent.label);
                        isOpen = false;
                        selectType = parent;
                        break;
                    }
                }
                if (isbreak) {
                    break;
                }
            }

            // Opens the popup at once; this relies on the tvSdxz listener set in initView.
            if (isWjbsBackXf) {
                tvSdxz.callOnClick();
            }
        }
    }

    /**
     * Builds the recording list adapter over audioMedias: each row's width reflects the clip
     * length, a tap toggles playback and a long press offers deletion.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 off-screen row views cached instead of rebinding them on scroll.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ViewHolder holder, final Media media, int position) {
                final LinearLayout timeLay = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview)
                {
                    timeLay.setLongClickable(false);
                }
                else
                {
                    timeLay.setLongClickable(true);
                }
                ImageView imageView = (ImageView) holder.getView(R.id.audio_img);
                TextView timeText = (TextView) holder.getView(R.id.time_tv);
                if (media != null) {

                    // The bar is getAudioLenght wide and 35dp high with a 10dp left margin; the
                    // text shows the length followed by a double-prime mark.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLay.setLayoutParams(params);
                    timeText.setText(media.getTimeLength() + "\u2033");

                }
                // A row bound while its media is flagged started restarts its animation and
                // becomes the shared animationDrawable, which is how the playing state survives
                // notifyDataSetChanged.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                }

                timeLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the clip that is playing stops it and clears its flag; the check
                        // uses reference equality, so only the same Media object counts.
                        if (isPlay && playMedia != null && playMedia == media) {
                            media.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // Starting another clip: stop the old animation, flag only this media
                            // as started, stop the player, then rebind so the newly bound row
                            // takes over the shared animation.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media mediaTmp : audioMedias) {
                                if (mediaTmp == media) {
                                    mediaTmp.setStart(true);
                                } else {
                                    mediaTmp.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = media;

                            // Online preview plays straight from the download URL; local mode
                            // plays the local file when one is recorded.
                            String filePath = "";
                            if (mIsOnlinePreview) {
                                filePath = media.getDownloadUrl();
                            } else {
                                filePath = media.getLocalPath();
                            }

                            // A local media with no local path is first downloaded inside an
                            // Observable to GALLERY_DIR_PATH/<gallery id>/<media id>.mp3. If the
                            // download fails, the file is deleted and an IOException carrying the
                            // error text goes to the error consumer.
                            if ((!mIsOnlinePreview) && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {
                                media.getDownloadUrl();
                                Observable.just(1).map(new Function<Integer, File>() {

                                    @Override
                                    public File apply(Integer integer) throws IOException {
                                        // The record's media directory is created on demand before
                                        // the target file.
                                        File files = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                        if (!files.exists()) {
                                            files.mkdirs();
                                        }
                                        File f = new File(files.getAbsolutePath(), media.getId() + ".mp3");
                                        f.createNewFile();
                                        boolean success = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().
                                                downloadSamllFile(f, error, media.getDownloadUrl());

                                        if (!success) {
                                            f.delete();
                                            throw new IOException(error.toString());
                                        }
                                        return f;
                                    }

                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) {
                                        // After the download the path is kept both on the Media
                                        // object and in the DB, so later taps play the file
                                        // directly; a DB failure only shows a toast and playback
                                        // still starts.
                                        media.setLocalPath(file.getAbsolutePath());
                                        boolean update = GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error);
                                        if (!update) {
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        // On completion the started flag is cleared and the
                                        // animation reset, but the list is not rebound.
                                        AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                media.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                isPlay = false;
                                            }
                                        });

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // A failed download resets playback state so the next tap
                                        // starts a fresh attempt, and the exception message is
                                        // shown.
                                        isPlay = false;
                                        media.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                AudioPlayer.play(filePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        media.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        isPlay = false;
                                    }
                                });
                            }
                        }
                    }
                });

                // A long press asks for confirmation and then deletes the media through
                // GalleryDao; the boolean passed is true for any record whose gallery type is not
                // 908. On success the media leaves the list and isChange is set, so checkChange
                // reports a change while checkChangeWithoutAudio does not.
                timeLay.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {

                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                boolean success = GalleryDao.getInstance(getActivity()).
                                        deleteMediaById(media.getId(), gallery, gallery.getId(), true,
                                                gallery.getGalleryType() != 908, error);
                                if (success) {
                                    audioMedias.remove(media);
                                    isChange = true;
                                    if (audioAdapter != null) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            }
        };
        // The adapter is given the audioMedias list itself, so later changes to that list show
        // after notifyDataSetChanged.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Binds the form views and wires the keyboard detector, the signature launcher and the two
     * popup triggers.
     */
    private void initView() {
        tvSdxz = (TextView) rootView.findViewById(R.id.tvSdxz);
        iv_sdxz = (ImageView) rootView.findViewById(R.id.iv_sdxz);
        tvArea = (TextView) rootView.findViewById(R.id.tvArea);
        tvYxpd = (TextView) rootView.findViewById(R.id.tvYxpd);
        etWysm = (TextView) rootView.findViewById(R.id.etWysm);

        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);

        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);

        // The window's visible frame is compared with the root view's height, and a gap larger
        // than a third of that height counts as keyboard shown. For a root of 1920 px and r.bottom
        // 1100, the gap is 820, above 640, so showBaord(true) is reported.
        etWysm.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                boolean visible = heightDiff > getActivity().getWindow().getDecorView().getRootView().getHeight() / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        });

        // The signature is drawn in SignActivity, and its result comes back through
        // SignResultReceiver rather than as an activity result.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });

        tvSdxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });

        // The arrow icon reuses the text view's listener, so both open the same popup.
        iv_sdxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSdxz.callOnClick();
            }
        });
    }

    /**
     * Broadcast action that SignResultReceiver is registered for.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private SignResultReceiver signResultReciver;

    /**
     * Registers through ReceiverUtil with a filter on ACTIVITY_SIGN_ACTIION; the receiver object
     * is kept in signResultReciver for onDestroyView.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * Order matters: initView binds audioRecordRecycler, which initRecycler needs, and
     * initRecycler creates audioAdapter before initDatas fills audioMedias and may open the popup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_xfjb, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }

    /**
     * Drops the keyboard layout listener and the signature receiver when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Appends a new recording and marks the form changed; all start flags are cleared so that no
     * row shows the playing animation after the redraw.
     */
    @Override
    public void addAudio(Media item) {
        audioMedias.add(item);
        isChange = true;
        if (audioAdapter != null) {
            for (Media tmp : audioMedias) {
                tmp.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the form back only into a TaskXfjbTb and returns true in every case. The option code
     * is written only when one is chosen, and the 亩 suffix is stripped from the area, so "12.5亩"
     * is saved as "12.5".
     */
    @Override
    public boolean save(Gallery gallery1) {
        if (gallery1 instanceof TaskXfjbTb) {
            TaskXfjbTb gallery = (TaskXfjbTb) gallery1;
            if (selectType != null) {
                gallery.setJudgeResultOutside(selectType.code);
            }
            if (tvArea.getText().toString().contains("亩")) {
                gallery.setMj(tvArea.getText().toString().replace("亩", ""));
            } else {
                gallery.setMj(tvArea.getText().toString());
            }
            gallery.setJudgeDescOutside(etWysm.getText().toString());
            gallery.setSign(newSign);
        }
        return true;
    }

    /**
     * Compares the option, the area text, the description and the signature with the snapshot
     * after normalizing them with StringUtil.getString. It can only raise isChange and never clear
     * it, so an earlier recording add or delete keeps the result true.
     */
    @Override
    public boolean checkChange() {
        if (selectType != null && !originSdxz.equals(selectType.code)) {
            isChange = true;
        }
        if (tvArea.getText() != null && !StringUtil.getString(originArea, "").equals(StringUtil.getString(tvArea.getText().toString(), ""))) {
            isChange = true;
        }
        if (etWysm.getText() != null && !StringUtil.getString(etWysm.getText().toString(), "").equals(StringUtil.getString(originWysm, ""))) {
            isChange = true;
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }
        return isChange;
    }

    /**
     * Makes the same comparisons as checkChange but uses a local flag, so recording additions and
     * deletions are ignored.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean isChange = false;
        if (selectType != null && !originSdxz.equals(selectType.code)) {
            isChange = true;
        }
        if (tvArea.getText() != null && !StringUtil.getString(originArea, "").equals(StringUtil.getString(tvArea.getText().toString(), ""))) {
            isChange = true;
        }
        if (etWysm.getText() != null && !StringUtil.getString(etWysm.getText().toString(), "").equals(StringUtil.getString(originWysm, ""))) {
            isChange = true;
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }
        return isChange;
    }

    /**
     * Receives the keyboard visibility reports made by the layout listener in initView.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Node of the option tree: a code saved into the record, a label shown in views, a selected
     * flag for popup rows and optional children. A node with children acts as a group that expands
     * instead of being selected.
     */
    static class JudgeOption {
        String code;
        String label;
        boolean selected;
        List<JudgeOption> children;

        public JudgeOption(String code, String label, boolean selected) {
            this.code = code;
            this.label = label;
            this.selected = selected;
        }

        public List<JudgeOption> getChildren() {
            return children;
        }

        public void setChildren(List<JudgeOption> children) {
            this.children = children;
        }

    }

    /**
     * Chooses between the add and view buttons in the popup. The TaskWjbsPrj linked to this
     * record's project is looked up once and cached in taskWjbsPrj. Without one, add is shown,
     * marked selected when neither shape field is set; otherwise view is shown. It needs the popup
     * views, so it is only called from popup rows.
     */
    private void initWjbsBtn() {
        if (taskWjbsPrj == null) {
            taskWjbsPrj = GalleryDao.getInstance(mContext.getApplicationContext()).
                    findWjbsPrjByXfjbPrjId(gallery.getPrjid(), error);
        }
        if (taskWjbsPrj == null) {
            tv_add.setVisibility(View.VISIBLE);
            tv_view.setVisibility(View.GONE);
            if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                tv_add.setSelected(true);
            } else {
                tv_add.setSelected(false);
            }
        } else {
            tv_add.setVisibility(View.GONE);
            tv_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether the popup's child list is expanded; set from the stored code by initDatas and
     * setOrginGallery and toggled by tapping the group row.
     */
    private boolean isOpen = true;

    /**
     * Option tree shown in the popup; built by initDatas and read by the popup adapter.
     */
    private List<JudgeOption> types = new ArrayList<>();

    /**
     * Linked project, cached by initWjbsBtn and replaced when the add button creates one or the
     * view button reloads it.
     */
    private TaskWjbsPrj taskWjbsPrj;

    /**
     * Hides the soft keyboard, then shows a full-screen popup listing types. The popup and its
     * adapters are built on the first call only; later calls reshow the same window and rebind the
     * rows, which reapplies the current selected flags and isOpen.
     */
    private void showPopupView(View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_sdxz, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("实地现状");
            tv_add = (TextView) popView.findViewById(R.id.tv_add);
            tv_view = (TextView) popView.findViewById(R.id.tv_view);
            popRecyclerView = (RecyclerView) popView.findViewById(R.id.type_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing through the back view also runs the dismiss listener, which copies
                    // the chosen label to tvSdxz.
                    popupWindow.dismiss();
                }
            });

            // Without a stored phone number the user is sent to ModifyPersonInfoActivity first,
            // and without any shape a toast is shown. Otherwise a new TaskWjbsPrj and TaskWjbsTb
            // are built from this record and its project, the record's media are copied, both are
            // saved, and the detail layout switches to the new pair. A failed save only shows a
            // toast and the flow continues.
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SharedPrefrencesUtil returns an Object; null is handled as an empty number.
                    Object o = SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                    String phoneNum = "";
                    if (o != null) {
                        phoneNum = (String) o;
                    }
                    if (TextUtils.isEmpty(phoneNum)) {
                        Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                        intent.putExtra("extra_info", "");
                        intent.putExtra("extra_info_type", 1);
                        mContext.startActivity(intent);
                    } else {
                        if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                            ToastUtil.showMsgInCenterLong(mContext, "您还未勾绘地块");
                        } else {
                            popupWindow.dismiss();
                            // Leaves the current detail before the new project is built;
                            // creatPrjDir then points the recording cache at the new project's
                            // directory.
                            mUiMgr.getDailyTaskPrjTbDetail().backBtnClick();
                            taskWjbsPrj = new TaskWjbsPrj();
                            taskWjbsPrj.setId(UUID.randomUUID().toString());
                            taskWjbsPrj.setBizId("2");
                            creatPrjDir(taskWjbsPrj.getId());
                            // One timestamp is shared, so the project and its record get the same
                            // creation time.
                            long currentTimeMillis = System.currentTimeMillis();
                            taskWjbsPrj.setCreateTime(String.valueOf(currentTimeMillis));
                            taskWjbsPrj.setUserid(((SurveyApp) mContext.getApplicationContext()).
                                    getUserID());
                            taskWjbsPrj.setXfjbPrjId(gallery.getPrjid());
                            taskWjbsPrj.setPrjNum(prj.getCode());
                            taskWjbsPrj.setZl(prj.getAddress());
                            taskWjbsPrj.setArea(prj.getArea());

                            int size = GalleryDao.getInstance(mContext.getApplicationContext()).
                                    getWjbsPrjSize(error);
                            // The name comes from the existing project count: size 0 gives "01", 8
                            // gives "09" and 9 gives "10", each followed by 号. A count of -1 means
                            // the DAO call failed, and then no name is set.
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + error);
                            } else {
                                String tmp;
                                if (size < 9) {
                                    tmp = "0" + ++size;
                                } else {
                                    tmp = "" + ++size;
                                }
                                taskWjbsPrj.setPrjName(tmp + "号");
                            }
                            final TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                            taskWjbsTb.setId(UUID.randomUUID().toString());
                            taskWjbsTb.setPrjid(taskWjbsPrj.getId());
                            taskWjbsTb.setBizid("2");
                            taskWjbsTb.setCreatTime(String.valueOf(currentTimeMillis));
                            taskWjbsTb.setMyCreate(true);
                            // The new record takes over this record's judgement code, area and
                            // both shapes.
                            taskWjbsTb.setBslx(gallery.getJudgeResultOutside());
                            taskWjbsTb.setMj(gallery.getMj());
                            taskWjbsTb.setShape(gallery.getShape());
                            taskWjbsTb.setShape1(gallery.getShape1());
                            // The task state is 0 when neither shape is set and 1 otherwise.
                            if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                                taskWjbsTb.setTaskState(0);
                            } else {
                                taskWjbsTb.setTaskState(1);
                            }

                            //拷贝多媒体文件
                            List<Media> mediaList = new ArrayList<Media>();
                            boolean success = GalleryDao.getInstance(mContext.getApplicationContext()).
                                    getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, error);
                            if (success) {
                                for (Media media : mediaList) {
                                    media.setId(UUID.randomUUID().toString());
                                    media.setGalleryOrDailyTaskId(taskWjbsTb.getId());
                                    boolean saveSuccess = GalleryDao.getInstance(mContext.getApplicationContext()).
                                            saveMedia(media, taskWjbsTb, false, error);
                                    if (!saveSuccess) {
                                        ToastUtil.showMsgInCenterLong(mContext, error.toString());
                                    }

                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                            }

                            boolean savePrjSuccess = GalleryDao.getInstance(mContext).saveWjbsPrj(
                                    taskWjbsPrj, error);
                            if (!savePrjSuccess) {
                                ToastUtil.showMsgInCenterLong(mContext, "基本信息保存失败：" + error.toString());
                            }
                            boolean saveTbSuccess = GalleryDao.getInstance(mContext.getApplicationContext()).
                                    saveWjbsTb(taskWjbsTb, error);
                            if (!saveTbSuccess) {
                                ToastUtil.showMsgInCenterLong(mContext, "外业信息保存失败：" + error.toString());
                            }

                            // The task list is refreshed only when it is on the layout stack.
                            if (mUiMgr.getDailyTaskList().isLayoutInStack()) {
                                mUiMgr.getDailyTaskList().refreshData();
                            }

                            ((MainActivity) mContext).showMapLayers(false, false, false, false, false,
                                    false, false, false, false, false);
                            // Hides the topmost layout before showing the detail for the new pair;
                            // showLayout gets true here where the view button passes false.
                            if (mUiMgr.getEntries().size() != 0) {
                                List<BaseLayout> mLayouts = mUiMgr.getEntries();
                                mLayouts.get(mLayouts.size() - 1).hiddenLayout();
                            }
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(
                                    taskWjbsPrj, taskWjbsTb, true, false, false, null,
                                    null, null, prj, gallery, false);
                        }
                    }
                }
            });

            // Reloads the linked project from the DB, prepares its directory as creatPrjDir does,
            // loads its record into a fresh TaskWjbsTb and switches the detail layout to it. When
            // no project is found, it falls back to the add button's flow.
            tv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    taskWjbsPrj = GalleryDao.getInstance(mContext.getApplicationContext()).
                            findWjbsPrjByXfjbPrjId(gallery.getPrjid(), error);
                    if (taskWjbsPrj != null) {
                        File dailyTaskDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
                        File prjDir = new File(dailyTaskDir.getAbsolutePath() + File.separator + taskWjbsPrj.getId());
                        if (!prjDir.exists()) {
                            prjDir.mkdirs();
                        }
                        AudioPathUtil.setCachedDir(prjDir.getAbsolutePath());
                        TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                        GalleryDao.getInstance(mContext.getApplicationContext()).
                                loadWjbsTbs(taskWjbsPrj.getId(), taskWjbsTb, error);
                        mUiMgr.getDailyTaskPrjTbDetail().backBtnClick();
                        ((MainActivity) mContext).showMapLayers(false, false, false, false, false,
                                false, false, false, false, false);
                        if (mUiMgr.getEntries().size() != 0) {
                            List<BaseLayout> mLayouts = mUiMgr.getEntries();
                            mLayouts.get(mLayouts.size() - 1).hiddenLayout();
                        }
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(
                                taskWjbsPrj, taskWjbsTb, false, false, false, null,
                                null, null, prj, gallery, false);
                    } else {
                        tv_add.callOnClick();
                    }
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Row binding: the number is position + 1, the row's selected state mirrors
            // option.selected, and a parent with children gets a new child adapter each time it is
            // bound.
            commonAdapter = new CommonAdapter<JudgeOption>(mContext, JudgeOption.class, R.layout.item_snap_type_layout) {

                @Override
                protected void convert(ViewHolder holder, final JudgeOption option, final int position) {
                    LinearLayout layout = (LinearLayout) holder.getView(R.id.item_layout);
                    TextView nameText = (TextView) holder.getView(R.id.name_tv);
                    TextView numText = (TextView) holder.getView(R.id.num_item);
                    final RecyclerView sonRecycler = (RecyclerView) holder.getView(R.id.son_recycler);

                    layout.setSelected(option.selected);
                    nameText.setText(option.label);
                    numText.setText((position + 1) + "");

                    if (option.getChildren() != null && option.getChildren().size() > 0) {
                        sonRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                        CommonAdapter<JudgeOption> childAdapter = new CommonAdapter<JudgeOption>(mContext, JudgeOption.class, R.layout.item_son_snap_type_layout) {
                            @Override
                            protected void convert(ViewHolder holder, final JudgeOption child, int position1) {
                                LinearLayout sonLayout = (LinearLayout) holder.getView(R.id.son_item_layout);
                                TextView sonName = (TextView) holder.getView(R.id.son_name_tv);

                                sonName.setText(child.label);
                                sonLayout.setSelected(child.selected);

                                // A selected child updates the add and view buttons whenever it is
                                // bound, so they match a stored selection as soon as the popup
                                // opens.
                                if (child.selected) {
                                    initWjbsBtn();
                                }

                                sonLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Selection is exclusive across the whole tree: every
                                        // parent and child flag is cleared before the tapped child
                                        // is marked, and the parent adapter is then notified so
                                        // all rows redraw.
                                        for (JudgeOption parent : types) {
                                            parent.selected = false;
                                            if (parent.getChildren() != null) {
                                                for (JudgeOption son : parent.getChildren()) {
                                                    son.selected = false;
                                                }
                                            }
                                        }

                                        child.selected = true;
                                        selectType = child;
                                        initWjbsBtn();
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        };
                        childAdapter.setItems(option.getChildren());
                        sonRecycler.setAdapter(childAdapter);
                    } else {
                        sonRecycler.setVisibility(View.GONE);
                    }

                    // isOpen decides child-list visibility and overrides the visibility set just
                    // above.
                    if (isOpen && option.getChildren() != null && option.getChildren().size() > 0) {
                        sonRecycler.setVisibility(View.VISIBLE);
                    } else {
                        sonRecycler.setVisibility(View.GONE);
                    }

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a childless option selects it exclusively and hides both
                            // buttons, which reappear only through a child selection. Tapping the
                            // group row only toggles its child list and records the state in
                            // isOpen.
                            if (option.getChildren() == null || option.getChildren().size() <= 0) {
                                for (JudgeOption parent : types) {
                                    parent.selected = false;
                                    if (parent.getChildren() != null) {
                                        for (JudgeOption son : parent.getChildren()) {
                                            son.selected = false;
                                        }
                                    }
                                }
                                tv_add.setVisibility(View.GONE);
                                tv_view.setVisibility(View.GONE);

                                option.selected = true;
                                selectType = option;
                                notifyDataSetChanged();
                            } else {
                                if (sonRecycler.getVisibility() == View.VISIBLE) {
                                    sonRecycler.setVisibility(View.GONE);
                                    isOpen = false;
                                } else {
                                    sonRecycler.setVisibility(View.VISIBLE);
                                    isOpen = true;
                                }
                            }
                        }
                    });
                }
            };

            popRecyclerView.setAdapter(commonAdapter);
            // The adapter gets the types list itself, so initDatas refilling it changes the
            // popup's rows.
            commonAdapter.setItems(types);

            // Full-screen focusable popup. On dismiss, the label of the chosen option is copied to
            // tvSdxz, which is how a popup choice reaches the form text.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (selectType != null) {
                        tvSdxz.setText(selectType.label);
                    }
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored at the top-left of the window that contains v.
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            // On reuse, rebinding the rows reapplies the selection and isOpen, which initDatas or
            // setOrginGallery may have changed since the last show.
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
            if (commonAdapter != null) {
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Confirmation dialog with the button texts 否 and 是 and the caller's listener; its size is set
     * after show().
     */
    private void showComfrimDlg(String msg, MessageDialog2.OnMessageListener listener_) {
        MessageDialog2 ad = new MessageDialog2(getActivity(), null, msg, 2);
        ad.setListener(listener_);
        ad.setButtonTexts("否", "是");
        ad.show();
        ad.setSize(0.85, 0.22);
    }

    /**
     * Takes the "sign" extra as the new signature, writes it into the record at once and redraws
     * the image; checkChange then sees it differ from originSign.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                newSign = intent.getStringExtra("sign");
                if (gallery != null) {
                    gallery.setSign(newSign);
                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(EncodeUtil.decode(newSign), 0, EncodeUtil.decode(newSign).length));
                    }
                }
            }
        }
    }

    /**
     * Re-snapshots the origin values from another record and re-matches the option, as initDatas
     * does. Unlike initDatas, it does not treat an area of "0" as empty and does not change
     * originSign, the selected flags in types or isChange. With no matching code, selectType and
     * tvSdxz keep their current values.
     */
    @Override
    public void setOrginGallery(Gallery gallery_) {
        if (gallery_ instanceof TaskXfjbTb) {
            TaskXfjbTb gallery = (TaskXfjbTb) gallery_;
            originSdxz = StringUtil.getString(gallery.getJudgeResultOutside(), "");
            originYxpd = StringUtil.getString(gallery.getJudgeResultImage(), "");
            if (!TextUtils.isEmpty(gallery_.getMj())) {
                tvArea.setText(StringUtil.getString(gallery_.getMj(), "") + "亩");
                originArea = StringUtil.getString(gallery_.getMj(), "") + "亩";
            } else {
                tvArea.setText("");
                originArea = "";
            }
            originWysm = StringUtil.getString(gallery.getJudgeDescOutside(), "");

            for (JudgeOption parent : types) {
                boolean isbreak = false;
                if (parent.getChildren() != null && parent.getChildren().size() > 0) {
                    for (JudgeOption son : parent.getChildren()) {
                        if (son.code.equals(gallery.getJudgeResultOutside())) {
                            tvSdxz.setText(son.label);
                            isOpen = true;
                            selectType = son;
                            isbreak = true;
                            break;
                        }
                    }
                } else {
                    if (parent.code.equals(gallery.getJudgeResultOutside())) {
                        tvSdxz.setText(parent.label);
                        isOpen = false;
                        selectType = parent;
                        break;
                    }
                }
                if (isbreak) {
                    break;
                }
            }
        }
    }
}
