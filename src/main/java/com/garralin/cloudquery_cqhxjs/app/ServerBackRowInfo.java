/*
 * Server reply with message, status and a rows payload left as a raw string, shaped like the paged
 * reply without the total.
 */
package com.garralin.cloudquery_cqhxjs.app;

public class ServerBackRowInfo {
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
