// Small working replacement for a realtime-database location: a path of keys into FirebaseDatabase's tree.
// setValue replaces the value there (maps become child nodes, null removes it); updateChildren sets only the given
// children; push adds a new unique child; a single-value listener is called once, on the main thread, with a
// snapshot of the value there.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static long lastPushId;
    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(db, childPath);
    }

    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            // Ids are "-" plus base 36 of a count kept at least the current millisecond, not
            // Firebase's 20-character push ids.
            lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis());
            return child("-" + Long.toString(lastPushId, 36));
        }
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (db) {
            if (path.isEmpty()) {
                db.root.clear();
                // Non-map root values are dropped here, whereas Firebase keeps them.
                if (value instanceof Map) db.root.putAll((Map<String, Object>) copy(value));
                return;
            }
            Map<String, Object> node = db.root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object next = node.get(key);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(key, next);
                }
                node = (Map<String, Object>) next;
            }
            String last = path.get(path.size() - 1);
            // Removing a last child leaves its parent as an empty map that still exists, whereas
            // Firebase drops empty nodes.
            if (value == null) node.remove(last);
            else node.put(last, copy(value));
        }
    }

    public void updateChildren(Map<String, Object> children) {
        synchronized (db) {
            for (Map.Entry<String, Object> e : children.entrySet()) child(e.getKey()).setValue(e.getValue());
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(read());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private Object read() {
        synchronized (db) {
            Object node = db.root;
            for (String key : path) {
                if (!(node instanceof Map)) return null;
                node = ((Map<?, ?>) node).get(key);
            }
            return copy(node);
        }
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copied = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copied.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return copied;
    }
}
