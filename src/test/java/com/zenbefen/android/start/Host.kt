/*
 * Prepares the app for a test. It first starts the local server on port 18080, then creates every
 * content provider the manifest declares, as Android does when the process starts. When the
 * package lists no providers, only the server is started.
 */
package com.zenbefen.android.start

import android.content.ContentProvider
import android.content.pm.PackageManager
import backend.BackendStandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The host's part that Robolectric leaves out: Android creates the content providers of the
 * manifest (androidx.startup's among them) when the app's process starts; Robolectric only when
 * one is asked for. The backend stand-in stands for the app's server.
 */
object Host {
    fun start() {
        BackendStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers ?: return
        for (info in providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
    }
}
