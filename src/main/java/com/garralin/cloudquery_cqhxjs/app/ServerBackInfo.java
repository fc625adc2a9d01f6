/*
 * Carries a server reply's status, message, data and rows as four plain strings with getters and
 * setters; nothing here parses data or rows.
 */
package com.garralin.cloudquery_cqhxjs.app;

/**
 * 服务端返回的统一结构：status、message，以及以原始JSON文本保存的 data / rows
 */
public class ServerBackInfo {
	private String message;
	private String status;
	private String data;
	private String rows;

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public String getData() {
		return data;
	}

	public String getRows() {
		return rows;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
}
