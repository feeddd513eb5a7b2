// Stand-in for QuickBlox's QBChatMessage (QuickBlox SDK, not served): a message of a dialog.
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBChatMessage implements Serializable {

    private String dialogId;
    private Integer senderId;
    private String body;
    private long dateSent;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    // milliseconds since the epoch
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }
}
