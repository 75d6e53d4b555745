/*
 * Checked exception type offering no detail, a message, or a wrapped cause; it adds nothing beyond
 * Exception.
 */
package com.melvivan.android.exception;

public class ServerDataRequestException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public ServerDataRequestException() {
	}

	public ServerDataRequestException(String detailMessage) {
		super(detailMessage);
	}
	
	public ServerDataRequestException(Throwable throwable) {
		super(throwable);
	}
}
