package com.dalvoza.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ListView;

import com.dalvoza.dictionary.activity.InfoDialogActivity;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.Statics;
import com.dalvoza.dictionary.service.MyFirebaseInstanceIdService;
import com.dalvoza.dictionary.service.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * What the push services tell the app, and the info dialog that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private WebService service;
    private Activity main;
    private AppManag appManag;

    @Before
    public void start() throws Exception {
        service = Device.setUp();
        main = Device.launch();
        appManag = new AppManag(Device.context());
        // The server keys tokens by user and device, as "u1/d1"; the info dialog shows the email.
        appManag.updateOrInsert(AppManag.Keys.USER_ID, "u1");
        appManag.updateOrInsert(AppManag.Keys.DEVICE_ID, "d1");
        appManag.updateOrInsert(AppManag.Keys.EMAIL, "asha@example.com");
    }

    @Test
    public void aPaidBillActivatesTheDictionary() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("event", "BILL_PAID");
        data.put("activation_code", "C0DE1234");
        data.put("quantity", "3");

        // The message is handed straight to the service, as a push would deliver it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        // Activation finishes the open screen, after which no current activity is left.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertNull(Statics.CURRENT_ACTIVITY);
        assertEquals("C0DE1234", appManag.getValues(AppManag.Keys.ACTIVATION_CODE));
        assertEquals("A", appManag.getValues(AppManag.Keys.STATUS));
        assertEquals("Y", appManag.getValues(AppManag.Keys.PAID));
        assertEquals("3", appManag.getValues(AppManag.Keys.DICTIONARY_QUANTITY));
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        // Tapping the notification opens the info dialog with the new code, email and count.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InfoDialogActivity.class.getName(), tap.getComponent().getClassName());
        String info = Device.shown(Device.start(tap).getWindow().getDecorView());
        assertTrue(info, info.contains("C0DE1234") && info.contains("asha@example.com") && info.contains("Dictionaries: 3"));

        // Relaunched after activation, Main lists 152 words, not the 100 StartTest sees, and hides
        // the activation message.
        Activity next = Device.launch();
        final ListView list = (ListView) next.findViewById(android.R.id.list);
        Device.waitFor(Device.loaded(list));
        assertEquals(152, list.getCount());
        assertFalse(next.findViewById(R.id.activation_msg).isShown());
    }

    @Test
    public void aRefreshedTokenIsSentToTheServer() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();

        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The device's own token must reach the server under "u1/d1".
                return FirebaseInstanceId.getInstance().getToken().equals(service.tokens.get("u1/d1"));
            }
        });
    }

    @Test
    public void theInfoMenuShowsTheActivation() throws Exception {
        shadowOf(main).clickMenuItem(R.id.info);
        InfoDialogActivity info = Device.next(main);
        // With no code stored, the dialog says so.
        assertTrue(Device.shown(info.getWindow().getDecorView()).contains("Activation code: Not activated"));
        info.findViewById(R.id.info_close).performClick();
        assertTrue(info.isFinishing());

        // Stored directly, not by a push; the dialog reads them when it opens again.
        appManag.updateOrInsert(AppManag.Keys.ACTIVATION_CODE, "C0DE1234");
        appManag.updateOrInsert(AppManag.Keys.DICTIONARY_QUANTITY, "3");
        shadowOf(main).clickMenuItem(R.id.info);

        String shown = Device.shown(((Activity) Device.next(main)).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Activation code: C0DE1234") && shown.contains("Dictionaries: 3"));
    }
}
