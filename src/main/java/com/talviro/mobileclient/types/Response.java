package com.talviro.mobileclient.types;

/**
 * Base of every server answer: code is the HTTP-like status of the request (200 ok, 401 no
 * session, 403 not allowed, 404 not found).
 */
public class Response {

	protected int code;

	public int getCode() {
		return code;
	}

}
