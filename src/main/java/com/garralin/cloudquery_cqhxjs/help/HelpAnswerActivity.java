/*
 * Shows a help question taken from the app object, together with its answers from the local
 * question store. onCreate loads the answers into the answers field and keeps the first one before
 * the views are built. bindData then fills the header and the picture grid, and shows either the
 * answer list or a placeholder depending on whether a first answer exists. The screen registers
 * with ActivityCollector in onCreate and unregisters in onDestroy.
 */
package com.garralin.cloudquery_cqhxjs.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.entity.AnswerName;
import com.garralin.cloudquery_cqhxjs.help.adapter.AnswerListAdapter;
import com.garralin.cloudquery_cqhxjs.help.adapter.HelpPicAdapter;
import com.garralin.cloudquery_cqhxjs.help.bean.Answer;
import com.garralin.cloudquery_cqhxjs.help.bean.HelpQuestion;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HelpAnswerActivity extends Activity {

    private View backView;
    private TextView titleView;
    private ImageView askerImage;
    private TextView askerName;
    private TextView askTime;
    private TextView askDesc;
    private RecyclerView askRecycler;
    private TextView askType;
    private LinearLayout answerView;
    private TextView answerCount;
    private LinearLayout answerSortLayout;
    private TextView answerSortText;
    private ImageView answerSortIcon;
    private TextView seriousText;
    private TextView noAnswerView;
    private RecyclerView answersRecycler;


    /**
     * Two spaces separate the date from the time; formatting uses the default locale and time
     * zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    private HelpQuestion helpQuestion;
    private HelpPicAdapter picAdapter;
    private List<Answer> answers = new ArrayList<>();
    /**
     * The first loaded answer, or null when loading failed or found none; bindData uses it to
     * choose between the answer list and the placeholder.
     */
    private Answer answer;
    private QuestionDbManager answerRepository;
    private SurveyApp app;
    private TextView phoneModel;
    private TextView androidVersion;
    private AnswerListAdapter answerAdapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.question_answer_detail_help_layout);
        answerRepository = QuestionDbManager.getInstance(this);
        StringBuffer sb = new StringBuffer();
        StringBuffer buffer = new StringBuffer();
        app = (SurveyApp) getApplication();
        helpQuestion = app.getHelpQuestion();
        // Cleared before loading so that the list holds only this question's answers.
        answers.clear();
        // Short-circuits: with no question, getAnswers is not called and isSuc is false.
        boolean isSuc = helpQuestion != null
                && answerRepository.getAnswers(helpQuestion.getQuestionId(), answers, sb);
        if (isSuc && answers.size() != 0) {
            answer = answers.get(0);
            answer.setCreateTime(answer.getCreateTime());
        }
        // answer must be set before bindData, which picks the list or the placeholder from it.
        initViews();
        bindData();
    }


    private void initViews() {
        backView = findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("详情");

        askerImage = (ImageView) findViewById(R.id.question_detail_asker_iv);
        askerName = (TextView) findViewById(R.id.question_detail_asker_name);
        askTime = (TextView) findViewById(R.id.question_detail_ask_time);
        askDesc = (TextView) findViewById(R.id.question_detail_ask_desc);
        askRecycler = (RecyclerView) findViewById(R.id.question_detail_ask_recyclerview);

        askType = (TextView) findViewById(R.id.question_detail_ask_type);
        // Shows the phone info row here, and the numbers row is hidden further down.
        findViewById(R.id.phone_info_parent).setVisibility(View.VISIBLE);
        phoneModel = findViewById(R.id.phone_model);
        androidVersion = findViewById(R.id.android_version);
        seriousText = findViewById(R.id.serious);
        answerView = (LinearLayout) findViewById(R.id.question_detail_answer_view);
        findViewById(R.id.question_detail_rv_numparent).setVisibility(View.GONE);
        answerCount = (TextView) findViewById(R.id.question_detail_answer_num);
        answerSortLayout = (LinearLayout) findViewById(R.id.question_detail_answer_sort);
        answerSortText = (TextView) findViewById(R.id.question_detail_answer_sort_tv);
        answerSortIcon = (ImageView) findViewById(R.id.question_detail_answer_sort_iv);
        answersRecycler = (RecyclerView) findViewById(R.id.question_detail_answers_recyclerview);
        noAnswerView = (TextView) findViewById(R.id.question_detail_answer_none);
        // Hidden to start with; bindData decides the final visibility.
        noAnswerView.setVisibility(View.GONE);


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindData() {
        // The stored "man" flag picks the expert avatar; the default of false gives the user
        // avatar.
        boolean isMan = (Boolean) SharedPrefrencesUtil.getData(this, "type", "man", false);
        if (isMan) {
            Glide.with(this).load(R.drawable.expert_head_img).into(askerImage);
        } else {
            Glide.with(this).load(R.drawable.user_pic).into(askerImage);
        }

        if (helpQuestion != null) {
            askerName.setText(app.getUserName());
            // The question id must be a numeric string of epoch milliseconds, because the ask time
            // is derived from it; for example, id "0" shows 1970-01-01  00:00:00 in a UTC zone. A
            // non-numeric id throws NumberFormatException.
            askTime.setText(dateFormat.format(new Date(Long.parseLong(helpQuestion.getQuestionId()))));
            askDesc.setText(helpQuestion.getContent());
            // The phone model and Android version come from the device running the app, not from
            // data stored with the question.
            phoneModel.setText("来自" + Build.MODEL + "手机");
            androidVersion.setText("Android" + Build.VERSION.RELEASE);
            seriousText.setText(helpQuestion.getLevel());
            askRecycler.setLayoutManager(new GridLayoutManager(this, 3));

            // A new adapter is created on each bindData call, using the question's picture list.
            picAdapter = new HelpPicAdapter(helpQuestion.getPics());
            askRecycler.setAdapter(picAdapter);
            picAdapter.setActionListener(new HelpPicAdapter.PicActionListener() {
                @Override
                public void onItemClick2(int pos) {
                    Intent intent = new Intent(HelpAnswerActivity.this, PicShowActivity.class);
                    intent.putExtra("tag", 2);
                    intent.putExtra("pos", pos);
                    ((SurveyApp) getApplication()).setPicList(helpQuestion.getPics());
                    startActivity(intent);
                }

                @Override
                public void onItemEdit(int i) {
                }

                @Override
                public void onAddPicture(int i) {
                }
            });

            // The type label is fixed text, not read from the question.
            askType.setText("问题反馈");
        }
        if (answer != null) {
            answerView.setVisibility(View.VISIBLE);
            noAnswerView.setVisibility(View.GONE);
            answersRecycler.setLayoutManager(new LinearLayoutManager(this));
            // A copy of answers, so later changes to the field's list do not reach this adapter.
            List<Answer> answerList = new ArrayList<>();
            answerList.addAll(answers);
            answerAdapter = new AnswerListAdapter(app, app.getUserID(), false, answerList, AnswerName.helpQuestion);
            answersRecycler.setHasFixedSize(true);
            answersRecycler.setNestedScrollingEnabled(false);
            answersRecycler.setAdapter(answerAdapter);
        } else {
            // With no first answer, the placeholder is shown and the whole answer section is
            // hidden.
            noAnswerView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
