/*
 * Paged server reply holding the total record count, message and status strings, and the rows
 * payload kept as one unparsed string that callers decode separately.
 */
package com.garralin.cloudquery_cqhxjs.app;

public class ServerBackPageInfo {
	/**
	 * Count reported by the server, which may exceed the number of rows in this page.
	 */
	private int total;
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

	public int getTotal() {
		return total;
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

	public void setTotal(int total) {
		this.total = total;
	}
}
