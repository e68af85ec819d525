package com.zenbefen.android.comp_scan

import unnamed.ActivityScanRecordsBinding
import unnamed.CaptureScanLayoutBinding
import unnamed.LayoutBindingMapper

/** DataBinderMapperImpl for this package: the scan and history layouts. */
class DataBinderMapperImpl : LayoutBindingMapper(
    listOf(com.zenbefen.android.lib_architecture.DataBinderMapperImpl()),
    Layout(R.layout.capture_scan_layout, "capture_scan_layout", ::CaptureScanLayoutBinding),
    Layout(R.layout.activity_scan_records, "activity_scan_records", ::ActivityScanRecordsBinding),
)
