/*
 * Hosts the Capacitor web app and lets its JavaScript print receipts on a Bluetooth thermal
 * printer. onCreate prepares cookies and storage on the bridge WebView, opens the shared
 * preferences, exposes this activity to the page as the "Android" object, and after a delay copies
 * the saved printer MAC and name into the page's localStorage. printTicket reads the saved MAC on
 * each call and, on a new thread, connects over RFCOMM and sends ESC/POS bytes: reset, ticket
 * text, the logo from imprimirLogo, paper feed and cut. PrinterActivity picks the printer and
 * saves it under the same preference file and keys.
 */
package com.lanmelor.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.getcapacitor.BridgeActivity;

import java.io.OutputStream;
import java.util.UUID;

public class MainActivity extends BridgeActivity {

    private static final String PREF_PRINTER_MAC = "printer_mac";
    private static final String PREF_PRINTER_NAME = "printer_name";
    /**
     * Service UUID for the RFCOMM socket; PrinterActivity connects with the same value.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Same "LanmeLor" file that PrinterActivity writes, so the printer chosen there is read here.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ===== CONFIGURACIÓN DE WEBVIEW =====
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this targets the bridge's WebView
        // specifically.
        cookieManager.setAcceptThirdPartyCookies(getBridge().getWebView(), true);
        cookieManager.flush();

        WebSettings settings = getBridge().getWebView().getSettings();
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);

        prefs = getSharedPreferences("LanmeLor", MODE_PRIVATE);

        // Every @JavascriptInterface method of this activity becomes callable from page script as
        // window.Android; such calls arrive off the UI thread.
        getBridge().getWebView().addJavascriptInterface(this, "Android");

        // Pequeño retraso para asegurar que localStorage esté listo
        getBridge().getWebView().postDelayed(() -> {
            injectPrinterData();
        }, 1500);
    }

    /**
     * Does nothing visible when no MAC is saved; otherwise runs a script in the page that writes
     * both values into localStorage.
     */
    private void injectPrinterData() {
        String mac = prefs.getString(PREF_PRINTER_MAC, "");
        String name = prefs.getString(PREF_PRINTER_NAME, "");

        if (!mac.isEmpty()) {
            // The name is escaped backslashes first, then quotes, so the added backslashes are not
            // doubled: O'Neil becomes O\'Neil inside the single-quoted literal.
            String js = "localStorage.setItem('printer_mac', '" + mac + "');" +
                    "localStorage.setItem('printer_name', '" + name.replace("\\", "\\\\").replace("'", "\\'") + "');";
            getBridge().getWebView().loadUrl("javascript:" + js);
            Log.d("PRINTER_INJECT", "Datos de impresora inyectados: " + name);
        } else {
            Log.d("PRINTER_INJECT", "No hay impresora configurada aún");
        }
    }

    // ===== MÉTODO PARA IMPRIMIR DESDE JS (con logo) =====
    @JavascriptInterface
    public void printTicket(String ticketText) {
        // Notificación inmediata
        runOnUiThread(() -> {
            Toast.makeText(this, "Enviando ticket...", Toast.LENGTH_SHORT).show();
        });

        // Read on every call, so a printer saved later in PrinterActivity is used without
        // restarting this activity.
        String mac = prefs.getString(PREF_PRINTER_MAC, "");

        if (mac.isEmpty()) {
            runOnUiThread(() ->
                    Toast.makeText(this, "Configura la impresora", Toast.LENGTH_LONG).show()
            );
            return;
        }

        // Connecting and writing block, so all socket work runs on its own thread; toasts go back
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

                // Discovery in progress slows an RFCOMM connection, so it is stopped before
                // connecting.
                adapter.cancelDiscovery();
                BluetoothDevice device = adapter.getRemoteDevice(mac);
                socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                // Blocks until connected; a failure throws and lands in the catch below, which
                // shows the message.
                socket.connect();

                os = socket.getOutputStream();
                Thread.sleep(300);

                // Inicializar impresora
                os.write(new byte[]{0x1B, 0x40});

                // Enviar texto del ticket
                os.write(ticketText.getBytes("CP437"));

                // Imprimir el logo
                imprimirLogo(os); // usa la misma impresora conectada

                // Three line feeds advance the paper past the cutter before the cut command.
                os.write(new byte[]{0x0A, 0x0A, 0x0A});
                os.write(new byte[]{0x1D, 0x56, 0x00});

                os.flush();
                // Gives the printer time to receive the buffered bytes before the finally block
                // closes the stream and socket.
                Thread.sleep(500);

                runOnUiThread(() ->
                        Toast.makeText(this, "✅ Ticket impreso", Toast.LENGTH_SHORT).show()
                );

            } catch (Exception e) {
                Log.e("PRINT_ERROR", "Error", e);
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
     * Sends the logo drawable as one ESC/POS raster image, 1 bit per pixel, centered; returns
     * without writing if the resource does not decode.
     */
    private void imprimirLogo(OutputStream os) throws Exception {
        int targetWidth = 268;

        Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.logo_ticket);
        if (original == null) return;

        // Escalar proporcionalmente
        float scale = (float) targetWidth / original.getWidth();
        // Keeps the aspect ratio: a 536x200 source gives scale 0.5 and height 100.
        int targetHeight = (int) (original.getHeight() * scale);

        Bitmap scaled = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);

        int width = scaled.getWidth();
        int height = scaled.getHeight();
        // Rows are padded to whole bytes: 268 pixels need (268+7)/8 = 34 bytes per row.
        int widthBytes = (width + 7) / 8;
        byte[] bitmapData = new byte[widthBytes * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = scaled.getPixel(x, y);
                // Fully transparent pixels are skipped and stay 0, which prints as white.
                int alpha = (pixel >> 24) & 0xFF;

                if (alpha != 0) {
                    // Weighted luminance from 0 to 255; only pixels darker than 100 become black
                    // dots.
                    int gray = (int) (0.299 * Color.red(pixel) +
                            0.587 * Color.green(pixel) +
                            0.114 * Color.blue(pixel));
                    if (gray < 100) {
                        // Most significant bit is the leftmost pixel: x = 10 sets bit 0x80 >> 2 =
                        // 0x20 in byte 1 of that row.
                        bitmapData[y * widthBytes + (x / 8)] |= (byte)(0x80 >> (x % 8));
                    }
                }
            }
        }

        // Comando ESC/POS para imprimir imagen
        os.write(new byte[]{0x1B, 0x61, 0x01});
        // Raster image command followed by width in bytes and height in dots.
        os.write(new byte[]{0x1D, 0x76, 0x30, 0x00});
        // Both sizes go low byte first: 34 bytes is 0x22, 0x00; a height of 300 is 0x2C, 0x01.
        os.write(new byte[]{(byte) widthBytes, (byte) (widthBytes >> 8)});
        os.write(new byte[]{(byte) height, (byte) (height >> 8)});

        os.write(bitmapData);

        os.write(new byte[]{0x0A});
        // Alignment was set to center before the image; this returns it to left for the bytes that
        // follow.
        os.write(new byte[]{0x1B, 0x61, 0x00});
        Thread.sleep(100);
    }}
