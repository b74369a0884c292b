/*
 * Holds the response status key and the success and invalid-token status code values.
 */
package com.ixtanix.library.net;

public class StatusCode {

	public static final String KEY_STATUS_CODE = "state";

	/**
	 * 账号验证失败
	 */
	public static final int ERROR_INVALID_TOKEN = 308;

	/**
	 * 请求成功
	 */
	public static final int SUCCESS = 1;

}
