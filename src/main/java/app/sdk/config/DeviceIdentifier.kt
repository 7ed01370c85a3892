/*
 * Provides two identifiers that persist across launches through SdkPreferenceStore: a random UUID
 * and a UUID derived from device properties. The constructor loads each one and, when the stored
 * string is empty, generates and saves a new value, so both fields are filled once construction
 * ends. The save methods update the store and the in-memory field together.
 */
package app.sdk.config

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import app.sdk.prefs.SdkPreferenceStore
import java.util.UUID

class DeviceIdentifier(val application: Application) {
    val uuidKey = "paypay_key_uuid"
    val deviceUuidKey = "paypay_key_device_uuid"

    var uuid = ""
    var deviceUuid = ""

    init {
        // context is a getter over application, so reading it here works even though it is
        // declared further down.
        var uuidStr = SdkPreferenceStore.instance.getString(context, uuidKey)
        if (uuidStr.isEmpty()) {
            uuidStr = UUID.randomUUID().toString()
            saveUuid(uuidStr)
        }
        uuid = uuidStr

        var deviceUuidStr = SdkPreferenceStore.instance.getString(context, deviceUuidKey)
        if (deviceUuidStr.isEmpty()) {
            deviceUuidStr = generateDeviceUuid()
            saveDeviceUuid(deviceUuidStr)
        }
        deviceUuid = deviceUuidStr
    }

    val context: Context
        get() = application.applicationContext

    fun saveUuid(newUuid: String) {
        SdkPreferenceStore.instance.putString(context, uuidKey, newUuid)
        uuid = newUuid
    }

    fun saveDeviceUuid(newDeviceUuid: String) {
        SdkPreferenceStore.instance.putString(context, deviceUuidKey, newDeviceUuid)
        deviceUuid = newDeviceUuid
    }

    fun generateDeviceUuid(): String {
        // The string is the Android ID followed by the sum of six Build string lengths, each taken
        // mod 10; for example, a MODEL of 12 characters adds 2.
        val str =
            "" + Settings.Secure.getString(context.contentResolver, "android_id") + (((((((((Build.BOARD.length % 10) + (Build.BRAND.length % 10)) + (Build.DEVICE.length % 10)) + (Build.MANUFACTURER.length % 10)) + (Build.MODEL.length % 10)) + (Build.PRODUCT.length % 10)))))
        val serial = Build::class.java.getField("SERIAL").get(null).toString()
        return UUID(str.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }
}
