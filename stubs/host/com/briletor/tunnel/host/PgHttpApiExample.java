/*
 * main runs the one test through JUnitCore and exits with 0 on success, 1 otherwise. The test
 * binds TunnelHttpServer to a free loopback port, points a pgHttpApi at it and prints the result
 * of a series of calls. It then enables notify, queues one push and idles the main looper every
 * 100 ms, up to 50 times, until the callback has stored it.
 */
package com.briletor.tunnel.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briletor.android.tunnel.pgHttpApi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Example: drives pgHttpApi through TunnelHttpServer, push notify included. pgHttpApi uses
// android.os.Handler and android.util.Log, so main() runs run() under Robolectric.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PgHttpApiExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PgHttpApiExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        TunnelHttpServer server = new TunnelHttpServer();
        int port = server.start(0);
        pgHttpApi api = new pgHttpApi();
        api.SetHttpHost("127.0.0.1:" + port);

        System.out.println("DomainSet: " + api.DomainSet("demo"));
        pgHttpApi.ResDomainGet domain = new pgHttpApi.ResDomainGet();
        System.out.println("DomainGet: " + api.DomainGet(domain) + " " + domain.sDomain);
        System.out.println("TunnelSet: " + api.TunnelSet("demo", "{\"name\":\"gate\"}"));
        pgHttpApi.ResCommentGet comment = new pgHttpApi.ResCommentGet();
        System.out.println("CommentGet: " + api.CommentGet(comment) + " " + comment.sComment);

        pgHttpApi.ResConnectAdd add = new pgHttpApi.ResConnectAdd();
        System.out.println("ConnectAdd: " + api.ConnectAdd("s1", "peer1", pgHttpApi.CONNECT_TYPE_Tcp, true,
                "127.0.0.1:8080", "", add) + " " + add.sClientAddr);
        pgHttpApi.ResPeerInfoGet peer = new pgHttpApi.ResPeerInfoGet();
        System.out.println("PeerInfoGet: " + api.PeerInfoGet("peer1", peer) + " type=" + peer.iType + " " + peer.sAddrRemote);
        pgHttpApi.ResConnectLocalQuery local = new pgHttpApi.ResConnectLocalQuery();
        System.out.println("ConnectLocalQuery: " + api.ConnectLocalQuery(add.sClientAddr, local)
                + " " + local.sPeerID + " encrypt=" + local.bEncrypt + " " + local.sListenAddr);
        System.out.println("ConnectDelete: " + api.ConnectDelete("s1", "peer1", pgHttpApi.CONNECT_TYPE_Tcp, true,
                "127.0.0.1:8080", add.sClientAddr));
        System.out.println("ConnectQuery after delete: "
                + api.ConnectQuery("peer1", pgHttpApi.CONNECT_TYPE_Tcp, "127.0.0.1:8080", new pgHttpApi.ResConnectQuery()));

        pgHttpApi.ResServerRequest request = new pgHttpApi.ResServerRequest();
        System.out.println("ServerRequest: " + api.ServerRequest("{\"cmd\":\"ping\"}", request) + " " + request.sData);

        final String[] notified = new String[1];
        api.ServerNotifyEnable(new pgHttpApi.NotifyCallback() {
            public void OnNotify(String sData) {
                notified[0] = sData;
            }
        });
        server.push("{\"alarm\":\"door open\"}");
        // the push arrives on the notify thread and is handed to the main looper
        for (int i = 0; i < 50 && notified[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Push notify: " + notified[0]);
        api.ServerNotifyDisable();
        server.stop();
    }
}
