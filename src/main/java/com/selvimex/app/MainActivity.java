/*
 * Hosts the Capacitor bridge and hands the launch intent and every later intent to
 * PaylasimAlPlugin for queuing.
 */
package com.selvimex.app;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the plugin is included when the bridge loads.
        registerPlugin(PaylasimAlPlugin.class);
        super.onCreate(savedInstanceState);
        PaylasimAlPlugin.ekle(getIntent());   // başlatma paylaşımı
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PaylasimAlPlugin.ekle(intent);        // çalışırken gelen paylaşım
    }
}
