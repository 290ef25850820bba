/*
 * Tests the welcome screen started from the launcher. It must hide the action bar and ask for
 * BLUETOOTH_CONNECT and BLUETOOTH_SCAN together, and it shows a toast for each permission result.
 * Its buttons start PrinterActivity while staying open, or start MainActivity and finish.
 */
package com.lanmelor.app;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void arrancaSinBarraYPidePermisosBluetooth() {
        WelcomeActivity welcome = iniciar();
        assertFalse(welcome.getSupportActionBar().isShowing());

        // The shadow keeps the last permission request, which the welcome screen made during
        // setup.
        String[] pedidos = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{BLUETOOTH_CONNECT, BLUETOOTH_SCAN}, pedidos);

        // The result is delivered directly, with the same permission list and the request code
        // 100, first with both permissions granted and then with both denied. The latest toast is
        // checked after each.
        welcome.onRequestPermissionsResult(100, pedidos, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("Permisos Bluetooth concedidos", ShadowToast.getTextOfLatestToast());
        welcome.onRequestPermissionsResult(100, pedidos, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("Permisos denegados. No podrás usar la impresora.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configurarAbreLaImpresoraEIniciarElPuntoDeVenta() {
        WelcomeActivity welcome = iniciar();
        welcome.findViewById(R.id.btnConfigurarImpresora).performClick();
        assertEquals(PrinterActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Configuring the printer leaves the welcome screen open underneath.
        assertFalse(welcome.isFinishing());

        welcome.findViewById(R.id.btnIniciar).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Starting the point of sale finishes the welcome screen, unlike the configure button.
        assertTrue(welcome.isFinishing());
    }
}
