// Stands in for the device's WebView: under Robolectric there is no WebView provider, and
// ServiceWorkerController.getInstance() throws. This shadow hands out a controller that keeps the
// client it is given, as the device's does. robolectric.properties registers it for every run.
package com.zennelio.dotb2b.device;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
  public static ServiceWorkerClient client;

  @Implementation
  protected static ServiceWorkerController getInstance() {
    return new ServiceWorkerController() {
      @Override
      public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
        throw new UnsupportedOperationException();
      }

      @Override
      public void setServiceWorkerClient(ServiceWorkerClient serviceWorkerClient) {
        client = serviceWorkerClient;
      }
    };
  }
}
