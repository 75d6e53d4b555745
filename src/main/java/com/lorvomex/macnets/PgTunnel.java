package com.lorvomex.macnets;

import android.content.Context;

import com.briletor.tunnel.android.pgJniTunnel;

/**
 * Singleton over the native tunnel: starts it with one account and reads back the login state, a
 * PG_TUNNEL_STA_LOGIN_* code that LoginStatus turns into a message.
 */
public class PgTunnel {

    private static final PgTunnel ourInstance = new PgTunnel();

    /**
     * One instance per process, created when the class loads.
     */
    public static PgTunnel getInstance() {
        return ourInstance;
    }

    private PgTunnel() {
    }

    // 启动隧道：配置每行一项 key=value（user、domain、pass），参数带 mac 地址
    public void startTunnel(Context context, String loginId, String domain, String password, String macAddress) {
        // No value may contain a newline, since each line is read as one key=value entry.
        String config = "user=" + loginId + "\ndomain=" + domain + "\npass=" + password;
        pgJniTunnel.Start(config, "mac=" + macAddress);
    }

    // 登录状态；隧道未启动等读取失败时为“未知状态”
    public int getLoginStatusCode() {
        pgJniTunnel.OutStatus status = new pgJniTunnel.OutStatus();
        // Any result but PG_TUNNEL_ERROR_OK gives the unknown code, and status is not read.
        if (pgJniTunnel.StatusGet(pgJniTunnel.PG_TUNNEL_GET_STA_LOGIN, status) != pgJniTunnel.PG_TUNNEL_ERROR_OK) {
            return LoginStatus.PG_TUNNEL_STA_LOGIN_UNKNOWN.getCode();
        }
        return status.iStatus;
    }

    public void stop() {
        pgJniTunnel.Stop();
    }
}
