package com.melvivan.android.util;

import com.melvivan.oam.R;

public class ErrorMsg {
	public static int getStringResId(int errorNo) {
		if (errorNo == 1) {
			return R.string.warn_username_invalid;
		} else if (errorNo == 2) {
			return R.string.warn_password_invalid;
		} else if (errorNo == 4) {
			return R.string.warn_config_invalid;
		} else if (errorNo == 5) {
			return R.string.warn_network_invalid;
		} else if (errorNo == 6) {
			return R.string.warn_time_out;
		} else if (errorNo == 3) {
			return R.string.warn_auth_failure_invalid;
		} else if (errorNo == 10) {//检查服务器是否可连
			return R.string.warn_server_addr_unable_conn;
		} else if (errorNo == 9) {//服务器地址有效性
			return R.string.warn_server_addr_invalid;
		}
		return 0;
	}
}
