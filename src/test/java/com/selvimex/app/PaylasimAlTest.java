/*
 * Robolectric tests for how MainActivity takes in shared files. Each test builds a send,
 * send-multiple or view intent carrying file: or content: URIs and starts MainActivity with it, or
 * delivers it with newIntent. It then reads the plugin's "dosyalar" list through the activity's
 * call("PaylasimAl", "al"). The content: URIs are served by the nested Saglayici provider, which
 * takes the display name, MIME type and backing file path from the URI's own query parameters. All
 * backing files live in the TemporaryFolder.
 */
package com.selvimex.app;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaylasimAlTest {
    @Rule public TemporaryFolder klasor = new TemporaryFolder();
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    /** content://test...?yol=DOSYA&ad=AD&tur=TUR: DOSYA'nın baytları, adı ve türü. */
    public static class Saglayici extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection and selection and returns one row whose display name is the "ad"
         * parameter, or null when the URI has none.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {u.getQueryParameter("ad")});
            return c;
        }
        @Override public String getType(Uri u) { return u.getQueryParameter("tur"); }
        @Override public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            // Opens whichever file the "yol" parameter names, read-only, whatever mode is asked
            // for.
            return ParcelFileDescriptor.open(new File(u.getQueryParameter("yol")), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Uri dosya(String ad, String icerik) throws Exception {
        // A null name lets TemporaryFolder pick a unique one, so icerik's backing files never
        // collide with named test files.
        File f = ad == null ? klasor.newFile() : klasor.newFile(ad);
        Files.writeString(f.toPath(), icerik);
        return Uri.fromFile(f);
    }

    private Uri icerik(String yol, String sorgu, String icerik) throws Exception {
        Robolectric.setupContentProvider(Saglayici.class, "test");
        return Uri.parse("content://test" + yol + "?yol=" + dosya(null, icerik).getPath() + sorgu);
    }

    private static Intent paylasim(Uri... uriler) {
        return new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(uriler)));
    }

    private static ActivityController<MainActivity> baslat(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Web katmanının PaylasimAl.al() çağrısı. */
    private static JSONArray al(ActivityController<MainActivity> c) throws Exception {
        return c.get().call("PaylasimAl", "al").getJSONArray("dosyalar");
    }

    private static String adlar(JSONArray dosyalar) throws Exception {
        StringBuilder s = new StringBuilder();
        // Joins the "ad" fields with single spaces; an empty list gives "".
        for (int i = 0; i < dosyalar.length(); i++) s.append(' ').append(dosyalar.getJSONObject(i).getString("ad"));
        return s.toString().trim();
    }

    @Test
    public void baslatmaPaylasimYokkenBosListe() throws Exception {
        Intent baslatici = pm.getLaunchIntentForPackage("com.selvimex.app");
        assertEquals(MainActivity.class.getName(), baslatici.getComponent().getClassName());
        // A plain launcher start with nothing shared must still answer, with an empty list.
        assertEquals("{\"dosyalar\":[]}", baslat(baslatici).get().call("PaylasimAl", "al").toString());
    }

    @Test
    public void acilistaPaylasimVeBirlikteAc() throws Exception {
        Intent[] intentler = {
            new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, icerik("/r", "&ad=resim.png&tur=image/png", "PNG")),
            paylasim(dosya("a.txt", "A"), dosya("b.txt", "B")).setType("*/*"),
            new Intent(Intent.ACTION_VIEW).setDataAndType(icerik("/belge.pdf", "&tur=application/pdf", "PDF"), "application/pdf"),
        };
        // Only the first case compares the whole JSON, including type and data. The others check
        // names alone.
        String[] beklenen = {"[{\"ad\":\"resim.png\",\"tur\":\"image\\/png\",\"veri\":\"UE5H\"}]", "a.txt b.txt", "belge.pdf"};
        for (int i = 0; i < intentler.length; i++) {
            // Checks that the manifest's intent filters route each of the three actions to
            // MainActivity.
            assertEquals(MainActivity.class.getName(), pm.resolveActivity(intentler[i], 0).activityInfo.name);
            JSONArray dosyalar = al(baslat(intentler[i]));
            System.out.println("al: " + dosyalar);
            assertEquals(beklenen[i], i == 0 ? dosyalar.toString() : adlar(dosyalar));
        }
    }

    @Test
    public void calisirkenGelenPaylasim() throws Exception {
        var c = baslat(new Intent(Intent.ACTION_MAIN));
        Intent gelen = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, dosya("c.txt", "C"));
        c.newIntent(gelen);
        // newIntent must replace the activity's current intent, since the plugin reads shares from
        // it.
        assertEquals(gelen, c.get().getIntent());
        assertEquals("c.txt", adlar(al(c)));
    }

    @Test
    public void adTurVeriVeTekSeferlik() throws Exception {
        var c = baslat(paylasim(icerik("/yol/son", "&ad=gorunen.txt", "x".repeat(100)),
                icerik("/yol/son", "", "B"), icerik("", "", "C")));
        JSONArray dosyalar = al(c);
        // The first URI's name comes from the provider. The second has a null display name and
        // falls back to the last path segment, "son". The third has no path segment and gets
        // "dosya".
        assertEquals("gorunen.txt son dosya", adlar(dosyalar));
        // This URI has no "tur" parameter, so getType returns null and the entry carries an empty
        // type.
        assertEquals("", dosyalar.getJSONObject(0).getString("tur"));
        // 100 bytes encode as 33 full three-byte groups plus one padded group for the last byte.
        assertEquals("eHh4".repeat(33) + "eA==", dosyalar.getJSONObject(0).getString("veri"));
        // A second call returns nothing, so each share is handed out only once.
        assertEquals(0, al(c).length());
    }

    @Test
    public void okunamayanVeSiniriAsanAtlanir() throws Exception {
        File tam = klasor.newFile("tam"), fazla = klasor.newFile("fazla");
        // 31457280 is 30 × 1024 × 1024 bytes. "fazla" is one byte over, and only it is dropped, so
        // the limit includes its end value.
        new RandomAccessFile(tam, "rw").setLength(31457280);
        new RandomAccessFile(fazla, "rw").setLength(31457281);
        JSONArray dosyalar = al(baslat(paylasim(Uri.fromFile(new File(klasor.getRoot(), "yok")),
                Uri.fromFile(fazla), Uri.fromFile(tam), dosya("k.txt", "K"))));
        // The missing file and the oversized one are skipped without failing the others, and order
        // is kept.
        assertEquals("tam k.txt", adlar(dosyalar));
    }

    @Test
    public void metinPaylasimiVeAyniIntentEklenmez() throws Exception {
        var c = baslat(paylasim(dosya("t.txt", "T")));
        c.recreate();   // yeniden oluşturulan etkinlik aynı intent'i yine ekle'ye verir
        c.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "metin"));
        // A text-only share adds no entry, and the re-delivered intent adds no duplicate.
        assertEquals("t.txt", adlar(al(c)));
    }
}
