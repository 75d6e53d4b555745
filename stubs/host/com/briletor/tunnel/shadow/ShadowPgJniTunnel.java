package com.briletor.tunnel.shadow;

import com.briletor.tunnel.android.pgJniTunnel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native tunnel library libpgJniTunnel (a sign-in service): keeps only the login
// state of the account it was started with. Registered in robolectric.properties.
@Implements(value = pgJniTunnel.class, isInAndroidSdk = false)
public class ShadowPgJniTunnel {

    private static int status = pgJniTunnel.PG_TUNNEL_STA_LOGIN_LOGOUTED;
    private static int outcome = pgJniTunnel.PG_TUNNEL_STA_LOGIN_LOGOUTED;

    // sConfig as PgTunnel builds it: lines of key=value with user, domain and pass.
    @Implementation
    protected static synchronized int Start(String sConfig, String sParam) {
        String user = "", domain = "", pass = "";
        for (String line : sConfig.split("\n")) {
            if (line.startsWith("user=")) {
                user = line.substring(5);
            } else if (line.startsWith("domain=")) {
                domain = line.substring(7);
            } else if (line.startsWith("pass=")) {
                pass = line.substring(5);
            }
        }
        if (user.isEmpty() || domain.isEmpty()) {
            outcome = pgJniTunnel.PG_TUNNEL_STA_LOGIN_BADUSER;
        } else if (pass.isEmpty()) {
            outcome = pgJniTunnel.PG_TUNNEL_STA_LOGIN_BADPASS;
        } else {
            outcome = pgJniTunnel.PG_TUNNEL_STA_LOGIN_SUCCESS;
        }
        status = pgJniTunnel.PG_TUNNEL_STA_LOGIN_REQUESTING;
        return pgJniTunnel.PG_TUNNEL_ERROR_OK;
    }

    // The first read after Start says "requesting"; later reads give the outcome.
    @Implementation
    protected static synchronized int StatusGet(int iType, pgJniTunnel.OutStatus oStatus) {
        oStatus.iStatus = status;
        status = outcome;
        return pgJniTunnel.PG_TUNNEL_ERROR_OK;
    }

    @Implementation
    protected static synchronized void Stop() {
        status = outcome = pgJniTunnel.PG_TUNNEL_STA_LOGIN_LOGOUTED;
    }
}
