/*
 * Shared string constants for the push-notification code; GCMIntentService uses them for its
 * worker name, the notification title, the local broadcast action and the key that carries the
 * message text.
 */
package com.nordavex.chat.pushnotifications;

public class Consts {

    public static final String GCM_RECEIVED = "Received: ";

    public static final String GCM_DELETED_MESSAGE = "Deleted messages on server: ";

    public static final String GCM_SEND_ERROR = "Send error: ";

    public static final String GCM_INTENT_SERVICE = "GcmIntentService";

    public static final String GCM_NOTIFICATION = "GCM Notification";

    /**
     * Receivers must register for exactly this action string to get the broadcast sent after each
     * notification.
     */
    public static final String NEW_PUSH_EVENT = "new-push-event";

    public static final String EXTRA_MESSAGE = "message";

}
