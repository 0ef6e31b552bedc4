/*
 * Defines the services that the SDK core shares with its modules, along with the root component
 * that builds each of them once from the settings. BGSdk.init creates BGSdkRootComponent and keeps
 * it. provideInternalComponent returns that component and throws until init has run. The tracker,
 * the location provider and the API details provider all share one BGNetworkManager, so they use
 * the same API key and the same queue of recorded calls.
 */
package com.lanmedor.core.di

import android.content.Context
import com.lanmedor.core.BGSdk
import com.lanmedor.core.BGSdkSettings
import com.lanmedor.core.analytics.ApiDetailsProvider
import com.lanmedor.core.analytics.BGAnalyticsTracker
import com.lanmedor.core.analytics.ExtraInfoProvider
import com.lanmedor.core.analytics.LocationInfoProvider
import com.lanmedor.core.analytics.ResourceDetailsProvider
import com.lanmedor.core.analytics.UserInfoProvider
import com.lanmedor.core.network.BGNetworkManager

/** The root component: what the SDK core hands to the modules' components. */
interface BGSdkComponent {
    fun analyticsTracker(): BGAnalyticsTracker
    fun extraInfoProvider(): ExtraInfoProvider
    fun locationInfoProvider(): LocationInfoProvider
    fun userInfoProvider(): UserInfoProvider
    fun apiDetailsProvider(): ApiDetailsProvider
    fun resourceDetailsProvider(): ResourceDetailsProvider
    fun networkManager(): BGNetworkManager
}

/** The root component that [BGSdk.init] built. */
fun provideInternalComponent(): BGSdkComponent = BGSdk.component()

internal class BGSdkRootComponent(context: Context, settings: BGSdkSettings) : BGSdkComponent {
    private val networkManager = BGNetworkManager(settings.apiKey)
    private val analyticsTracker = BGAnalyticsTracker(networkManager, settings.analyticsUrl)
    private val extraInfoProvider = ExtraInfoProvider(context, settings.environment)
    // The location look-up does not start here; BGSdk.init calls refresh once this component
    // exists.
    private val locationInfoProvider = LocationInfoProvider(networkManager, settings.locationUrl)
    private val userInfoProvider = UserInfoProvider(settings.userId, settings.userName)
    // Draining here empties the shared queue, which never holds the analytics posts because the
    // tracker sends them with record set to false.
    private val apiDetailsProvider = ApiDetailsProvider(networkManager)
    private val resourceDetailsProvider = ResourceDetailsProvider()

    override fun analyticsTracker() = analyticsTracker
    override fun extraInfoProvider() = extraInfoProvider
    override fun locationInfoProvider() = locationInfoProvider
    override fun userInfoProvider() = userInfoProvider
    override fun apiDetailsProvider() = apiDetailsProvider
    override fun resourceDetailsProvider() = resourceDetailsProvider
    override fun networkManager() = networkManager
}
