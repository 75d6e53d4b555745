/*
 * Runs a tunnel login in the background and reports how it went through a listener. login stores
 * the context and listener on the shared instance and starts a UserLoginTask. That task stops any
 * running tunnel and starts a new one, then polls the status every two seconds while it is
 * requesting or logged out. When polling ends, it calls success for the success code, or error
 * with the LoginStatus message for any other code. The task reads the context and listener from
 * the outer instance, so a later login call replaces them for a task that is still running.
 */
package com.lorvomex.macnets;

import android.content.Context;
import android.os.AsyncTask;

import com.briletor.tunnel.android.pgJniTunnel;

public class Macnets {

    /**
     * Created eagerly; every caller shares this instance's context, listener and task fields.
     */
    private static final Macnets ourInstance = new Macnets();
    private Context mContext;

    public static Macnets getInstance() {
        return ourInstance;
    }

    private Macnets() {
    }

    // 密码验证认证
    // 账号
    // 域
    // 密码
    // macAddress
    public void login(Context context, String loginId, String domain, String password, String macAddress, OnMacnetsLoginListener onMacnetsLoginListener) {
        // Stored before execute because the task reads both fields from this instance rather than
        // taking them as arguments.
        this.mContext = context;
        this.onMacnetsLoginListener = onMacnetsLoginListener;

        mAuthTask = new UserLoginTask(loginId, domain, password, macAddress);
        mAuthTask.execute();
    }


    /**
     * Holds the task started by the most recent login; onPostExecute and onCancelled reset it to
     * null.
     */
    private AsyncTask mAuthTask;
    private OnMacnetsLoginListener onMacnetsLoginListener;


    public void stop() {
        PgTunnel.getInstance().stop();
    }

    public void init() {
    }

    /**
     * Non-static inner class, so it can read mContext, onMacnetsLoginListener and mAuthTask from
     * the enclosing instance.
     */
    public class UserLoginTask extends AsyncTask<Object, Object, Integer> {
        String loginId, password, macAddress, domain;
        UserLoginTask(String loginId, String domain, String password, String macAddress) {
            this.loginId = loginId;
            this.domain = domain;
            this.password = password;
            this.macAddress = macAddress;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread before doInBackground, so any earlier tunnel
            // is stopped before startTunnel runs.
            PgTunnel.getInstance().stop();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            PgTunnel.getInstance().startTunnel(mContext, loginId, domain, password, macAddress);
            // 16: 正在请求登录, 11: 已经注销；在这两种状态下每2秒轮询一次
            while (pgJniTunnel.PG_TUNNEL_STA_LOGIN_REQUESTING == PgTunnel.getInstance().getLoginStatusCode() || pgJniTunnel.PG_TUNNEL_STA_LOGIN_LOGOUTED == PgTunnel.getInstance().getLoginStatusCode()) {
                if (onMacnetsLoginListener != null) {
                    onMacnetsLoginListener.connecting();
                }
                PgTunnel.getInstance().getLoginStatusCode();
                try {
                    // If the sleep is interrupted, the stack trace is printed and polling goes on.
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Status is read again here; that value is what onPostExecute receives.
            return PgTunnel.getInstance().getLoginStatusCode();
        }

        @Override
        protected void onPostExecute(final Integer loginStatusCode) {
            mAuthTask = null;
            // Any code other than success goes to error, for example code 20 yields
            // LoginStatus.getMessage(20).
            if (loginStatusCode == pgJniTunnel.PG_TUNNEL_STA_LOGIN_SUCCESS) {
                if (onMacnetsLoginListener != null) {
                    onMacnetsLoginListener.success();
                }
            } else {
                if (onMacnetsLoginListener != null) {
                    onMacnetsLoginListener.error(LoginStatus.getMessage(loginStatusCode));
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so the listener gets neither success nor
            // error.
            mAuthTask = null;
        }
    }


    /**
     * success and error are called from onPostExecute, while connecting is called from the
     * background polling loop.
     */
    public interface OnMacnetsLoginListener {

        void success();

        void error(String error);

        void connecting();
    }

}
