/*
 * Callback pair for a request: success receives the data, failure an error message.
 */
package com.zhy.http.okhttp;

import org.json.JSONException;

public interface ResponseDataListener {

	void onSuccess(Object data) throws JSONException;
	void onFailed(String errorMsg);

}
