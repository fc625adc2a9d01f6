/*
 * Server reply with the same three string fields as ServerBackRowInfo: message, status, and rows
 * left unparsed for the caller.
 */
package com.garralin.cloudquery_cqhxjs.app;

public class ServerBackRowsInfo {
	private String message;
	private String status;

	private String rows;

	public String getMessage() {
		return message;
	}

	public String getRows() {
		return rows;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
