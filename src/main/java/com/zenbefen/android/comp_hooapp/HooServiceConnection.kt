/*
 * Takes the HooService binder, wraps it with HooAidlInterface.Stub.asInterface and stores it in
 * both MethodChannelRegistry and HooAppFunctionUtil.
 */
package com.zenbefen.android.comp_hooapp

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import unnamed.HooAppFunctionUtil
import unnamed.MethodChannelRegistry

class HooServiceConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        MethodChannelRegistry.instance.setAidlInterface(HooAidlInterface.Stub.asInterface(service))

        HooAppFunctionUtil.instance.aidlInterface = HooAidlInterface.Stub.asInterface(service)

    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Both holders are reset to null when the binding drops, so neither keeps the lost
        // service's interface.
        MethodChannelRegistry.instance.setAidlInterface(null)

        HooAppFunctionUtil.instance.aidlInterface = null
    }

}
