/*
 * Builds BGInstreamAdAnalytics objects for Dagger from six providers, one per constructor
 * dependency, and resolves them only when get() is called. create() wraps the providers in a
 * factory. get() takes a value from each provider in constructor order and passes them to
 * newInstance(), which calls the constructor directly, so callers that already hold the
 * dependencies can skip the providers. The final provider fields are the only state, and nothing
 * is cached: each get() call builds a new analytics object.
 */
package com.lanmedor.bgInStreamAds.analytics;

import com.lanmedor.core.analytics.ApiDetailsProvider;
import com.lanmedor.core.analytics.BGAnalyticsTracker;
import com.lanmedor.core.analytics.ExtraInfoProvider;
import com.lanmedor.core.analytics.LocationInfoProvider;
import com.lanmedor.core.analytics.ResourceDetailsProvider;
import com.lanmedor.core.analytics.UserInfoProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BGInstreamAdAnalytics_Factory implements Factory<BGInstreamAdAnalytics> {
  /**
   * The six provider fields are set once in the constructor and never reassigned, and their order
   * matches the BGInstreamAdAnalytics constructor parameters.
   */
  private final Provider<BGAnalyticsTracker> analyticsTrackerProvider;

  private final Provider<ExtraInfoProvider> extraInfoProvider;

  private final Provider<LocationInfoProvider> locationInfoProvider;

  private final Provider<UserInfoProvider> userInfoProvider;

  private final Provider<ApiDetailsProvider> apiDetailsProvider;

  private final Provider<ResourceDetailsProvider> resourceDetailsProvider;

  /**
   * Private, so instances are obtained only through create().
   */
  private BGInstreamAdAnalytics_Factory(Provider<BGAnalyticsTracker> analyticsTrackerProvider,
      Provider<ExtraInfoProvider> extraInfoProvider,
      Provider<LocationInfoProvider> locationInfoProvider,
      Provider<UserInfoProvider> userInfoProvider,
      Provider<ApiDetailsProvider> apiDetailsProvider,
      Provider<ResourceDetailsProvider> resourceDetailsProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.extraInfoProvider = extraInfoProvider;
    this.locationInfoProvider = locationInfoProvider;
    this.userInfoProvider = userInfoProvider;
    this.apiDetailsProvider = apiDetailsProvider;
    this.resourceDetailsProvider = resourceDetailsProvider;
  }

  @Override
  public BGInstreamAdAnalytics get() {
    // All six providers are asked on every call, so whether a dependency is shared or fresh
    // depends on each provider and not on this factory.
    return newInstance(analyticsTrackerProvider.get(), extraInfoProvider.get(), locationInfoProvider.get(), userInfoProvider.get(), apiDetailsProvider.get(), resourceDetailsProvider.get());
  }

  public static BGInstreamAdAnalytics_Factory create(
      Provider<BGAnalyticsTracker> analyticsTrackerProvider,
      Provider<ExtraInfoProvider> extraInfoProvider,
      Provider<LocationInfoProvider> locationInfoProvider,
      Provider<UserInfoProvider> userInfoProvider,
      Provider<ApiDetailsProvider> apiDetailsProvider,
      Provider<ResourceDetailsProvider> resourceDetailsProvider) {
    return new BGInstreamAdAnalytics_Factory(analyticsTrackerProvider, extraInfoProvider, locationInfoProvider, userInfoProvider, apiDetailsProvider, resourceDetailsProvider);
  }

  /**
   * Takes already resolved dependencies, so it works without any Provider.
   */
  public static BGInstreamAdAnalytics newInstance(BGAnalyticsTracker analyticsTracker,
      ExtraInfoProvider extraInfoProvider, LocationInfoProvider locationInfoProvider,
      UserInfoProvider userInfoProvider, ApiDetailsProvider apiDetailsProvider,
      ResourceDetailsProvider resourceDetailsProvider) {
    return new BGInstreamAdAnalytics(analyticsTracker, extraInfoProvider, locationInfoProvider, userInfoProvider, apiDetailsProvider, resourceDetailsProvider);
  }
}
