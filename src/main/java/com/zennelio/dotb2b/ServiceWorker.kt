package com.zennelio.dotb2b

import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

/**
 * Answers the web app's service-worker requests through the bridge's local server, so the service
 * worker gets the same pages and assets as the web view.
 */
@CapacitorPlugin(name = "ServiceWorker")
class ServiceWorker : Plugin() {
    override fun load() {
        ServiceWorkerController.getInstance().setServiceWorkerClient(object : ServiceWorkerClient() {
            override fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
                return bridge.localServer.shouldInterceptRequest(request)
            }
        })
    }
}
