package com.lanmelor.app;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Scanner;

public class MainActivityTest extends AppTest {

    @Test
    public void cargaSuPaginaEInyectaLaImpresoraGuardada() throws Exception {
        prefs.edit().putString("printer_mac", "00:11:22:33:44:55").putString("printer_name", "Caja 'A'").commit();
        MainActivity main = abrir(MainActivity.class, R.id.btnIniciar);
        WebView web = main.getBridge().getWebView();

        assertEquals("https://localhost", shadowOf(web).getLastLoadedUrl());
        assertTrue(new Scanner(main.getAssets().open("public/index.html")).useDelimiter("\\A").next()
                .contains("Android.printTicket("));
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertSame(main, shadowOf(web).getJavascriptInterface("Android"));

        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertEquals("javascript:localStorage.setItem('printer_mac', '00:11:22:33:44:55');"
                + "localStorage.setItem('printer_name', 'Caja \\'A\\'');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sinImpresoraGuardadaNoInyectaNada() {
        MainActivity main = abrir(MainActivity.class, R.id.btnIniciar);
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertEquals("https://localhost", shadowOf(main.getBridge().getWebView()).getLastLoadedUrl());
    }
}
