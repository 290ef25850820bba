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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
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
    public void sinImpresoraGuardadaNoInyectaNiImprime() {
        MainActivity main = abrir(MainActivity.class, R.id.btnIniciar);
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertEquals("https://localhost", shadowOf(main.getBridge().getWebView()).getLastLoadedUrl());

        main.printTicket("Mesa 4\n");
        assertEquals("Configura la impresora", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laPaginaImprimeElTicketConLogo() throws Exception {
        InputStream impresora = impresora();
        MainActivity main = abrir(MainActivity.class, R.id.btnIniciar);
        ((MainActivity) shadowOf(main.getBridge().getWebView()).getJavascriptInterface("Android"))
                .printTicket("Mesa 4\nCafé $25.00\n");
        String bytes = leer(impresora);

        // ESC @, el texto en CP437, y GS v 0 con 34 bytes de ancho (268 puntos)
        String cabecera = "\u001B@Mesa 4\nCaf\u0082 $25.00\n\u001Ba\u0001\u001Dv0\u0000\"\u0000";
        assertTrue(bytes.startsWith(cabecera));
        int alto = bytes.charAt(cabecera.length()) + 256 * bytes.charAt(cabecera.length() + 1);
        assertEquals(80, alto); // logo de 268 x 80
        int inicio = cabecera.length() + 2, fin = inicio + 34 * alto;
        assertTrue(bytes.substring(inicio, fin).chars().anyMatch(c -> c != 0));
        assertEquals("\n\u001Ba\u0000\n\n\n\u001DV\u0000", bytes.substring(fin));
        esperarToast("✅ Ticket impreso");
    }
}
