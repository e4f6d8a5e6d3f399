package com.dalvoza.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvoza.dictionary.connect.HttpRequest;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.Statics;
import com.dalvoza.dictionary.thread.FirebaseTokenRefresh;
import com.dalvoza.dictionary.thread.StatusCheckThread;
import com.dalvoza.dictionary.thread.UsageThread;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * The background sync that Main starts, each part run once against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private WebService service;
    private AppManag appManag;

    @Before
    public void signedIn() throws Exception {
        service = Device.setUp();
        Device.launch();
        appManag = new AppManag(Device.context());
        appManag.updateOrInsert(AppManag.Keys.USER_ID, "u1");
        appManag.updateOrInsert(AppManag.Keys.DEVICE_ID, "d1");
    }

    @Test
    public void statusCheckStoresTheStatusThatTheServerAnswers() {
        // Starting from A, a stored D can only have come from the server.
        appManag.updateOrInsert(AppManag.Keys.STATUS, "A");

        new StatusCheckThread().run();

        assertEquals("D", appManag.getValues(AppManag.Keys.STATUS));
    }

    @Test
    public void usageIsKeptWhileTheServerIsAwayAndClearedOnceSent() throws Exception {
        UsageThread.addWord(Statics.CURRENT_ACTIVITY, "water", "SE", true, false);
        String domain = Statics.DOMAIN;
        // The first send fails, so the word must stay queued; the domain is restored before the
        // retry.
        Statics.DOMAIN = nothingListens();
        new UsageThread().run();
        Statics.DOMAIN = domain;
        assertEquals(1, Statics.USAGE_WORDS.length());

        new UsageThread().run();

        assertEquals("water", service.usage.get("u1").getJSONArray(0).getString(0));
        assertEquals(0, Statics.USAGE_WORDS.length());
        // Once sent, the saved copy is cleared too.
        assertEquals("", appManag.getValues(AppManag.Keys.USAGE_SAVED));
    }

    @Test
    public void tokenIsSentOnceAndStored() {
        String token = FirebaseInstanceId.getInstance().getToken();

        new FirebaseTokenRefresh(false).run();

        assertEquals(token, service.tokens.get("u1/d1"));
        assertEquals(token, appManag.getValues(AppManag.Keys.FIREBASE_TOKEN));
        // The stored token matches, so a second run posts nothing.
        service.tokens.clear();
        new FirebaseTokenRefresh(false).run();
        assertTrue(service.tokens.isEmpty());
    }

    @Test
    public void postAnswersE100WhenNothingListens() throws Exception {
        // Even a failed connection comes back as JSON with a status and a description.
        JSONObject reply = new JSONObject(HttpRequest.Post(nothingListens() + "ws/core/usercheck", "data=x", false));

        assertEquals(HttpRequest.CONNECTION_ERROR, reply.getString("status"));
        assertTrue(reply.getString("desc").contains("Network error"));
    }

    private static String nothingListens() throws Exception {
        // Port 0 takes a free port; closing the socket on return leaves nothing listening there,
        // so connections fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/ttk/";
        }
    }
}
