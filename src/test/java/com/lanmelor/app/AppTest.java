package com.lanmelor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Base de las pruebas: la app arranca como en el teléfono, desde el lanzador de su manifiesto. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = app.getSharedPreferences("LanmeLor", Context.MODE_PRIVATE);

    @Before
    public void webViewInstalado() {
        // Robolectric no tiene WebView instalado; el Bridge de Capacitor pregunta su versión
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    protected WelcomeActivity iniciar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), lanzador.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, lanzador).setup().get();
    }

    /** Abre desde la bienvenida la pantalla que lanza el botón dado. */
    protected <T extends Activity> T abrir(Class<T> pantalla, int boton) {
        WelcomeActivity welcome = iniciar();
        welcome.findViewById(boton).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }
}
