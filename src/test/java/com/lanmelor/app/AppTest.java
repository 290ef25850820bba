/*
 * Starts the app under Robolectric the way a phone does, from the launcher its manifest declares,
 * and gives the tests a few shared helpers. Before each test a WebView package is registered.
 * iniciar builds WelcomeActivity, and abrir clicks a button on it and builds whichever screen it
 * started. impresora must run before the app opens its socket: it stores a paired printer, turns
 * Bluetooth on and returns the socket's sink. leer then collects every byte the app wrote and
 * checks the UUID that ShadowImpresora recorded.
 */
package com.lanmelor.app;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** Base de las pruebas: la app arranca como en el teléfono, desde el lanzador de su manifiesto. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * impresora creates the socket with this UUID, and leer requires that the app asked for this
     * same UUID.
     */
    static final UUID SERIE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the screens read, so values committed here before iniciar or
     * abrir are what the app sees.
     */
    protected final SharedPreferences prefs = app.getSharedPreferences("LanmeLor", Context.MODE_PRIVATE);

    @Before
    public void webViewInstalado() {
        // Robolectric no tiene WebView instalado; el Bridge de Capacitor pregunta su versión
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    /**
     * Fails unless the manifest launcher resolves to WelcomeActivity. setup takes the activity
     * through create, start and resume, so its views can be clicked.
     */
    protected WelcomeActivity iniciar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), lanzador.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, lanzador).setup().get();
    }

    /** Abre desde la bienvenida la pantalla que lanza el botón dado. */
    protected <T extends Activity> T abrir(Class<T> pantalla, int boton) {
        WelcomeActivity welcome = iniciar();
        welcome.findViewById(boton).performClick();
        // Takes the intent the click started. If the button started nothing, this is null and the
        // next line throws.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** Guarda una impresora emparejada con el Bluetooth encendido; da lo que le llega por su socket. */
    protected InputStream impresora() throws IOException {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT);
        // The field is static and would otherwise keep the value from an earlier test, so leer
        // only passes if this test's app opened the socket.
        ShadowImpresora.uuid = null;
        // commit writes synchronously, so the screen opened afterwards already reads this address.
        prefs.edit().putString("printer_mac", "00:11:22:33:44:55").commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Whatever the app writes to this device's socket for SERIE comes out of this stream.
        return shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(SERIE)).getOutputStreamSink();
    }

    /** Lee hasta que la app cierra el socket; un byte, un carácter. */
    protected static String leer(InputStream impresora) throws IOException {
        String bytes = new String(impresora.readAllBytes(), ISO_8859_1);
        // Checked after reading, because the UUID is recorded when the app opens the socket.
        assertEquals(SERIE, ShadowImpresora.uuid);
        return bytes;
    }

    protected static void esperarToast(String esperado) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about 5 s. Each round drains the main looper so toasts posted
        // to it get shown.
        for (int i = 0; i < 50 && !esperado.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // If time runs out, the failure shows the last toast seen.
        assertEquals(esperado, ShadowToast.getTextOfLatestToast());
    }
}
