// Stand-in for Capacitor's JSObject; not Capacitor itself.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    @Override
    public JSObject put(String ad, Object deger) {
        try {
            // A rejected value throws here; Capacitor's JSObject silently ignores it.
            super.put(ad, deger);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
