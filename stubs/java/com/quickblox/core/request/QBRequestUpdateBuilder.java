// Stand-in for QuickBlox's QBRequestUpdateBuilder (QuickBlox SDK, not served): values to add to
// (pushAll) or take out of (pullAll) a list field of a record, e.g. a dialog's "occupants_ids".
// A collection given as a value counts as its items.
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBRequestUpdateBuilder {

    private final Map<String, List<Object>> pull = new HashMap<String, List<Object>>();
    private final Map<String, List<Object>> push = new HashMap<String, List<Object>>();

    public QBRequestUpdateBuilder pullAll(String field, Object... values) {
        add(pull, field, values);
        return this;
    }

    public QBRequestUpdateBuilder pushAll(String field, Object... values) {
        add(push, field, values);
        return this;
    }

    public List<Object> getPullAll(String field) {
        List<Object> values = pull.get(field);
        return values == null ? new ArrayList<Object>() : values;
    }

    public List<Object> getPushAll(String field) {
        List<Object> values = push.get(field);
        return values == null ? new ArrayList<Object>() : values;
    }

    private static void add(Map<String, List<Object>> map, String field, Object[] values) {
        List<Object> list = map.get(field);
        if (list == null) {
            list = new ArrayList<Object>();
            map.put(field, list);
        }
        for (Object value : values) {
            if (value instanceof Collection) list.addAll((Collection<?>) value);
            else list.add(value);
        }
    }
}
