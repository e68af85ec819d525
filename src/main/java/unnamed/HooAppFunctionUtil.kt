/*
 * Serves the extension calls that an embedded mini-app container makes through IHooExpandMethod.
 * Each call either runs in this process or goes over a bound AIDL service. callHooExpandMethod
 * chooses the route from the shared ready flag. dispatchMethod maps each method name to a handler
 * that reads a fastjson object and answers through the HooAidlCallback. Some handlers never
 * answer, so a caller must not wait on every call. bindService clears ready before binding and
 * stores the interface once it connects, so later calls reuse the connection. createShortcut is a
 * separate entry point that parses its JSON off the main thread before building a shortcut.
 */
package unnamed

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zenbefen.android.lib_architecture.base.ShortcutRouteActivity
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.hoosdk.framework.HooSDK
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * 容器对外接口的处理方法，该类提供了真正的实现
 * */
object HooAppFunctionUtil: IHooExpandMethod {

    /**
     * Returns the object itself, so callers can write instance.method().
     */
    val instance get() = this

    /**
     * Holds the interface only between onServiceConnected and onServiceDisconnected, and is null
     * otherwise; runWhenBound reads it to decide whether it must bind.
     */
    var aidlInterface: HooAidlInterface? = null
    /**
     * Starts as true, so calls go to dispatchMethod in this process until bindService sets it to
     * false, after which calls go over AIDL.
     */
    var ready: Boolean = true


    /**
     * Emits one Unit on the io scheduler and runs au in onNext, which moves the block off the
     * caller's thread; onError is empty, so any Throwable delivered to it is dropped without being
     * logged.
     */
    fun loadThenRun(au: () -> Unit) =
        Observable.create<Unit> {
            it.onNext(Unit)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Unit> {
                override fun onSubscribe(d: Disposable) { }

                override fun onNext(t: Unit) {
                    au()
                }

                override fun onError(e: Throwable) { }

                override fun onComplete() { }
            })

