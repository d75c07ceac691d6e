// Stand-in for Firebase's RemoteMessage.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    /**
     * With neither title nor body the message carries no notification, as a data-only message.
     */
    public RemoteMessage(String title, String body) {
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
