/*
 * Entry screen that asks for Bluetooth-related runtime permissions on launch and offers two
 * buttons: one opens MainActivity and closes this screen, the other opens PrinterActivity on top
 * of it. On Android 12 and later it requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN; on older
 * versions it requests fine location instead. The result is reported only as a toast and does not
 * block either button.
 */
package com.lanmelor.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Tag matched in onRequestPermissionsResult to recognize this request.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Ocultar barra de acción
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // 1. Pedir permisos Bluetooth al iniciar la app
        checkAndRequestBluetoothPermissions();

        // 2. Configurar botones
        Button btnIniciar = findViewById(R.id.btnIniciar);
        Button btnConfigurarImpresora = findViewById(R.id.btnConfigurarImpresora);

        btnIniciar.setOnClickListener(v -> {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            // Finishing here means Back from MainActivity leaves the app instead of returning to
            // this screen.
            finish();
        });

        btnConfigurarImpresora.setOnClickListener(v -> {
            // No finish here, so Back from PrinterActivity returns to this screen.
            startActivity(new Intent(WelcomeActivity.this, PrinterActivity.class));
        });
    }

    /**
     * Verifica y solicita permisos Bluetooth (especialmente necesarios para Android 12+)
     */
    private void checkAndRequestBluetoothPermissions() {
        // Para Android 12+ (API 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = {
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            };

            // A single missing permission is enough to request the whole array again.
            boolean needToRequest = false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    needToRequest = true;
                    break;
                }
            }

            if (needToRequest) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_BLUETOOTH_PERMISSIONS);
            }
        }
        // Para versiones anteriores a Android 12 (API < 31)
        else {
            // Before Android 12 the Bluetooth device permissions are not runtime permissions, so
            // only location is requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_BLUETOOTH_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results from any other request code.
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            // Only the first result is checked, so on Android 12+ the toast reflects
            // BLUETOOTH_CONNECT alone.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permisos Bluetooth concedidos", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permisos denegados. No podrás usar la impresora.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
