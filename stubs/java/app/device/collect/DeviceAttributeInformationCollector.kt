// Stand-in for the device-fingerprint SDK's attribute collector (devices are not rebuilt here):
// it holds the attributes BehaviorDetection fills in and hands them on with no advertising ID.
package app.device.collect

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class DeviceAttributeInformationCollector(
    val context: Context,
    val siteCd: String,
    val fpKey: String,
    val forNewMember: Boolean,
) {
    class Info {
        var time = ""
        var devCate = ""
        var fpKey = ""
        var ipAddr = ""
        var deviceId = ""
        var pageId = ""
        var siteCd = ""
        var userAgent = ""
        var acceptLanguage = ""
        var systemLanguage = ""
        var timezone = ""
        var platform = ""
        var scale = ""
        var screenWidth = ""
        var screenHeight = ""
        var brand = ""
        var model = ""
        var osVersion = ""
        var kernelVersion = ""
        var keyboard = ""
        var carrierName = ""
        var root = 0
        var packageName = ""
        var version = ""
        var advertisingId = ""
    }

    class Preferences(val sharedPreferences: SharedPreferences, val key: String)

    val info = Info()
    val preferences = Preferences(context.getSharedPreferences("behavior_detection", Context.MODE_PRIVATE), "device_id")
    val pageId = "0001"
    val newMemberPageId = "0002"
    val firstIgnoredAddress = "127.0.0.1"
    val secondIgnoredAddress = "0.0.0.0"
    val rootCheckPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su")
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    var onCollected: ((Info) -> Unit)? = null

    /** No advertising service here: the ID stays empty and the attributes are handed on. */
    fun collectAdvertisingId() {
        info.advertisingId = ""
        onCollected?.invoke(info)
    }
}
