// Stand-in for Capacitor's Plugin; not Capacitor itself.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Context context;

    public Context getContext() {
        return context;
    }
}
