/*
 * Maps an authentication or server-address error code from Constants to the string resource id of
 * its warning text, testing the known codes one after another.
 */
package com.melvivan.android.util;

import com.melvivan.android.common.Constants;
import com.melvivan.oam.R;

public class ErrorMsg {
	public static int getStringResId(int errorNo) {
		if (errorNo == Constants.AUTHEN_USERNAME_ERROR) {
			return R.string.warn_username_invalid;
		} else if (errorNo == Constants.AUTHEN_PASSWORD_ERROR) {
			return R.string.warn_password_invalid;
		} else if (errorNo == Constants.AUTHEN_CONFIG_ERROR) {
			return R.string.warn_config_invalid;
		} else if (errorNo == Constants.AUTHEN_NETWORK_ERROR) {
			return R.string.warn_network_invalid;
		} else if (errorNo == Constants.AUTHEN_TIMEOUT_ERROR) {
			return R.string.warn_time_out;
		} else if (errorNo == Constants.AUTHEN_REFUSE_ERROR) {
			return R.string.warn_auth_failure_invalid;
		} else if (errorNo == Constants.SERVER_ADDRESS_UNABLE_CONNECT) {//检查服务器是否可连
			return R.string.warn_server_addr_unable_conn;
		} else if (errorNo == Constants.SERVER_ADDRESS_INVAILD) {//服务器地址有效性
			return R.string.warn_server_addr_invalid;
		}
		// Any code that matches none of the branches yields 0, so callers should test for 0 before
		// using the result as a resource id.
		return 0;
	}
}
