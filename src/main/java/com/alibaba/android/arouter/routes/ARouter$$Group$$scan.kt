/*
 * Fills the scan group with the capture screen and the scan history. Their null parameter types
 * mean no query parameter of a URI is converted for them.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import com.zenbefen.android.comp_scan.HogeScanRecordsActivity

/** The scan group: the QR scan screen and its history. */
class `ARouter$$Group$$scan` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/scan/ScanStyle1"] = RouteMeta.build(RouteType.ACTIVITY, HogeCaptureActivity::class.java, "/scan/ScanStyle1", "scan", null, -1, Int.MIN_VALUE)
        // The group name passed here must equal the path's first segment and the root's key, or
        // ARouter cannot find the route.
        atlas["/scan/records"] = RouteMeta.build(RouteType.ACTIVITY, HogeScanRecordsActivity::class.java, "/scan/records", "scan", null, -1, Int.MIN_VALUE)
    }
}
