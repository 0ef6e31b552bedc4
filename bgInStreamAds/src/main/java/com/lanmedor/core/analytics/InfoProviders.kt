package com.lanmedor.core.analytics

import android.content.Context
import android.provider.Settings
import com.lanmedor.core.logger.BGSDKLogger
import com.lanmedor.core.network.BGJson
import com.lanmedor.core.network.BGNetworkManager
import com.lanmedor.core.player.BGMediaResourceTracker
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** The device and the environment that every event names. */
class ExtraInfoProvider(private val context: Context, private val environment: String?) {
    fun getDeviceId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getEnvironment(): String? = environment
}

/** The app's user, from the settings. */
class UserInfoProvider(private val userId: String?, private val userName: String?) {
    fun getUserId(): String? = userId

    fun getUserName(): String? = userName
}

@Serializable
data class LocationInfo(
    val ip: String? = null,
    val city: String? = null,
    val region: String? = null,
    val country: String? = null,
    val location: String? = null,
    val postal: String? = null,
    val timezone: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/** The device's location as the location URL tells it: fetched once by [refresh], null until then. */
class LocationInfoProvider(
    private val networkManager: BGNetworkManager,
    private val locationUrl: String,
) {
    @Volatile
    private var info: LocationInfo? = null

    fun getLocationInfo(): LocationInfo? = info

    internal fun refresh() {
        analyticsScope.launch {
            try {
                info = BGJson.decodeFromString(LocationInfo.serializer(), networkManager.execute(locationUrl))
            } catch (e: Exception) {
                BGSDKLogger.d("LocationInfoProvider: location not loaded — ${e.message}")
            }
        }
    }
}

/** The network calls made since the last drain. */
class ApiDetailsProvider(private val networkManager: BGNetworkManager) {
    fun drain(): List<Map<String, Any?>> = networkManager.drainDetails()
}

/** The media resources opened since the last drain. */
class ResourceDetailsProvider {
    fun drain(): List<String> = BGMediaResourceTracker.drain()
}
