// Stand-in for QuickBlox's StringifyArrayList (QuickBlox SDK, not served): a list written out as
// its items separated by commas (how user tags travel).
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (T item : this) {
            if (sb.length() > 0) sb.append(',');
            sb.append(item);
        }
        return sb.toString();
    }
}
