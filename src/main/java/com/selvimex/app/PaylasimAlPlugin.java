/*
 * Collects content URIs from share and open-with intents into a static queue, then returns them to
 * JavaScript as name, MIME type and Base64 bytes. MainActivity calls ekle from onCreate and
 * onNewIntent, which may happen before the web layer has loaded. Later, JavaScript calls al, which
 * drains the queue and reads each URI through the content resolver. Files that cannot be opened or
 * that exceed SINIR are dropped.
 */
package com.selvimex.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * "Birlikte Aç" / paylaşım intent'lerini alır. Dosya yollarını değil, düz Base64
 * verisini döner.
 */
@CapacitorPlugin(name = "PaylasimAl")
public class PaylasimAlPlugin extends Plugin {

    /** Bekleyen paylaşılan URI'ler (intent henüz JS yüklenmeden gelebilir). */
    private static final ArrayList<Uri> BEKLEYEN = new ArrayList<>();

    /** Tek dosya için üst sınır (30 MB). Aşanlar atlanır. */
    private static final long SINIR = 30L * 1024 * 1024;

    /** Bir intent'ten gelen URI'leri biriktir (MainActivity çağırır). */
    static synchronized void ekle(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        String a = intent.getAction();
        if (Intent.ACTION_SEND.equals(a)) {
            // SEND carries a single stream URI; a missing extra adds nothing.
            Uri u = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (u != null) BEKLEYEN.add(u);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(a)) {
            ArrayList<Uri> liste = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (liste != null) BEKLEYEN.addAll(liste);
        } else if (Intent.ACTION_VIEW.equals(a) && intent.getData() != null) {
            BEKLEYEN.add(intent.getData());
        }
        // Aynı intent ikinci kez işlenmesin diye eylem MAIN'e çevrilir
        intent.setAction(Intent.ACTION_MAIN);
    }

    /** Bekleyen paylaşılanları {ad, tur, veri(Base64)} listesi olarak döner, tüketir. */
    @PluginMethod
    public void al(PluginCall cagri) {
        ArrayList<Uri> alinan;
        // Copying and clearing happen under the same class lock that ekle holds, so URIs queued in
        // the meantime go to the next call instead of being lost.
        synchronized (PaylasimAlPlugin.class) {
            alinan = new ArrayList<>(BEKLEYEN);
            BEKLEYEN.clear();
        }

        JSArray liste = new JSArray();
        for (Uri uri : alinan) {
            // A failure on one URI drops only that file; the other files are still returned, and
            // the call resolves even if the list ends up empty.
            try {
                JSObject obj = new JSObject();
                obj.put("ad", ad(uri));
                // An unknown MIME type is sent as an empty string.
                String tur = getContext().getContentResolver().getType(uri);
                obj.put("tur", tur != null ? tur : "");
                obj.put("veri", base64(uri));
                liste.put(obj);
            } catch (Exception ignored) { /* erişilemeyen URI atlanır */ }
        }

        JSObject ret = new JSObject();
        ret.put("dosyalar", liste);
        cagri.resolve(ret);
    }

    private String ad(Uri uri) {
        // Aktaran uygulamanın verdiği orijinal dosya adı (content:// için)
        try (Cursor c = getContext().getContentResolver().query(uri, null, null, null, null)) {
            // Only the first row's DISPLAY_NAME is used. A query failure, a missing column or an
            // empty name falls back to the last path segment, then to "dosya".
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0) {
                    String n = c.getString(i);
                    if (n != null && !n.isEmpty()) return n;
                }
            }
        } catch (Exception ignored) {}
        String seg = uri.getLastPathSegment();
        return seg != null ? seg : "dosya";
    }

    private String base64(Uri uri) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            if (in == null) throw new IOException("okunamadı");
            byte[] tampon = new byte[65536];
            long toplam = 0;
            int n;
            // A read of 0 or -1 ends the loop. The check is strict, so exactly 31,457,280 bytes
            // (480 full 64 KB reads) still passes; one more byte throws, and al skips the file.
            while ((n = in.read(tampon)) > 0) {
                toplam += n;
                if (toplam > SINIR) throw new IOException("çok büyük");
                out.write(tampon, 0, n);
            }
            // NO_WRAP keeps the Base64 on one line with no newline characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
