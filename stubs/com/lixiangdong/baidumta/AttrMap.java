// Stand-in for the analytics wrapper's event attributes (not served here): a plain map with a chaining put.
package com.lixiangdong.baidumta;

import java.util.HashMap;
import java.util.Map;

public class AttrMap {

    private final Map<String, Object> values = new HashMap<>();

    private AttrMap() {
    }

    /** A new, empty map on every call. */
    public static AttrMap getInstance() {
        return new AttrMap();
    }

    public AttrMap put(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
