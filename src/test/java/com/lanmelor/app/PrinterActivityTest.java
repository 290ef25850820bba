package com.lanmelor.app;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Set;

public class PrinterActivityTest extends AppTest {

    private PrinterActivity abrirImpresora() {
        return abrir(PrinterActivity.class, R.id.btnConfigurarImpresora);
    }

    private static String texto(PrinterActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraLaConfiguracionGuardada() {
        PrinterActivity p = abrirImpresora();
        assertEquals("Impresora actual:\nNinguna impresora configurada", texto(p, R.id.tvEstadoImpresora));
        Spinner tamano = p.findViewById(R.id.spinnerTamPapel);
        assertEquals(0, tamano.getSelectedItemPosition());
        assertEquals("58 mm", tamano.getItemAtPosition(0));
        assertEquals("80 mm", tamano.getItemAtPosition(1));

        prefs.edit().putString("printer_name", "PT-210").putBoolean("printer_cortador", true)
                .putBoolean("printer_cajon", true).putString("printer_tamano", "80")
                .putString("printer_comando_cajon", "1B 70 00 19 FA").commit();
        p = abrirImpresora();
        assertEquals("Impresora actual:\nPT-210", texto(p, R.id.tvEstadoImpresora));
        assertTrue(((CheckBox) p.findViewById(R.id.chkTieneCortador)).isChecked());
        assertTrue(((CheckBox) p.findViewById(R.id.chkTieneCajon)).isChecked());
        assertEquals(1, ((Spinner) p.findViewById(R.id.spinnerTamPapel)).getSelectedItemPosition());
        assertEquals("1B 70 00 19 FA", texto(p, R.id.etComandoCajon));
    }

    @Test
    public void guardarEscribeLaConfiguracion() {
        PrinterActivity p = abrirImpresora();
        ((CheckBox) p.findViewById(R.id.chkTieneCortador)).setChecked(true);
        ((Spinner) p.findViewById(R.id.spinnerTamPapel)).setSelection(1);
        ((EditText) p.findViewById(R.id.etComandoCajon)).setText("1B 70 00 19 FA");
        p.findViewById(R.id.btnGuardarConfig).performClick();

        assertTrue(prefs.getBoolean("printer_cortador", false));
        assertFalse(prefs.getBoolean("printer_cajon", true));
        assertEquals("80", prefs.getString("printer_tamano", ""));
        assertEquals("1B 70 00 19 FA", prefs.getString("printer_comando_cajon", ""));
        assertEquals("✅ Configuración guardada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buscarListaLosEmparejadosYGuardaElElegido() {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        PrinterActivity p = abrirImpresora();

        shadowOf(adapter).setEnabled(false);
        p.findViewById(R.id.btnBuscarImpresoras).performClick();
        assertEquals("Activa el Bluetooth", ShadowToast.getTextOfLatestToast());

        shadowOf(adapter).setEnabled(true);
        p.findViewById(R.id.btnBuscarImpresoras).performClick();
        assertEquals("No hay dispositivos emparejados", ShadowToast.getTextOfLatestToast());

        BluetoothDevice caja = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice barra = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(caja).setName("Caja");
        shadowOf(barra).setName("Barra");
        shadowOf(adapter).setBondedDevices(Set.of(caja, barra));
        p.findViewById(R.id.btnBuscarImpresoras).performClick();

        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] elegido = ((String) lista.getItemAtPosition(1)).split("\n");
        lista.performItemClick(null, 1, 1);
        assertEquals(elegido[0], prefs.getString("printer_name", ""));
        assertEquals(elegido[1], prefs.getString("printer_mac", ""));
        assertEquals("Impresora actual:\n" + elegido[0], texto(p, R.id.tvEstadoImpresora));
        assertEquals("✅ Impresora guardada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pruebaAbreElCajonYCorta() throws Exception {
        InputStream impresora = impresora();
        prefs.edit().putBoolean("printer_cajon", true).putBoolean("printer_cortador", true)
                .putString("printer_comando_cajon", "1B 70 00 19 FA").commit();
        abrirImpresora().findViewById(R.id.btnImprimirPrueba).performClick();
        String bytes = leer(impresora);

        assertTrue(bytes.startsWith("\u001B@\u001Bp\u0000\u0019\u00FA--- TICKET DE PRUEBA ---\n"));
        assertTrue(bytes.contains("Caf\u0082 Americano"));
        assertTrue(bytes.endsWith("compra!\n\n\n\n\u001DV\u0000"));
        esperarToast("✅ Ticket de prueba enviado");
    }

    @Test
    public void pruebaSinCajonNiCortador() throws Exception {
        InputStream impresora = impresora();
        abrirImpresora().findViewById(R.id.btnImprimirPrueba).performClick();
        String bytes = leer(impresora);
        assertTrue(bytes.startsWith("\u001B@--- TICKET DE PRUEBA ---\n"));
        assertTrue(bytes.endsWith("compra!\n\n\n\n"));
    }

    @Test
    public void pruebaSinImpresoraOSinBluetooth() throws Exception {
        PrinterActivity p = abrirImpresora();
        p.findViewById(R.id.btnImprimirPrueba).performClick();
        assertEquals("❌ Primero selecciona una impresora", ShadowToast.getTextOfLatestToast());

        impresora();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        p.findViewById(R.id.btnImprimirPrueba).performClick();
        esperarToast("Bluetooth no disponible");
    }
}
