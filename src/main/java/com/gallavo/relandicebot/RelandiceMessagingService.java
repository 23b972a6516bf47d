/*
 * Receives Firebase Cloud Messaging pushes and shows the notification body of each one as a long
 * toast on the application context.
 */
package com.gallavo.relandicebot;

import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.ToastHelper;

public class RelandiceMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part, so they show nothing.
        if (remoteMessage.getNotification() != null) {
            ToastHelper.show(getApplication(), remoteMessage.getNotification().getBody(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onNewToken(String token){
        clearToken();
    }

    public final void clearToken() {

    }

}
