/*
 * Shows the file repository as a searchable list where rows can be downloaded and opened. When the
 * network is up, onCreate shows a spinner and fetches entries on a worker thread into
 * mAllRepositoryList. The worker leaves its result in m_bResult and mStrErr and then messages
 * mHandler, which saves the list to the database and reloads it from there; offline, the activity
 * reads the database directly. mAllRepositoryList holds the full set, while mRepositoryList is the
 * filtered list the adapter shares by reference, so it is changed in place and then notified.
 * Downloads run on DownloadThread, whose callbacks update the entity and post a row redraw to the
 * UI thread.
 */
package com.garralin.cloudquery_cqhxjs.repository;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.download.DownloadListener;
import com.garralin.cloudquery_cqhxjs.download.DownloadThread;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;

import garralin.tdtlibrary.util.UtilsFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RepositoryActivity extends BaseActivity
{

    private Context mContext;

    private GwEditText et_search;
    private TextView tv_search;
    private RecyclerView recyclerView;

    private RepositoryAdapter mRepositoryAdapter;

    /**
     * Full set of entries from the database; searches filter from this list and never change it.
     */
    private List<RepositoryEntity> mAllRepositoryList = new ArrayList<RepositoryEntity>();
    /**
     * Same list object the adapter holds, so it must be cleared and refilled, never reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<RepositoryEntity> mRepositoryList = new ArrayList<RepositoryEntity>();

    private String searchKey = "";

    /**
     * Error buffer shared by the server fetch, database calls and getObsUrl; its text is only
     * logged.
     */
    private StringBuffer mStrErr = new StringBuffer();

    public static final int SERVER_GET_REPOSITORY = 1;
    private ProgressDialog mProgressDialog;

    /**
     * Written on the worker thread before the message is sent, then read by the handler when the
     * message arrives.
     */
    private boolean m_bResult = false;

    /**
     * Created as a field, so it is bound to the main thread's looper and handleMessage runs where
     * views may be touched.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SERVER_GET_REPOSITORY:
                    mProgressDialog.dismiss();
                    if (m_bResult)
                    {
                        UserDbManager udm = UserDbManager.getInstance(mContext);
                        if (!udm.addServerRepositoryListToDb(mAllRepositoryList, mStrErr))
                        {
                            Log.e("haha", "handleMessage: " + mStrErr);
                        }
                    }
                    else
                    {
                        Log.e("haha", "handleMessage: " + mStrErr);
                    }
                    // Reloads on failure as well, so previously stored rows still appear when the
                    // fetch fails.
                    initDataFromDb();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repository);
        setTitle(getResources().getText(R.string.str_repository));

        mContext = this;

        et_search = findViewById(R.id.activity_repository_search_et);
        tv_search = findViewById(R.id.activity_repository_search_btn);
        // Clearing the field restores the full list: searchFile("") keeps every entry with a
        // non-empty name, because contains("") is always true.
        et_search.setOnClearListener(new GwEditText.OnClearListener()
        {
            @Override
            public void OnClear()
            {
                searchFile("");
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Blank input is rejected with a toast, so the button never filters by an empty
                // key; only the clear action does that.
                if (et_search.getText().toString().trim().equals(""))
                {
                    ToastUtil.showMsg(mContext, "请先输入文件名");
                }
                else
                {
                    searchFile(et_search.getText().toString().trim());
                }

            }
        });
        recyclerView = findViewById(R.id.activity_repository_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        mRepositoryAdapter = new RepositoryAdapter(mRepositoryList);
        mRepositoryAdapter.setOnRepositoryClickListener(new RepositoryAdapter.OnRepositoryClickListener()
        {
            @Override
            public void onRepositoryClick(int position)
            {
                // The position indexes mRepositoryList, the filtered list, not mAllRepositoryList.
                seeDetail(mRepositoryList.get(position));
            }

            @Override
            public void onDownloadClick(final int position)
            {
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                else
                {
                    String message = String.format("该文件大小为%s，确定下载吗？", UtilsFile.getFileSize(mRepositoryList.get(position).getFileSize()));
                    final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "", message);
                    dialog.show();
                    dialog.setLeftButtonText("取消");
                    dialog.setRightButtonText("确定");
                    dialog.setListener(new TwoButtonDialog.OnButtonClickListener()
                    {
                        @Override
                        public void onLeftButtonClick()
                        {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightButtonClick()
                        {
                            dialog.dismiss();
                            // The state is set before the download starts, so the row shows the
                            // start text until the first progress callback switches it to ING.
                            mRepositoryList.get(position).setDownloadState(RepositoryEntity.DOWNLOAD_START);
                            mRepositoryAdapter.notifyItemChanged(position);
                            downloadFile(mRepositoryList.get(position));
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(mRepositoryAdapter);

        if (ConnectUtil.isNetworkConnected(mContext))
        {
            // Runs on the main thread after 10 ms; the dialog is created lazily once and reused on
            // later loads.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProgressDialog == null)
                    {

                        mProgressDialog = new ProgressDialog(mContext);
                        Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
                    }
                    mProgressDialog.setTitle("数据加载中");
                    mProgressDialog.show();

                    ThreadUtil.runOnSubThreadC(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Blocks on the worker thread; the result goes into fields first and
                            // the message follows, so the handler reads completed values.
                            m_bResult = app.getSurveyLogic().getRepositorysFromServer(1, 20, mAllRepositoryList, mStrErr);
                            mHandler.sendEmptyMessage(SERVER_GET_REPOSITORY);
                        }
                    });
                }
            }, 10);
        }
        else
        {
            initDataFromDb();
        }

    }

    /**
     * Clears the filtered list, fills mAllRepositoryList from the database, copies all of it into
     * the filtered list and redraws, so any active search filter is dropped.
     */
    private void initDataFromDb()
    {
        mRepositoryList.clear();
        UserDbManager udm = UserDbManager.getInstance(mContext);
        if (!udm.getRepositorysFromDb(mAllRepositoryList, mStrErr))
        {
            Log.e("haha", "initDataFromDb: " + mStrErr);
        }
        mRepositoryList.addAll(mAllRepositoryList);
        mRepositoryAdapter.notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring match on the name without suffix; entries whose name is null or
     * empty never match. For example, key "报告" keeps "年度报告" and drops "年度计划".
     */
    private void searchFile(String key)
    {
        mRepositoryList.clear();

        for (RepositoryEntity repositoryEntity : mAllRepositoryList)
        {
            if (!TextUtils.isEmpty(repositoryEntity.getFileNameWithoutSuffix())
                    && repositoryEntity.getFileNameWithoutSuffix().contains(key))
            {
                mRepositoryList.add(repositoryEntity);
            }
        }

        mRepositoryAdapter.notifyDataSetChanged();
    }

    /**
     * When the local file is gone, the entry goes back to NONE and its row is redrawn, which shows
     * the download icon again; otherwise the viewer opens the stored path.
     */
    private void seeDetail(RepositoryEntity repositoryEntity)
    {
        File file = new File(repositoryEntity.getLocalePath());
        if (!file.exists())
        {
            ToastUtil.showMsg(mContext, "文件不存在");
            repositoryEntity.setDownloadState(RepositoryEntity.DOWNLOAD_NONE);
            for (int i = 0; i < mRepositoryList.size(); i++)
            {
                // Rows are matched by id rather than by position, so entries with a null id are
                // never found and their row is not redrawn.
                if (mRepositoryList.get(i).getId() != null && repositoryEntity.getId() != null
                        && mRepositoryList.get(i).getId().equals(repositoryEntity.getId()))
                {
                    mRepositoryAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
        else
        {
            FileDisplayActivity.show(this, repositoryEntity.getLocalePath());
        }
    }

    /**
     * The saved file name is the text after the last File.separator in the URL, so
     * ".../docs/a.pdf" gives "a.pdf"; with no separator, lastIndexOf returns -1 and the whole URL
     * is used.
     */
    private void downloadFile(final RepositoryEntity repositoryEntity)
    {
        final String url = repositoryEntity.getUrl();

        int index = url.lastIndexOf(File.separator);
        final String fileName = url.substring(index + 1);
        // Looks up the row by id each time it runs instead of capturing a position, so the correct
        // row is redrawn even if the list was filtered or reloaded during the download; if the
        // entry is no longer listed, nothing is redrawn.
        final Runnable refreshRow = new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < mRepositoryList.size(); i++)
                {
                    if (mRepositoryList.get(i).getId() != null && repositoryEntity.getId() != null
                            && mRepositoryList.get(i).getId().equals(repositoryEntity.getId()))
                    {
                        mRepositoryAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        };
        // getObsUrl runs on the calling thread before the download thread starts, and the file is
        // saved under REPOSITORY_PATH.
        DownloadThread downloadThread = new DownloadThread(app.getSurveyLogic().getObsUrl(StringUtil.encodeChinese(url), mStrErr), PubDef.REPOSITORY_PATH,
                fileName, new DownloadListener()
        {
            @Override
            public void updateProgress(int percent, long totalSize, long DownloadSize)
            {
                repositoryEntity.setDownloadState(RepositoryEntity.DOWNLOAD_ING);
                // Each progress callback overwrites the stored size with the total reported by the
                // download.
                repositoryEntity.setFileSize(totalSize);
                repositoryEntity.setDownloadedSize(DownloadSize);

                // DownloadThread calls back on its own thread: the lookup and redraw run on the UI thread
                ThreadUtil.runOnUiThread(refreshRow);

            }

            @Override
            public void onFinished()
            {
                repositoryEntity.setDownloadState(RepositoryEntity.DOWNLOAD_FINISH);
                // Copying the server edit time into the local edit time records which server
                // version the local file matches; the entity is then stored in the database.
                repositoryEntity.setLocaleEditTime(repositoryEntity.getServerEditTime());
                repositoryEntity.setLocalePath(PubDef.REPOSITORY_PATH + File.separator + fileName);
                StringBuffer stringBuffer = new StringBuffer();
                if (!UserDbManager.getInstance(mContext).addRepositoryToDb(repositoryEntity, stringBuffer))
                {
                    Log.e("haha", "onFinished: " + stringBuffer);
                }

                ThreadUtil.runOnUiThread(refreshRow);
            }

            @Override
            public void onError(String msg)
            {
                Log.e("haha", "onError: " + msg);
                ThreadUtil.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The state is reset on the UI thread before refreshRow runs, so the row
                        // redraws with the download icon visible again.
                        repositoryEntity.setDownloadState(RepositoryEntity.DOWNLOAD_NONE);
                        ToastUtil.showMsg(mContext, "下载失败，请重试！");
                        refreshRow.run();
                    }
                });
            }
        });
        downloadThread.start();
    }

}