    /**
     * 调用容器提供的AIDL接口
     * */
    override fun callHooExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback) {
        // When ready is true the request is handled locally; when it is false it is forwarded
        // unchanged to the remote interface, and the same callback receives the reply.
        if (ready){
            dispatchMethod(methodName, arguments, callback)
        }else{
            runWhenBound {
                aidlInterface?.callHooExpandMethod(methodName, arguments, callback)
            }
        }
    }

    fun runWhenBound(au: () -> Unit) {
        // Runs au right away only if an interface is held. Otherwise au is passed to bindService
        // and runs once the connection is made.
        if (aidlInterface == null) {
            bindService(au)
        } else {
            au()
        }
    }

    /**
     * 绑定容器的服务，从而调用AIDL接口
     * */
    fun bindService(au: () -> Unit) {
        // Both this registry and the local flag are set to not-ready before binding starts, so
        // calls that arrive during the bind take the AIDL path.
        MethodChannelRegistry.setReady(false)

        ready = false

        val intent = Intent()
        // Restricting the intent to this app's own package makes the action resolve to a service
        // inside this app.
        intent.`package` = BaseApplication.getInstance().packageName
        intent.action = "com.android.hoge.action.HooService"
        BaseApplication.getInstance().bindService(intent, object : ServiceConnection {
            // Android calls this on the main thread; the registry and the field receive the
            // interface before au runs, so au can use it.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                MethodChannelRegistry.setAidlInterface(HooAidlInterface.Stub.asInterface(service))
                aidlInterface = HooAidlInterface.Stub.asInterface(service)
                au()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Clearing the interface in both places makes the next runWhenBound bind again
                // instead of calling a dead binder.
                MethodChannelRegistry.setAidlInterface(null)
                HooAidlInterface.Stub.asInterface(null)
                aidlInterface = null
            }

        }, Context.BIND_AUTO_CREATE)
    }

    fun createShortcut(activity: Activity, json: String?) {
        LogUtil.log("HooAppFunctionUtil","createShortCut")
        // A null or empty json returns before any work is done, so json!! below cannot fail.
        if (TextUtils.isEmpty(json)){
            return
        }
        loadThenRun{
            try {
                val dataObj = org.json.JSONObject(json!!)
                // Each key that is missing becomes "", so {"name":"A"} gives name "A", icon "" and
                // outLinkAndroid "".
                val icon = if (dataObj.has("iconUrl")) {
                    dataObj.getString("iconUrl")
                } else {
                    ""
                }
                val name = if (dataObj.has("name")) {
                    dataObj.getString("name")
                } else {
                    ""
                }

                val outLinkAndroid = if (dataObj.has("outLink_android")) {
                    dataObj.getString("outLink_android")
                } else {
                    ""
                }

                // The shortcut opens ShortcutRouteActivity, which receives the same out-link in
                // its "outlink" extra and an isShortcut flag.
                val intent = Intent(BaseApplication.getInstance(), ShortcutRouteActivity::class.java)
                intent.action = Intent.ACTION_VIEW
                intent.putExtra("duplicate", false)
                intent.putExtra("isShortcut", true)
                intent.putExtra("outlink", outLinkAndroid)

                SystemUtil.createShortcut(
                    activity,
                    name,
                    icon,
                    outLinkAndroid,
                    intent
                )
            } catch (e: JSONException) {
                // Only malformed JSON is caught here; in that case no shortcut is created.
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据不同的AIDL方法，调用不同的实现
     * */
    fun dispatchMethod(methodName: String, arguments: String, callback: HooAidlCallback){
        // Every handler receives the same parsed object, including handlers that ignore it.
        val map = JSON.parseObject(arguments)
        // A name not listed here does nothing and never calls the callback. Several listed
        // branches also give no reply: exitUniApp, navigateTo, navigationToShare,
        // sendHMASStatisticsData, hmasMakeCall and goLogin.
        when(methodName){
            "exitUniApp" -> closeSdk()
            "getRequestHeader" -> getRequestHeader(callback)
            "getAppLocationInfoCallback" -> getAppLocationInfo(callback)
            "getMobile" -> getMobile(callback)
            "getUserInfo" -> getUserInfo(map, callback)
            "updateUserInfo" -> updateUserInfo(map, callback)
            "getAppSystemInfo" -> sendAppSystemInfo(callback)
            "navigateTo" -> navigateTo(map)
            "requestShareTo" -> requestShareTo(map, callback)
            "navigationToShare" -> navigateToShare(map)
            "hmasStateManage" -> manageState(map, callback)
            "hmasCollect" -> collect(map, callback)
            "hmasCancelCollect" -> cancelCollect(map, callback)
            "hmasLikes" -> like(map, callback)
            "hmasCancelLikes" -> cancelLikes(map, callback)
            "sendHMASStatisticsData" -> {
                // The whole argument object is passed on as its JSON text, together with the
                // activity that is in front.
                HMASConfigConstant.sendHMASData(FlutterBoostHost.instance().currentActivity(),map.toString())
            }
            "hmasMakeCall" -> {
                val activity = FlutterBoostHost.instance().currentActivity()
                val tel = map.getString("tel")
                CommonMethods.callPhone(activity, tel)
            }
            "getFontPath" -> {
                getFontPaths(map, callback)
            }
            "goLogin" -> goLogin()
        }
    }

    /**
     * The returned "" is ignored by dispatchMethod; the caller gets no reply.
     */
    fun closeSdk(): String{
        LogUtil.log("HooAppFunctionUtil", "exitUniApp")
        HooSDK.getInstance().close()
        return ""
    }

    fun sendAppSystemInfo(callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "getAppSystemInfo")
        callback.callback(CommonMethods.getDeviceInfoJson())
    }

    fun getFontPaths(map: JSONObject, callback: HooAidlCallback) {
        // Without "names" the reply is "{}". Entries that are not strings are skipped, and a
        // repeated name overwrites itself. For example, ["a", 3, "a"] gives a one-entry map keyed
        // "a".
        if (map.containsKey("names")){
            val names = map.getJSONArray("names")
            val resultMap = mutableMapOf<String, String>()
            names.forEach{
                item ->
                if (item is String){
                    val key = item
                    val file = CommonMethods.getFontName(key)
                    resultMap[key]= CommonMethods.getFontFilePath(file)
                }
            }
            callback.callback(JsonUtil.toJson(resultMap))
        }else{
            callback.callback("{}")
        }
    }

    fun getMobile(callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "getMobile")
        // Reads the stored user JSON; when it is empty, or has no member_mobile, the reply is "".
        val userInfo = PreferenceUtil.getString("flutter.hmas_userInfo")
        var mobile = ""
        if (userInfo != null && userInfo.isNotEmpty()){
            val json = JSON.parseObject(userInfo)
            mobile = json.getString("member_mobile").orEmpty()
        }
        callback.callback(mobile)
    }

    fun getRequestHeader(callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "getRequestHeader")
        callback.callback(CommonMethods.getConfigJson())
    }

    fun getUserInfo(map: JSONObject, callback: HooAidlCallback) {
        try {
            LogUtil.log("HooAppFunctionUtil", "getUserInfo")
            // needlogin is kept with its raw type, so both the string "1" and the number 1 pass
            // the check further down.
            val needLogin = if (map.containsKey("needlogin")) {
                map["needlogin"]
            } else {
                null
            }
            val userInfoJson = CommonMethods.getUserInfoJson()
            // Stored user info is returned only when it parses and has a non-empty "id"; otherwise
            // the code falls through to the login check.
            if (userInfoJson != null && userInfoJson.isNotEmpty()) {
                val userInfoJsonObj = org.json.JSONObject(userInfoJson)
                if (userInfoJsonObj.has("id")) {
                    val memberId = userInfoJsonObj.optString("id")
                    if (memberId.isNotEmpty()) {
                        callback.callback(userInfoJson)
                        return
                    }
                }
            }
            // With needlogin 1 the login page opens and the callback is never called; any other
            // value replies "{}".
            if ("1" == needLogin || 1 == needLogin) {
                CommonMethods.openLoginPage()
            } else {
                callback.callback("{}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse or runtime failure still answers "{}", so the caller is not left waiting.
            callback.callback("{}")
        }
    }

    fun cancelCollect(map: JSONObject, callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "hmasCancelCollect")
        // The whole argument object is forwarded as JSON, and the async result comes back through
        // toString(); collect, like and cancelLikes follow the same pattern.
        val json = map.toJSONString()
        CommonMethods.cancelCollect(json) {
            callback.callback(it.toString())
        }
    }

    fun cancelLikes(map: JSONObject, callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "hmasCancelLikes")
        val json = map.toJSONString()
        CommonMethods.cancelLikes(json) {
            callback.callback(it.toString())
        }
    }

    fun collect(map: JSONObject, callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "hmasCollect")
        val json = map.toJSONString()
        CommonMethods.collect(json) {
            callback.callback(it.toString())
        }
    }

    fun like(map: JSONObject, callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "hmasLikes")
        val json = map.toJSONString()
        CommonMethods.like(json) {
            callback.callback(it.toString())
        }
    }

    fun manageState(map: JSONObject, callback: HooAidlCallback) {
        val json = map.toJSONString()
        // methodName is read from the top level and subscribeID from the nested "arguments"
        // object. A missing "arguments" gives an empty object, so subscribeID becomes "".
        val methodName = JsonUtil.getString(json, "methodName")
        var arguments = JSONObject()
        if (map.containsKey("arguments")){
            arguments = map.getJSONObject("arguments")
        }
        var subscribeID = arguments.getString("subscribeID")
        if (null==subscribeID)
            subscribeID = ""
        var responseString = ""
        val storage = SubscribeStorageProvider.getStorage()
        // If no storage exists, every operation is skipped and the reply is "".
        if (storage != null) {
            val userToken = CommonMethods.getUserToken()
            // 以用户token的后10位区分存储
            if (userToken.isNotEmpty()){
                // The storage key uses the token's last 10 characters; for a 32-character token
                // that is substring(22, 32).
                storage.setUserKey(userToken.substring(userToken.length - 10, userToken.length))
            }else{
                storage.setUserKey("")
            }
            when(methodName){
                "setSubscribe" -> {
                    // isSubscribed arrives as text and is converted to Int. A missing value stores
                    // 0.
                    var isSubscribed = arguments.getString("isSubscribed")
                    var isSubscribedNo = 0
                    if (null != isSubscribed) {
                        isSubscribedNo = isSubscribed.toInt()
                    }
                    SubscribeStorageProvider.getStorage()?.setSubscribe(subscribeID, isSubscribedNo)
                    LogUtil.log("HooAppFunctionUtil", "保存订阅状态 $subscribeID $isSubscribedNo")
                }
                "reloadAllStorage" -> {
                    storage.reloadAllStorage()
                }
                //读取订阅状态
                "getIsSubscribed" -> {
                    // The value is wrapped in quotes, so a result of 1 is sent as
                    // {"isSubscribed":"1"}.
                    responseString = "{\"isSubscribed\":\"" + storage.isSubscribed(subscribeID) + "\"}"
                }
                //读取数据集
                "getIsSubscribedArray" -> {
                    responseString = storage.getSubscribedArray()
                }
            }
        }
        // setSubscribe, reloadAllStorage and unknown method names all reply "".
        callback.callback(responseString)
    }

    fun navigateTo(map: JSONObject) {
        LogUtil.log("HooAppFunctionUtil", "navigateTo")
        // A missing "uri" key does nothing; a present one is cast to String and opened as a route.
        if (map.containsKey("uri")){
            val uri = map.get("uri") as String
            CommonMethods.openRoute(uri)
        }
    }

    fun navigateToShare(map: JSONObject) {
        LogUtil.log("HooAppFunctionUtil", "navigationToShare")
        val json = map.toJSONString()
        // The arguments go through JSON into a ShareRequest; its toMap() result opens the share
        // page over the current activity.
        val request = JsonUtil.fromJson(json, ShareRequest::class.java)
        val activity = FlutterBoostHost.instance().currentActivity()
        CommonMethods.openSharePage(activity, request.toMap())
    }

    fun requestShareTo(map: JSONObject, callback: HooAidlCallback) {
        LogUtil.log("HooAppFunctionUtil", "navigateTo")
        val json = map.toJSONString()
        val request = JsonUtil.fromJson(json, ShareRequest::class.java)
        val activity = FlutterBoostHost.instance().currentActivity()
        // Unlike navigateToShare, this uses toMapWithoutPosters(). The caller gets a localized
        // success or failure string, whichever callback fires.
        CommonMethods.shareContent(activity, request.toMapWithoutPosters(), {
            callback.callback(ResUtil.getString(com.zenbefen.android.lib_base.R.string.hmas_share_success))
        }, {
            callback.callback(ResUtil.getString(com.zenbefen.android.lib_base.R.string.hmas_share_failure))
        })
    }

    fun updateUserInfo(map: JSONObject?, callback: HooAidlCallback) {
        // A null map is sent as "{}".
        val jsonStr = map?.toJSONString() ?: "{}"
        CommonMethods.updateUserInfo(jsonStr) {
            LogUtil.log("HooAppFunctionUtil","Alex------->$it")
            callback.callback(it.toString())
        }
    }

    fun getAppLocationInfo(callback: HooAidlCallback) {
        // The coroutine has no dispatcher argument, so it runs on Dispatchers.Default. The method
        // returns at once, and the callback is later called from that background thread.
        GlobalScope.launch {
            val location = CommonMethods.getLocationJson()
            LogUtil.log("HooAppFunctionUtil", "getAppLocationInfoCallback:$location")
            callback.callback(location)
        }
    }

    fun goLogin():String{
        // Opens the login page; the returned "" is ignored by dispatchMethod, so no reply is sent.
        CommonMethods.openLoginPage()
        return ""
    }
}
