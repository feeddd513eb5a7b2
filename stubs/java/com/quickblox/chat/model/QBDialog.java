// Stand-in for QuickBlox's QBDialog (QuickBlox SDK, not served): a conversation, private or group,
// with its creator (userId), its occupants and its last message.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QBDialog implements Serializable {

    private String dialogId;
    private String name;
    private QBDialogType type;
    private Integer userId;
    private ArrayList<Integer> occupantsIds = new ArrayList<Integer>();
    private String lastMessage;
    private long lastMessageDateSent;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public ArrayList<Integer> getOccupants() {
        return occupantsIds;
    }

    public void setOccupantsIds(ArrayList<Integer> occupantsIds) {
        this.occupantsIds = occupantsIds;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    // milliseconds since the epoch; 0 when nothing was sent yet
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }
}
