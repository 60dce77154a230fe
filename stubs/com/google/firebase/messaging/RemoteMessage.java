// Stand-in for Firebase Cloud Messaging's RemoteMessage: a sender and an optional notification body.
package com.google.firebase.messaging;

public final class RemoteMessage {

    private final String from;
    private final Notification notification;

    /** notificationBody null makes a data-only message, with no notification. */
    public RemoteMessage(String from, String notificationBody) {
        this.from = from;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
