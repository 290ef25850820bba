/*
 * Replaces ServiceWorkerController.getInstance with a controller that does nothing. Each call
 * returns a new anonymous instance that keeps no state. Its getServiceWorkerWebSettings gives null
 * and setServiceWorkerClient drops the client, so the Bridge can set itself up without a WebView
 * provider.
 */
package com.lanmelor.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sombra de prueba: Robolectric no trae el proveedor de WebView que da el
 * ServiceWorkerController que pide el Bridge de Capacitor; aquí es uno vacío.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client) {
            }
        };
    }
}
