// Stand-in for QuickBlox's QBSettings (QuickBlox SDK, not served): the application keys.
// Each application id has its own users, dialogs and messages in the stand-in (see InMemoryBackend).
package com.quickblox.core;

public class QBSettings {

    private static QBSettings instance;

    private String applicationId = "";
    private String authorizationKey;
    private String authorizationSecret;

    public static synchronized QBSettings getInstance() {
        if (instance == null) instance = new QBSettings();
        return instance;
    }

    public void fastConfigInit(String applicationId, String authorizationKey, String authorizationSecret) {
        this.applicationId = applicationId == null ? "" : applicationId;
        // Key and secret are stored but never checked here; QuickBlox signs its session request
        // with them.
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
