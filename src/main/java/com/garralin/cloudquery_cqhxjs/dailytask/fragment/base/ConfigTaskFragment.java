/*
 * Base for configured-task fragments that list audio clips as bubbles whose width grows with clip
 * length. AudioAdapter binds each Media and plays one clip at a time through AudioPlayer, tracking
 * the playing clip with playMedia, isPlay and each item's start flag. In local mode a clip with no
 * local file is first downloaded into a folder named after the adapter's f_id, and its path is
 * saved through GalleryDao before it plays. In online preview the download URL is played directly.
 * A long press asks for confirmation and deletes the clip through dataManager, setting isChange.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.MultiTypeAdapter;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.List;
import io.reactivex.Observable;

public abstract class ConfigTaskFragment extends BaseWithAudioFragment {
    /**
     * Set to true when a clip is deleted through the long-press dialog.
     */
    protected boolean isChange;
    protected BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Shared sink for error text from the URL lookup, the download and the GalleryDao update; its
     * contents become the message of the download's IOException.
     */
    protected StringBuffer error = new StringBuffer();
    protected CommonAdapter<Media> audioAdapter;
    /**
     * Length at which a bubble reaches full width, in the unit of Media.getTimeLength, which each
     * row shows followed by a ″ mark.
     */
    public static final int MaxAudioTime = 180;
    /**
     * When this is null, confirming a delete only closes the dialog.
     */
    protected ConfigTaskDataManager dataManager;
    /**
     * When true, clips play from their download URL and cannot be deleted. When false, they play
     * from the local path, and a clip is downloaded first if that path is empty.
     */
    protected boolean mIsOnlinePreview;

    /**
     * Bubble width in px is 50 dp plus a share of a 150 dp band proportional to the clip length,
     * capped at MaxAudioTime. The band is scaled by the clip length before dividing by 180. At
     * density 2 the band is 300 px, so a 60 s clip gets 100 + 300 * 60 / 180 = 200 px.
     */
    protected int getAudioLenght(long timeLength) {
        int logWidth = DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(),150);
        // Longer clips are clamped: at density 2 a 200 s clip is treated as 180 and gets 100 + 300
        // = 400 px, the widest bubble.
        long time = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int w = DensityUtil.dip2px(getActivity(),50) + (int) ( (screenWidth - logWidth) * time / MaxAudioTime);
        return w;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Keeps at most one clip playing across all rows. playMedia and isPlay record the playing
     * clip, each Media's start flag drives its row's animation, and animationDrawable holds the
     * animation of the row last bound while playing.
     */
    public class AudioAdapter extends CommonAdapter<Media> {
        private List<Media> audioMedias;
        private Media playMedia;

        private AnimationDrawable animationDrawable;

        private boolean isPlay;
        /**
         * Gallery id used both as the download folder name and in the delete's f_galleryid
         * condition.
         */
        private String f_id;

        public AudioAdapter(Context context, String f_id, Class<? extends Media> classObject, int layoutRes) {
            super(context, classObject, layoutRes);
            this.f_id = f_id;
        }


        @Override
        public MultiTypeAdapter setItems(List<?> items) {
            // Keeps a reference to the list so click handlers can reset every item's start flag
            // and remove a deleted item. The cast is unchecked, so the items must be Media.
            audioMedias = (List<Media>) items;
            return super.setItems(items);
        }

        @Override
        protected void convert(ViewHolder holder, final Media media, int position) {
            LinearLayout timeL = (LinearLayout) holder.getView(R.id.time_length);
            ImageView iv = (ImageView) holder.getView(R.id.audio_img);
            TextView tvTime = (TextView) holder.getView(R.id.time_tv);
            if (media != null) {
                // Width comes from getAudioLenght; height is fixed at 35 dp with a 10 dp left
                // margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));// 指定布局参数的宽和高
                layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                timeL.setLayoutParams(layoutParams);

                tvTime.setText(media.getTimeLength() + "″");
            }
            // A row bound while its clip is flagged as started starts its animation and becomes
            // the one animationDrawable points to. This is how notifyDataSetChanged after a tap
            // starts the new row's animation.
            if (media.isStart()) {
                animationDrawable = (AnimationDrawable) iv.getDrawable();
                animationDrawable.start();
            }

            timeL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the clip that is playing stops it: the animation returns to frame 0,
                    // the player stops, the rows rebind and nothing is marked as playing.
                    if (isPlay && playMedia != null && playMedia == media) {
                        media.setStart(false);
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        AudioPlayer.stop();
                        AudioAdapter.this.notifyDataSetChanged();
                        isPlay = false;
                        return;
                    } else {
                        // Tapping another clip stops the current animation and player, flags only
                        // the tapped clip as started and rebinds the rows. It then records that
                        // clip as playing before playback starts below.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }

                        for (Media g : AudioAdapter.this.audioMedias) {
                            if (g == media) {
                                g.setStart(true);
                            } else {
                                g.setStart(false);
                            }
                        }
                        AudioPlayer.stop();
                        AudioAdapter.this.notifyDataSetChanged();
                        isPlay = true;
                        playMedia = media;
                    }

                    String path = mIsOnlinePreview ? media.getDownloadUrl() : media.getLocalPath();
                    // A local-mode clip with no local path is fetched first; in every other case
                    // path plays at once.
                    if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {
                        media.getDownloadUrl();
                        Observable.just(1)
                                .map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws IOException {
                                        // The target is CONFIG_TASK_PATH/<f_id>/<media id>.mp3.
                                        // The folder is created if missing, and an empty file is
                                        // created before the download writes into it.
                                        File file = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + f_id);
                                        if (!file.exists())
                                            file.mkdirs();
                                        File music = new File(file.getAbsolutePath(), media.getId() + ".mp3");
                                        music.createNewFile();

                                        // The server path is preferred, and the download URL is
                                        // used only when the server path is empty. A non-empty
                                        // result from getObsUrl then replaces that URL.
                                        String md5Url = media.getServerpath();
                                        if (TextUtils.isEmpty(media.getServerpath())) {
                                            md5Url = media.getDownloadUrl();
                                        }

                                        String obsUrl = ((SurveyApp)getActivity().getApplication()).getSurveyLogic().getObsUrl(md5Url, error);
                                        String downUrl = TextUtils.isEmpty(obsUrl) ? md5Url : obsUrl;
                                        boolean bSucc = ((SurveyApp)getActivity().getApplication()).getSurveyLogic().downloadSamllFile(music, error, downUrl);
                                        // On failure the file is removed and the error text is
                                        // thrown, which sends control to the error consumer
                                        // instead of playback.
                                        if (!bSucc) {
                                            music.delete();
                                            throw new IOException(error.toString());
                                        }
                                        return music;
                                    }
                                }).compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) {
                                        // Recording the path on the item and in the database lets
                                        // the next tap play the file directly. A failed database
                                        // write only shows a toast, and playback still starts.
                                        media.setLocalPath(file.getAbsolutePath());
                                        boolean bUpdate = GalleryDao.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error);
                                        if (!bUpdate)
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();

                                        AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // On completion the animation is stopped directly,
                                                // without rebinding the rows.
                                                media.setStart(false);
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
                                        // A download or file error is shown as a toast, nothing
                                        // plays and the clip is no longer marked as playing.
                                        if (playMedia == media) {
                                            isPlay = false;
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                        }
                                        media.setStart(false);
                                        AudioAdapter.this.notifyDataSetChanged();
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });

                    } else {
                        AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                media.setStart(false);
                                if (animationDrawable != null) {
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                    isPlay = false;
                                }
                            }
                        });
                    }
                }
            });

            timeL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // On confirmation, deletes the row matching this clip's id and the adapter's
                    // gallery id, removes the clip from the list and marks the fragment changed.
                    // The refresh goes to the adapter held in audioAdapter.
                    showComfrimDlg("是否删除该语音？", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            if (dataManager != null) {
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?",
                                        new String[]{media.getId(), f_id});
                                audioMedias.remove(media);
                                isChange = true;
                                if (ConfigTaskFragment.this.audioAdapter != null) {
                                    ConfigTaskFragment.this.audioAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                    // Returning true consumes the long press, so it does not also count as a
                    // click.
                    return true;
                }
            });
            // Long-press deletion is turned off in online preview, where clips play from their
            // download URL. It is set after the listener, which turns long clicks on.
            timeL.setLongClickable(!mIsOnlinePreview);
        }
    }

    /**
     * Shows a two-button confirmation with content as its message and the buttons labelled 否 and
     * 是, routing the button presses to onMessageListener.
     */
    protected void showComfrimDlg(String content, MessageDialog2.OnMessageListener onMessageListener) {
        MessageDialog2 full = new MessageDialog2(getActivity(), null, content, 2);
        full.setListener(onMessageListener);
        full.setButtonTexts("否", "是");
        full.show();
        full.setSize(0.85, 0.22);
    }

    /**
     * A no-op here, so subclasses are not required to implement it.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
    }
}
