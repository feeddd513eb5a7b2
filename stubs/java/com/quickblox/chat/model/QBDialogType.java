// Stand-in for QuickBlox's QBDialogType (QuickBlox SDK, not served).
package com.quickblox.chat.model;

/**
 * Only these two types here; QuickBlox also has PUBLIC_GROUP.
 */
public enum QBDialogType {
    PRIVATE,
    GROUP
}
