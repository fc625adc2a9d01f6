/*
 * Serializable record of a notice with title, content, author, timestamps and attached media, read
 * and written through getters and setters. getShareJson is the only method with logic: it builds a
 * reduced JSON view from four of the fields.
 */
package com.garralin.cloudquery_cqhxjs.workmate.bean;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
	private String content;
	/**
	 * Starts as an empty list, so getMediaList returns non-null until setMediaList is given null.
	 */
	private List<Media> mediaList = new ArrayList<Media>();
	private String title;
	private String id;
	private String userId;
	private long createTime;
	private String icon;
	private boolean isTop;
	private String author;

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public List<Media> getMediaList() {
		return mediaList;
	}

	/**
	 * 分享用的 JSON，出错时返回 null
	 */
	public JSONObject getShareJson() {
		// Only id, isTop, title and content are written; author, icon, userId, createTime and
		// media are left out.
		JSONObject jsonObject = new JSONObject();
		try {
			// String fields pass through StringUtil.getString with a fallback argument, while
			// isTop is written directly as a boolean.
			jsonObject.put("id", StringUtil.getString(id, ""));
			jsonObject.put("isTop", isTop);
			jsonObject.put("title", StringUtil.getString(title, ""));
			jsonObject.put("content", StringUtil.getString(content, ""));

		} catch (JSONException e) {
			e.printStackTrace();
			// The partly built object is discarded, so callers must handle a null result.
			jsonObject = null;
		}

		return jsonObject;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the given list reference as is; passing null makes getMediaList return null.
	 */
	public void setMediaList(List<Media> mediaList) {
		this.mediaList = mediaList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
