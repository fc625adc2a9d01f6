/*
 * Two Robolectric checks are made on answer data. The first binds an AnswerListAdapter row for one
 * empty Answer inside a RecyclerView, taps its avatar view, and checks the position handed to the
 * listener. The second writes an Answer into a Parcel, reads it back through CREATOR, and compares
 * the fields.
 */
package com.garralin.cloudquery_cqhxjs.help;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.entity.AnswerName;
import com.garralin.cloudquery_cqhxjs.help.adapter.AnswerListAdapter;
import com.garralin.cloudquery_cqhxjs.help.bean.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An answer row's taps reach the listener the screen hands in; an answer passed to another screen keeps its fields. */
@RunWith(RobolectricTestRunner.class)
public class AnswerListAdapterTest {

    @Test
    public void aTapOnTheAvatarReachesTheScreensListener() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        List<Answer> answers = new ArrayList<>();
        answers.add(new Answer());
        AnswerListAdapter adapter = new AnswerListAdapter(app, "1001", false, answers, AnswerName.helpQuestion);
        // A one-element array lets the lambda record the tapped position, since it can only
        // capture effectively final locals. -1 means no tap came.
        int[] tapped = {-1};
        adapter.setItemClickListener(pos -> tapped[0] = pos);
        RecyclerView parent = new RecyclerView(app);
        // The parent is given a LinearLayoutManager so that it can inflate and host the row.
        parent.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.item_question_detail_answer_iv).performClick();
        assertEquals(0, tapped[0]);
    }

    @Test
    public void anAnswerPassedToAnotherScreenKeepsItsQuestionId() {
        Answer answer = new Answer();
        answer.setQuestionId("q1");
        answer.setContent("已处理");
        Parcel parcel = Parcel.obtain();
        answer.writeToParcel(parcel, 0);
        // The data position is rewound to 0 so that createFromParcel reads from the start of what
        // was written.
        parcel.setDataPosition(0);
        Answer passed = Answer.CREATOR.createFromParcel(parcel);
        // The parcel goes back to its pool only after the copy has been read out.
        parcel.recycle();
        assertEquals("q1", passed.getQuestionId());
        assertEquals("已处理", passed.getContent());
    }
}
