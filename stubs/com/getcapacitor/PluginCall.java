// Stand-in for Capacitor's PluginCall; not Capacitor itself.
package com.getcapacitor;

public class PluginCall {
    /** The JavaScript promise's value. */
    JSObject sonuc;

    public void resolve(JSObject veri) {
        sonuc = veri;
    }
}
