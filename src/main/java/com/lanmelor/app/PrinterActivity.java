/*
 * Printer setup screen: lists paired Bluetooth devices, saves the chosen one's name and MAC, and
 * stores cutter, cash drawer, paper width and drawer command settings in the "LanmeLor"
 * preferences. onCreate loads the saved values into the widgets before wiring the three buttons.
 * The test print reads the saved MAC but takes the drawer and cutter options straight from the
 * current widget state, so unsaved changes already affect it. MainActivity reads the same MAC and
 * name keys when printing from the web app.
 */
package com.lanmelor.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.getcapacitor.BridgeActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PrinterActivity extends BridgeActivity {

    private static final String PREF_PRINTER_MAC = "printer_mac";
    private static final String PREF_PRINTER_NAME = "printer_name";
    private static final String PREF_PRINTER_CORTADOR = "printer_cortador";
    private static final String PREF_PRINTER_CAJON = "printer_cajon";
    private static final String PREF_PRINTER_TAMANO = "printer_tamano";
    /**
     * Holds the drawer command as typed, hex digits with optional spaces; it is converted to bytes
     * only when printing.
     */
    private static final String PREF_PRINTER_COMANDO_CAJON = "printer_comando_cajon";
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private SharedPreferences prefs;
    private TextView tvEstado;
    private CheckBox chkTieneCortador, chkTieneCajon;
    private Spinner spinnerTamPapel;
    private EditText etComandoCajon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);

        prefs = getSharedPreferences("LanmeLor", MODE_PRIVATE);

        tvEstado = findViewById(R.id.tvEstadoImpresora);
        Button btnBuscar = findViewById(R.id.btnBuscarImpresoras);
        Button btnGuardar = findViewById(R.id.btnGuardarConfig);
        Button btnImprimirPrueba = findViewById(R.id.btnImprimirPrueba);
        chkTieneCortador = findViewById(R.id.chkTieneCortador);
        chkTieneCajon = findViewById(R.id.chkTieneCajon);
        spinnerTamPapel = findViewById(R.id.spinnerTamPapel);
        etComandoCajon = findViewById(R.id.etComandoCajon);

        // Runs before the listeners are set, so the widgets show saved values before any button
        // can save them back.
        cargarConfiguracion();

        btnBuscar.setOnClickListener(v -> buscarImpresoras());
        btnGuardar.setOnClickListener(v -> guardarConfiguracion());
        btnImprimirPrueba.setOnClickListener(v -> imprimirTicketPrueba());
    }

    private void cargarConfiguracion() {
        // The placeholder text is only shown; nothing is stored until a device is picked.
        String nombreImpresora = prefs.getString(PREF_PRINTER_NAME, "Ninguna impresora configurada");
        tvEstado.setText("Impresora actual:\n" + nombreImpresora);

        chkTieneCortador.setChecked(prefs.getBoolean(PREF_PRINTER_CORTADOR, false));
        chkTieneCajon.setChecked(prefs.getBoolean(PREF_PRINTER_CAJON, false));

        String tamano = prefs.getString(PREF_PRINTER_TAMANO, "58");
        // "80" selects spinner position 1 and any other stored value falls back to position 0;
        // guardarConfiguracion writes the reverse mapping.
        int selectedIndex = "80".equals(tamano) ? 1 : 0; // Índice del spinner
        spinnerTamPapel.setSelection(selectedIndex);

        String cmdCajon = prefs.getString(PREF_PRINTER_COMANDO_CAJON, "");
        etComandoCajon.setText(cmdCajon);
    }

    private void guardarConfiguracion() {
        prefs.edit()
                .putBoolean(PREF_PRINTER_CORTADOR, chkTieneCortador.isChecked())
                .putBoolean(PREF_PRINTER_CAJON, chkTieneCajon.isChecked())
                .putString(PREF_PRINTER_TAMANO, spinnerTamPapel.getSelectedItemPosition() == 1 ? "80" : "58")
                .putString(PREF_PRINTER_COMANDO_CAJON, etComandoCajon.getText().toString())
                .apply();

        Toast.makeText(this, "✅ Configuración guardada", Toast.LENGTH_SHORT).show();
    }

    private void imprimirTicketPrueba() {
        // Checked on the UI thread so the missing-printer case toasts without starting a thread.
        String mac = prefs.getString(PREF_PRINTER_MAC, "");
        if (mac.isEmpty()) {
            Toast.makeText(this, "❌ Primero selecciona una impresora", Toast.LENGTH_LONG).show();
            return;
        }

        // Date's default toString gives the local date and time in English format.
        String ticket = "--- TICKET DE PRUEBA ---\n" +
                "Fecha: " + new Date() + "\n" +
                "------------------------\n" +
                "Café Americano     $25.00\n" +
                "Croissant          $18.00\n" +
                "------------------------\n" +
                "Total: $43.00\n" +
                "¡Gracias por su compra!\n";

        // Socket connect and writes block, so they run off the UI thread; results are reported
        // through runOnUiThread.
        new Thread(() -> {
            BluetoothSocket socket = null;
            OutputStream os = null;

            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    runOnUiThread(() ->
                            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show()
                    );
                    return;
                }

                adapter.cancelDiscovery();
                BluetoothDevice device = adapter.getRemoteDevice(mac);
                socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                socket.connect();

                os = socket.getOutputStream();
                Thread.sleep(300);

                // 1. Inicializar impresora
                os.write(new byte[]{0x1B, 0x40});

                // 2. Abrir cajón si está habilitado
                if (chkTieneCajon.isChecked()) {
                    // Spaces are removed so "0A 1F" and "0A1F" both become the bytes 0x0A, 0x1F.
                    String cmd = etComandoCajon.getText().toString().replace(" ", "");
                    byte[] cmdBytes = hexStringToByteArray(cmd);
                    os.write(cmdBytes);
                    // Short pause after the drawer command before the ticket text follows.
                    Thread.sleep(200);
                }

                // 3. Enviar texto del ticket
                os.write(ticket.getBytes("CP437"));

                // 4. Salto de línea DESPUÉS del texto
                os.write(new byte[]{0x0A, 0x0A, 0x0A});

                // 5. Cortar si está habilitado
                if (chkTieneCortador.isChecked()) {
                    os.write(new byte[]{0x1D, 0x56, 0x00});
                    Thread.sleep(300); // Espera a que complete el corte
                }

                os.flush();
                // Lets the last bytes reach the printer before the finally block closes the stream
                // and socket.
                Thread.sleep(500);

                runOnUiThread(() ->
                        Toast.makeText(this, "✅ Ticket de prueba enviado", Toast.LENGTH_SHORT).show()
                );

            } catch (Exception e) {
                Log.e("PRINTER_TEST", "Error", e);
                runOnUiThread(() ->
                        Toast.makeText(this, "❌ Error: " + e.getMessage(), Toast.LENGTH_LONG).show()
                );
            } finally {
                try { if (os != null) os.close(); } catch (Exception ignored) {}
                try { if (socket != null) socket.close(); } catch (Exception ignored) {}
            }
        }).start();
    }

    /**
     * Converts each pair of hex digits to one byte, high digit shifted left by 4: "1F" gives 1 *
     * 16 + 15 = 31. An odd length drops the last digit, and an empty string gives an empty array,
     * so nothing is sent.
     */
    private byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }
        return data;
    }

    // ===== MÉTODOS DE BÚSQUEDA =====
    private void buscarImpresoras() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, "Activa el Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only already paired devices are offered; no discovery scan is started.
        Set<BluetoothDevice> dispositivos = adapter.getBondedDevices();
        List<String> nombres = new ArrayList<>();
        List<BluetoothDevice> lista = new ArrayList<>();

        for (BluetoothDevice d : dispositivos) {
            // Each list entry shows the device name above its MAC address.
            nombres.add(d.getName() + "\n" + d.getAddress());
            lista.add(d);
        }

        if (nombres.isEmpty()) {
            Toast.makeText(this, "No hay dispositivos emparejados", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("Selecciona tu impresora")
                .setItems(nombres.toArray(new String[0]), (dialog, which) -> {
                    // Both lists were filled in the same loop, so the dialog index picks the
                    // matching device.
                    BluetoothDevice sel = lista.get(which);
                    guardarImpresora(sel.getName(), sel.getAddress());
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * The MAC saved here is what MainActivity and the test print connect to; the name is copied
     * into the web page by MainActivity.
     */
    private void guardarImpresora(String nombre, String mac) {
        prefs.edit()
                .putString(PREF_PRINTER_NAME, nombre)
                .putString(PREF_PRINTER_MAC, mac)
                .apply();

        tvEstado.setText("Impresora actual:\n" + nombre);
        Toast.makeText(this, "✅ Impresora guardada", Toast.LENGTH_SHORT).show();
    }
}
