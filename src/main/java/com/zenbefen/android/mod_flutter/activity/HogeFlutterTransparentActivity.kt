package com.zenbefen.android.mod_flutter.activity

import com.idlefish.flutterboost.containers.FlutterBoostActivity

/** The container of the Flutter pages that open over the page below (see its theme in the manifest). */
class HogeFlutterTransparentActivity : FlutterBoostActivity()
