/*
 * Handles incoming Firebase Cloud Messaging messages by printing each message's sender and
 * notification body to standard output. A null message gets its own printed line. Any exception
 * raised while reading or printing is caught and dropped, so the callback never throws.
 */
package com.lanvilia.dfma.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class DMMessagingService extends FirebaseMessagingService {
    
    private static final String TAG = "FCM Service";
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            if(message != null) {
                // Stays "NULL" when the message has no notification payload, so the second print
                // still has a body to show.
                String msg_body="NULL";
                if(message.getNotification()!= null)
                {
                    msg_body=message.getNotification().getBody();
                }
                System.out.println("FIREBASE - " + message.getNotification());
                System.out.println("From :"+message.getFrom()+" - Message " + msg_body);
            } else {
                System.out.println("***FIREBASE message null !");
            }
        } catch (Exception ex) {
        }
    }
}
