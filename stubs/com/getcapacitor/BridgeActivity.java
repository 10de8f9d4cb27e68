// Stand-in for Capacitor's BridgeActivity; not Capacitor itself.
// No WebView, no JavaScript: call stands for the web layer's call, such as PaylasimAl.al().
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class BridgeActivity extends Activity {
    private final ArrayList<Class<? extends Plugin>> siniflar = new ArrayList<>();
    private final HashMap<String, Plugin> eklentiler = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> sinif) {
        siniflar.add(sinif);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            for (Class<? extends Plugin> sinif : siniflar) {
                Plugin eklenti = sinif.getDeclaredConstructor().newInstance();
                eklenti.context = this;
                // Plugins get only the context; this stub has no load() hook, unlike Capacitor,
                // which calls each plugin's load() when registering it.
                eklentiler.put(sinif.getAnnotation(CapacitorPlugin.class).name(), eklenti);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSObject call(String eklentiAdi, String yontemAdi) throws Exception {
        Plugin eklenti = eklentiler.get(eklentiAdi);
        if (eklenti == null) throw new IllegalArgumentException(eklentiAdi);
        Method yontem = eklenti.getClass().getMethod(yontemAdi, PluginCall.class);
        if (!yontem.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(yontemAdi);
        PluginCall cagri = new PluginCall();
        yontem.invoke(eklenti, cagri);
        return cagri.sonuc;
    }
}
