/*
 * Runs pgHttpApi against an in-process TunnelHttpServer. In one ordered sequence it covers tunnel
 * settings, a connection's add, lookup and delete, a server request and a pushed notification. The
 * steps depend on each other: each read-back checks the value just written, and the delete reuses
 * the client address that the add returned.
 */
package com.briletor.android.tunnel;

import android.os.Looper;

import com.briletor.tunnel.host.TunnelHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class pgHttpApiTest {

	@Test
	public void connectionsRequestsAndPushGoThroughTunnelService() throws Exception {
		TunnelHttpServer server = new TunnelHttpServer();
		pgHttpApi api = new pgHttpApi();
		// start(0) binds any free port and returns it, and that port is joined to the loopback
		// address the API talks to.
		api.SetHttpHost("127.0.0.1:" + server.start(0));
		try {
			// passcode and comment JSON with spaces, quotes, '&', '#' and '+' arrive as they are
			assertEquals(pgHttpApi.PG_ERR_Normal, api.TunnelSet("demo #1", "{\"gate\": \"east & west\"}"));
			pgHttpApi.ResDomainGet domain = new pgHttpApi.ResDomainGet();
			assertEquals(pgHttpApi.PG_ERR_Normal, api.DomainGet(domain));
			assertEquals("demo #1", domain.sDomain);
			pgHttpApi.ResCommentGet comment = new pgHttpApi.ResCommentGet();
			assertEquals(pgHttpApi.PG_ERR_Normal, api.CommentGet(comment));
			assertEquals("{\"gate\": \"east & west\"}", comment.sComment);
			assertEquals(pgHttpApi.PG_ERR_Normal, api.CommentSet("{\"note\": \"a+b\"}"));
			assertEquals(pgHttpApi.PG_ERR_Normal, api.CommentGet(comment));
			assertEquals("{\"note\": \"a+b\"}", comment.sComment);

			pgHttpApi.ResConnectAdd add = new pgHttpApi.ResConnectAdd();
			assertEquals(pgHttpApi.PG_ERR_Normal, api.ConnectAdd("s1", "peer1", pgHttpApi.CONNECT_TYPE_Tcp, true, "127.0.0.1:8080", "", add));
			pgHttpApi.ResPeerInfoGet peer = new pgHttpApi.ResPeerInfoGet();
			assertEquals(pgHttpApi.PG_ERR_Normal, api.PeerInfoGet("peer1", peer));
			assertEquals(pgHttpApi.TUNNEL_TYPE_Private, peer.iType);
			// The delete must name the client address that ConnectAdd filled into add. The query
			// that follows returns PG_ERR_NoExist, which shows the connection is gone.
			assertEquals(pgHttpApi.PG_ERR_Normal, api.ConnectDelete("s1", "peer1", pgHttpApi.CONNECT_TYPE_Tcp, true, "127.0.0.1:8080", add.sClientAddr));
			assertEquals(pgHttpApi.PG_ERR_NoExist, api.ConnectQuery("peer1", pgHttpApi.CONNECT_TYPE_Tcp, "127.0.0.1:8080", new pgHttpApi.ResConnectQuery()));

			pgHttpApi.ResServerRequest request = new pgHttpApi.ResServerRequest();
			// The server hands the request data back unchanged, so sData equals what was sent.
			assertEquals(pgHttpApi.PG_ERR_Normal, api.ServerRequest("{\"cmd\":\"ping\"}", request));
			assertEquals("{\"cmd\":\"ping\"}", request.sData);

			final String[] notified = new String[1];
			api.ServerNotifyEnable(new pgHttpApi.NotifyCallback() {
				public void OnNotify(String sData) {
					notified[0] = sData;
				}
			});
			server.push("door open");
			// Polls at most 100 times with 20 ms sleeps, about 2 s in all. Each pass also runs any
			// work queued on the main looper, so a notification handed over there can reach the
			// callback.
			for (int i = 0; i < 100 && notified[0] == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("door open", notified[0]);
			api.ServerNotifyDisable();
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave its port
			// open.
			server.stop();
		}
	}
}
