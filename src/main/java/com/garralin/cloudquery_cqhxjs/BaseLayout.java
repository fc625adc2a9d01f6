/*
 * Keeps screen layouts on one back stack, the list returned by the hub's getEntries(), where the
 * last element is the top. Subclasses supply show, hide, add and destroy. showLayout moves the
 * caller to the top. backBtnClick drops the caller and asks the new top to redraw itself through
 * showLayoutFromStack.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;

import java.util.List;

public abstract class BaseLayout {

	protected SurveyApp mApp;
	protected ManagerHub mUiMgr;
	protected ViewGroup mUiContainer;
	public Context mContext;// view 需上下文，供子类使用
	protected LayoutInflater mInflater;

	public BaseLayout(Context ctx, ViewGroup uiContainer, ManagerHub uiMgr) {
		mContext= ctx;
		// The context must be an Activity whose application is a SurveyApp, or these casts throw
		// ClassCastException.
		mApp= (SurveyApp) ((Activity) ctx).getApplication();
		mUiContainer= uiContainer;
		mUiMgr= uiMgr;
		mInflater= LayoutInflater.from(ctx);
	}

	protected abstract boolean isVisible();

	public abstract void hiddenLayout();

	public abstract void showLayoutFromStack();

	public abstract void destroyLayout();

	protected abstract void addLayout();

	public void onContentLayoutHeightChange(int posChage) {

	}

	public void showLayout() {
		List<BaseLayout> entries= mUiMgr.getEntries();
		// Removing first keeps each layout in the list at most once, so showing it again moves it
		// to the top.
		if (entries.contains(this)) {
			entries.remove(this);
		}
		entries.add(this);
	}

	public void backBtnClick() {
		List<BaseLayout> entries= mUiMgr.getEntries();
		entries.remove(this);
		// If this was the last entry, nothing is redisplayed.
		if (entries.size() > 0) {
			BaseLayout entry= entries.get(entries.size() - 1);
			entry.showLayoutFromStack();
		}
	}

	// 将当前UI从栈中删除，但不隐藏
	public void removeLayout() {
		List<BaseLayout> entries= mUiMgr.getEntries();
		if (entries.contains(this))
			entries.remove(this);
	}

	public boolean isLayoutInStack() {
		List<BaseLayout> entries= mUiMgr.getEntries();
		if (entries != null && entries.contains(this)) {
			return true;
		}
		return false;
	}
}
