/*
 * Shows a cloud error report held by the app object. bindData fills the header texts, then builds
 * the record line from the cloud ids, the picture grid and the single reply. onCreate must fetch
 * errorEntity before initViews and bindData, which need it non-null and need the views already
 * found. Tapping a picture hands the picture list to PicShowActivity through the app object.
 */
package com.garralin.cloudquery_cqhxjs.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.entity.AnswerName;
import com.garralin.cloudquery_cqhxjs.help.adapter.AnswerListAdapter;
import com.garralin.cloudquery_cqhxjs.help.adapter.HelpPicAdapter;
import com.garralin.cloudquery_cqhxjs.help.bean.Answer;
import com.garralin.cloudquery_cqhxjs.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudErrorDetailActivity extends BaseActivity {

    private ImageView askerImage;
    private TextView askerName;
    private TextView askTime, phoneModel, androidVersion;
    private TextView askType;
    private TextView askDesc;
    private RecyclerView askRecycler;
    private HelpPicAdapter picAdapter;
    private View noAnswerView;
    private RecyclerView answersRecycler;
    private AnswerListAdapter answerAdapter;
    /**
     * Holds at most the one reply built from the entity. The same list object goes to the adapter
     * and is refilled in place rather than replaced.
     */
    private List<Answer> answers = new ArrayList<>();
    private CloudErrorEntity errorEntity;
    private TextView recordText;
    /**
     * Passed to getCloudNumsByIds together with the output list; its content is not read in this
     * class.
     */
    private StringBuffer cloudNumsBuffer = new StringBuffer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_error_detail);
        // Taken from the app object, not the Intent, so the caller must set it on the app before
        // starting this screen; bindData requires it non-null.
        errorEntity = app.getCloudErrorEntity();
        initViews();
        bindData();
    }

    private void initViews() {
        setTitle("详情");
        askerImage = (ImageView) findViewById(R.id.cloud_error_detail_asker_iv);
        askerName = (TextView) findViewById(R.id.cloud_error_detail_asker_name);
        askTime = (TextView)  findViewById(R.id.cloud_error_detail_ask_time);
        phoneModel = findViewById(R.id.phone_model);
        androidVersion = findViewById(R.id.android_version);
        askDesc = (TextView)  findViewById(R.id.cloud_error_detail_ask_desc);
        askType = (TextView)  findViewById(R.id.cloud_error_detail_ask_type);
        recordText = findViewById(R.id.cloud_error_detail_record);
        askRecycler = (RecyclerView)  findViewById(R.id.cloud_error_detail_ask_recyclerview);
        // Three-column grid for the report's pictures.
        askRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        answersRecycler = (RecyclerView) findViewById(R.id.cloud_error_detail_answers_recyclerview);
        answersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        answersRecycler.setHasFixedSize(true);
        // With nested scrolling off, the list does not dispatch nested scroll events to a
        // scrolling parent.
        answersRecycler.setNestedScrollingEnabled(false);
        noAnswerView = findViewById(R.id.cloud_error_detail_answer_none);
    }

    private void bindData() {
        // The asker name is read from saved preferences, with empty as the default, and not from
        // the entity.
        String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "username", "");
        askerName.setText(userName);
        askerImage.setImageResource(R.drawable.new_user_icon);
        askTime.setText(errorEntity.getCreateTime());
        phoneModel.setText("来自" + errorEntity.getPhonetype()+"手机");
        androidVersion.setText("Android"+errorEntity.getVersion_android());
        // Empty or null content hides the description instead of leaving a blank line.
        if (TextUtils.isEmpty(errorEntity.getContent())) {
            askDesc.setVisibility(View.GONE);
        } else {
            askDesc.setVisibility(View.VISIBLE);
            askDesc.setText(errorEntity.getContent());
        }
        askType.setText(errorEntity.getErrorType());
        // Each helper sets its own visibility and text, so the order of these calls does not
        // matter.
        bindCloudIds();
        bindPics();
        bindAnswers();
    }

    private void bindAnswers() {
        // An empty or null answer shows the placeholder. Otherwise the entity's answer text and
        // reply time become a one-item list.
        if (TextUtils.isEmpty(errorEntity.getAnswer())) {
            //没数据
            noAnswerView.setVisibility(View.VISIBLE);
            answersRecycler.setVisibility(View.GONE);
        } else {
            //有数据
            noAnswerView.setVisibility(View.GONE);
            answersRecycler.setVisibility(View.VISIBLE);
            answers.clear();
            Answer answer = new Answer();
            answer.setContent(errorEntity.getAnswer());
            answer.setCreateTime(errorEntity.getReplyTime());
            answers.add(answer);
            //没适配器
             if (answerAdapter == null) {
                 answerAdapter = new AnswerListAdapter(app, app.getUserID(), false, answers, AnswerName.helpQuestion);
                 answersRecycler.setAdapter(answerAdapter);
             } else {
                 answerAdapter.notifyDataSetChanged();
             }
        }
    }

    private void bindPics() {
        // With no pictures the grid is hidden.
        if (CollectionUtil.isEmpty(errorEntity.getPics())) {
            //没图片
            askRecycler.setVisibility(View.GONE);
        } else {
            //有图片
            askRecycler.setVisibility(View.VISIBLE);
            //没适配器
            if (picAdapter == null) {
                // The adapter is built once from the entity's list, so a second call with
                // picAdapter already set changes only visibility.
                picAdapter = new HelpPicAdapter(errorEntity.getPics());
                askRecycler.setAdapter(picAdapter);
                picAdapter.setActionListener(new HelpPicAdapter.PicActionListener() {
                    @Override
                    public void onItemClick2(int pos) {
                        // The Intent carries tag 2 and the tapped position, while the list itself
                        // goes to the viewer through the app object.
                        Intent intent = new Intent(mContext, PicShowActivity.class);
                        intent.putExtra("tag", 2);
                        intent.putExtra("pos", pos);
                        app.setPicList(errorEntity.getPics());
                        startActivity(intent);
                    }

                    @Override
                    public void onItemEdit(int i) {

                    }

                    @Override
                    public void onAddPicture(int i) {

                    }
                });
            }
        }
    }

    private void bindCloudIds() {
        // Example: cloudids "12,,34" splits into ["12", "", "34"]; the empty id is dropped,
        // leaving [12, 34] to look up.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(errorEntity.getCloudids())) {
            String[] ids = errorEntity.getCloudids().split(",");
            if (ids != null && ids.length > 0) {
                List<String> idList = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    if (!TextUtils.isEmpty(ids[i])) {
                        idList.add(ids[i]);
                    }
                }
                List<String> cloudNums = new ArrayList<>();
                // Text is built only when the lookup returns true. When it returns false, or finds
                // nothing, the record text is set to empty.
                if (CloudDbManager.getInstance(mContext).getCloudNumsByIds(idList, cloudNums, cloudNumsBuffer)) {
                    if (CollectionUtil.isNotEmpty(cloudNums)) {
                        for (String num : cloudNums) {
                            // Example: if only the first of [5, A1] is numeric, the result is
                            // "NO.5,  A1". Numeric values get a NO. prefix, others get two leading
                            // spaces, and entries are joined by commas.
                            if (sb.length() > 0) sb.append(",");
                            if (StringUtil.isNumeric(num)) {
                                sb.append("NO.").append(num);
                            } else {
                                sb.append("  ").append(num);
                            }
                        }
                    }
                }
            }
        }
        // Always sets the text, so with no ids the record line is cleared to empty.
        recordText.setText(sb.toString());
    }
}
