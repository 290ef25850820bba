/*
 * Robolectric shadow of BluetoothDevice. It answers the insecure RFCOMM request with the ordinary
 * socket for the same UUID and stores that UUID, which AppTest.impresora clears and AppTest.leer
 * checks.
 */
package com.lanmelor.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Sombra de prueba: Robolectric no da el socket RFCOMM inseguro; se entrega su socket
 * de siempre (el de la impresora simulada) y se anota el UUID pedido.
 */
@Implements(BluetoothDevice.class)
public class ShadowImpresora extends ShadowBluetoothDevice {

    /**
     * Static, so shared by all devices and tests until reset.
     */
    static UUID uuid;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        ShadowImpresora.uuid = uuid;
        return createRfcommSocketToServiceRecord(uuid);
    }
}
