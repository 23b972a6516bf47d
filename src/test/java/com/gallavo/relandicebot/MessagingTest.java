/*
 * Checks that RelandiceMessagingService toasts a push message's body only when the message carries
 * a notification, and that it can do so when called from a thread other than the main one. Each
 * message is handled on its own thread, which is joined before the main looper is idled, so any
 * toast posted to the main thread is shown before the assertion.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    static RemoteMessage message(boolean notification) {
        Bundle data = new Bundle();
        data.putString("from", "123");
        data.putString("gcm.n.body", "Bonus credited");
        if (notification) {
            // A gcm.n.e value of 1 is what makes Firebase treat the data as a notification
            // message; without it the message has no notification part.
            data.putString("gcm.n.e", "1");
        }
        return new RemoteMessage(data);
    }

    @Test
    public void aPushNotificationsBodyIsToastedFromTheMessagingThread() throws Exception {
        RelandiceMessagingService service = Robolectric.buildService(RelandiceMessagingService.class).create().get();
        Thread messaging = new Thread(() -> service.onMessageReceived(message(false)));
        messaging.start();
        messaging.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the flag the same body gives no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        messaging = new Thread(() -> service.onMessageReceived(message(true)));
        messaging.start();
        messaging.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bonus credited", ShadowToast.getTextOfLatestToast());
    }
}
