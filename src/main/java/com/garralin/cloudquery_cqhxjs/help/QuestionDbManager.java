/*
 * Keeps one shared handle on the SQLite help database and offers reads and writes on its help,
 * answer and media tables. The constructor, reached through getInstance, opens the database file
 * and first copies it from the app assets if it is missing; close drops both the handle and the
 * shared instance so the next getInstance reopens it. Each operation clears the caller's optional
 * StringBuffer, writes an error text there on failure and reports success as a boolean; question
 * pictures are stored as blobs in media under the question id and read back with their question.
 */
package com.garralin.cloudquery_cqhxjs.help;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.help.bean.Answer;
import com.garralin.cloudquery_cqhxjs.help.bean.HelpQuestion;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuestionDbManager {
	/**
	 * Null until openDb succeeds and again after close; getInstance treats a null handle as a
	 * reason to build a new manager.
	 */
	private SQLiteDatabase database = null; //有关数据库的操作类
	private Context context = null;
	
	private static QuestionDbManager instance = null;
	
	private QuestionDbManager(Context context){
		this.context = context;
		StringBuffer sb = new StringBuffer();
		// The error text collected in sb is discarded; only the boolean is checked.
		boolean bRet = openDb(SurveyApp.HELP_DB_PATH, sb);
		if(!bRet){
			instance = null;
		}
	}
	
	/**
	 * Once an instance with an open database exists, the context passed to later calls is ignored.
	 */
	public static QuestionDbManager getInstance(Context context){
		// A manager whose open failed keeps a null handle, so each call here tries again with a
		// fresh one.
		if(null==instance || null==instance.database){
			instance = new QuestionDbManager(context);
		}
		return instance;
	}
	
	public void close(){
		if(database != null){
			database.close();
			database = null;
		}
		// Clearing the shared instance makes the next getInstance construct and reopen rather than
		// hand back a closed manager.
		instance = null;
	}
	
	/**
	 * Description:添加答案
	 */
	public boolean addAnswer(Answer answer,StringBuffer sb){
		boolean bRet = true;
		if(sb != null) sb.setLength(0);
		// A null answer changes nothing and still returns true.
		if(answer != null){
			try {
				// Answers for the question are deleted first, so after a successful call the
				// question has exactly this one answer row; the delete stays in effect if the
				// insert that follows throws.
				String sqlDel = "delete from answer where question_id = ?";  
				database.execSQL(sqlDel, new Object[]{String.valueOf(answer.getQuestionId())});
				String strSql = String.format(Locale.getDefault(), "insert into %s (question_id, time, content, username) values (?, ?, ?, ?)", 
						"answer");  
				database.execSQL(strSql, new Object[]{String.valueOf(answer.getQuestionId()), String.valueOf(answer.getCreateTime()),
						String.valueOf(answer.getContent()), String.valueOf(answer.getResponderName())});
			} catch (Exception ex) {
				bRet = false;
				if(sb != null){
					sb.append("addAnswerToDb error: ");
					if(ex != null && ex.getMessage() != null)
						sb.append(ex.getMessage());
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Description:添加帮助问题
	 */
	public boolean addQuestion(HelpQuestion helpQuestion,StringBuffer sb){
		boolean bRet = true;
		if(sb != null) sb.setLength(0);
		// A null question counts as success with nothing written.
		if(helpQuestion == null)
			return true;
		try{
			String strSql = String.format(Locale.getDefault(), "insert into %s(help_id, desc, phone_model, android_version, serious ,phone_num) " +
							"values (?, ?, ?, ?, ?, ?)",  
                    "help");
			// An empty phone number is bound as SQL NULL rather than as an empty string.
			Object[] bindArgs = new Object[]{String.valueOf(helpQuestion.getQuestionId()), String.valueOf(helpQuestion.getContent()),
                    String.valueOf(helpQuestion.getPhoneModel()), String.valueOf(helpQuestion.getAndroidVersion()),
                    String.valueOf(helpQuestion.getLevel()),
                    helpQuestion.getPhone().equals("")?null:helpQuestion.getPhone()};
			// The help row is only inserted when the id is set, but the media rows below are
			// inserted regardless.
			if(helpQuestion != null && helpQuestion.getQuestionId() != null)
				database.execSQL(strSql, bindArgs); 

            // Each picture becomes its own media row holding the raw image bytes under the
            // question id; getQuestions reads them back by that id.
            if (helpQuestion.getPics()!=null&&helpQuestion.getPics().size()!=0) {
                for (int i = 0; i < helpQuestion.getPics().size(); i++) {
                    database.execSQL("insert into media (question_id, media) values(?,?)",
                            new Object[]{helpQuestion.getQuestionId(), helpQuestion.getPics().get(i).getPicData()});
                }

            }
		} catch (Exception ex) {
			Log.i("QuestionDbManager",ex.getMessage());
			bRet = false;
			if(sb != null){
				sb.append("addQuestionToDb error: ");
				if(ex != null && ex.getMessage() != null)
					sb.append(ex.getMessage());
			}
		}
		return bRet;
	}
	
	/**
	 * Description:打开数据库
	 */
	public boolean openDb(String strDbPath,StringBuffer sb){
		boolean bRet = false;
		if(sb != null) sb.setLength(0);
		if(strDbPath == null){
			if(sb != null) sb.append("strDbPath is null ");
		}else{
			File file = new File(strDbPath);
			// When the file is missing the bundled help.db asset is exported towards HELP_PATH,
			// and existence is checked again because the export may not produce the file.
			if(!file.exists())  PubDef.exportAssetFile(context,SurveyApp.HELP_PATH,"help.db");
			if(!file.exists()){
				if(sb != null)  sb.append("The file of help.db not exist!");
			}else{
				try {
					// Opened read-write because addAnswer and addQuestion write through this same
					// handle.
					database = SQLiteDatabase.openDatabase(strDbPath, null, SQLiteDatabase.OPEN_READWRITE);
					bRet = true;
				}catch (Exception e) {
					if(sb != null){
						sb.append("init help db error: ");
						if(e != null && e.getMessage() != null)
							sb.append(e.getMessage());
					}
					bRet = false;
				}
			}	
		}
		return bRet;
	}
	
	/**
	 * Description:查询答案列表
	 */
	public boolean getAnswers(String questionId,List<Answer> answerList,StringBuffer sb){
		boolean bRet = false;
		if(sb != null) sb.setLength(0);
		if(answerList == null){
			if(sb != null)
				sb.append("getAnswersFromDb answerList cannot be null!");
		}else{
			// A null id returns false without clearing the list or writing a message.
			if(questionId != null){
				answerList.clear();
				try {
					String strSql = String.format(Locale.getDefault(),"select * from %s where question_id = ?", "answer");
					Cursor cursor = database.rawQuery(strSql, new String[]{questionId});
					while (cursor.moveToNext()) {
						Answer answer = new Answer();
						answer.setAnswerId(cursor.getString(cursor.getColumnIndex("question_id")));
						answer.setQuestionId(questionId);
						answer.setResponderName(cursor.getString(cursor.getColumnIndex("username")));
						answer.setCreateTime(cursor.getString(cursor.getColumnIndex("time")));
						answer.setContent(cursor.getString(cursor.getColumnIndex("content")));
						answerList.add(answer);
					}
					cursor.close();
					// Finding no rows counts as failure here, unlike getQuestions, so false alone
					// does not mean an error; an empty sb after the call tells the two cases
					// apart.
					if(answerList.size() != 0)
						bRet = true;
				} catch (Exception ex) {
					if(sb != null){
						sb.append("getAnswersFromDb error: ");
						if(ex != null && ex.getMessage() != null)
							sb.append(ex.getMessage());
					}
					bRet = false;
				}
			}
		}
		return bRet;
	}
	
	
	/**
	 * Description:查询帮助问题列表
	 */
	public boolean getQuestions(List<HelpQuestion> entityList,StringBuffer sb){
		boolean bRet = false;
		if(sb != null) sb.setLength(0);
		
		if(entityList == null){
			if(sb != null)
				sb.append("getQuestionsFromDb entityList cannot be null!");
		}else{
			entityList.clear();
			try {
				// Rows come in descending help_id order; for each one a second query loads its
				// pictures from media.
				String strSql = String.format(Locale.getDefault(),"select * from %s order by help_id desc", "help");
				Cursor cursor = database.rawQuery(strSql, null);
				while (cursor.moveToNext()) {
					HelpQuestion helpQuestion = new HelpQuestion();
					helpQuestion.setQuestionId(cursor.getString(cursor.getColumnIndex("help_id")));
					helpQuestion.setContent(cursor.getString(cursor.getColumnIndex("desc")));
					helpQuestion.setPhoneModel(cursor.getString(cursor.getColumnIndex("phone_model")));
					helpQuestion.setAndroidVersion(cursor.getString(cursor.getColumnIndex("android_version")));
					helpQuestion.setPhone(cursor.getString(cursor.getColumnIndex("phone_num")));
					helpQuestion.setLevel(cursor.getString(cursor.getColumnIndex("serious")));

					// A non-null list is passed to setPics even when the id is null or empty or
					// the question has no media rows.
					List<QuestionAnswerPic> pictures=new ArrayList<>();
					if (helpQuestion.getQuestionId()!=null&&!helpQuestion.getQuestionId().equals("")) {
						String sql="select * from media where question_id = ?";
						Cursor c = database.rawQuery(sql, new String[]{helpQuestion.getQuestionId()});
						while (c.moveToNext()){
							byte[] media = c.getBlob(c.getColumnIndex("media"));
							QuestionAnswerPic questionAnswerPic=new QuestionAnswerPic();
							questionAnswerPic.setPicData(media);
							questionAnswerPic.setQuestionId(helpQuestion.getQuestionId());
							pictures.add(questionAnswerPic);
						}
						c.close();
					}
					helpQuestion.setPics(pictures);

					entityList.add(helpQuestion);
				}
				cursor.close();
				// An empty help table still returns true with an empty list.
				bRet = true;
			} catch (Exception ex) {
				if(sb != null){
					sb.append("getQuestionsFromDb error: ");
					if(ex != null && ex.getMessage() != null)
						sb.append(ex.getMessage());
				}
				bRet = false;
			}
		}
		return bRet;
	}
}
