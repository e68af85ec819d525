/*
 * Copies route extras into a NewsDetailActivity. Each field takes the intent extra under its key.
 * It keeps its current value when there are no extras or Bundle.getString falls back to that value
 * as the default.
 */
package com.zenbefen.android.mod_newsdetail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import unnamed.Router

class `NewsDetailActivity$$ARouter$$Autowired` : ISyringe{
    private var serializationService: SerializationService? = null

    override fun inject(`target`: Any) {
        serializationService = Router.getInstance().navigation(SerializationService::class.java)
        // The target must be a NewsDetailActivity; any other type throws ClassCastException.
        var substituteTarget = `target` as NewsDetailActivity
        substituteTarget.customParameter = if (null == substituteTarget.intent.extras) substituteTarget.customParameter else substituteTarget.intent.extras!!.getString(
            "hmas_page_custom_parameter", substituteTarget.customParameter)
        substituteTarget.pageSign = if (null == substituteTarget.intent.extras) substituteTarget.pageSign else substituteTarget.intent.extras!!.getString(
            "hmas_page_sign", substituteTarget.pageSign)
    }

}
