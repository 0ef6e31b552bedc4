/*
 * Wires the in-stream ad objects on top of an existing BGSdkComponent: factory() returns a Factory
 * whose create() rejects a null parent and wraps it in BGInstreamAdComponentImpl. That
 * implementation holds only the parent; analytics() and repository() ask the parent for each
 * dependency at call time and build a new object on every call. Each value from the parent passes
 * through checkNotNullFromComponent, so a parent accessor returning null fails at that point
 * instead of yielding a half-wired object.
 */
package com.lanmedor.bgInStreamAds.spi;

import com.lanmedor.bgInStreamAds.analytics.BGInstreamAdAnalytics;
import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository;
import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository_Factory;
import com.lanmedor.core.analytics.ApiDetailsProvider;
import com.lanmedor.core.analytics.BGAnalyticsTracker;
import com.lanmedor.core.analytics.ExtraInfoProvider;
import com.lanmedor.core.analytics.LocationInfoProvider;
import com.lanmedor.core.analytics.ResourceDetailsProvider;
import com.lanmedor.core.analytics.UserInfoProvider;
import com.lanmedor.core.di.BGSdkComponent;
import com.lanmedor.core.network.BGNetworkManager;
import com.lanmedor.core.repository.BGBaseRepository_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerBGInstreamAdComponent {
    private DaggerBGInstreamAdComponent() {
    }

    public static BGInstreamAdComponent.Factory factory() {
        return new Factory();
    }

    private static final class Factory implements BGInstreamAdComponent.Factory {
        @Override
        public BGInstreamAdComponent create(BGSdkComponent bGSdkComponent) {
            // A null parent is rejected here, before any accessor could dereference it later.
            Preconditions.checkNotNull(bGSdkComponent);
            return new BGInstreamAdComponentImpl(bGSdkComponent);
        }
    }

    private static final class BGInstreamAdComponentImpl implements BGInstreamAdComponent {
        private final BGInstreamAdComponentImpl bGInstreamAdComponentImpl = this;

        BGInstreamAdComponentImpl(BGSdkComponent bGSdkComponent) {
            this.bGSdkComponent = bGSdkComponent;
        }

        private final BGSdkComponent bGSdkComponent;

        @Override
        public BGInstreamAdAnalytics analytics() {
            // A new analytics object is built per call, so two calls return distinct instances
            // even when the parent hands back the same tracker and providers.
            return new BGInstreamAdAnalytics(
                    Preconditions.<BGAnalyticsTracker>checkNotNullFromComponent(bGSdkComponent.analyticsTracker()),
                    Preconditions.<ExtraInfoProvider>checkNotNullFromComponent(bGSdkComponent.extraInfoProvider()),
                    Preconditions.<LocationInfoProvider>checkNotNullFromComponent(bGSdkComponent.locationInfoProvider()),
                    Preconditions.<UserInfoProvider>checkNotNullFromComponent(bGSdkComponent.userInfoProvider()),
                    Preconditions.<ApiDetailsProvider>checkNotNullFromComponent(bGSdkComponent.apiDetailsProvider()),
                    Preconditions.<ResourceDetailsProvider>checkNotNullFromComponent(bGSdkComponent.resourceDetailsProvider()));
        }

        @Override
        public BGInstreamAdRepository repository() {
            // Follows the same order as BGInstreamAdRepository_Factory.get(): construct with no
            // arguments, then inject the network manager taken from the parent.
            return injectBGInstreamAdRepository(BGInstreamAdRepository_Factory.newInstance());
        }

        private BGInstreamAdRepository injectBGInstreamAdRepository(BGInstreamAdRepository instance) {
            BGBaseRepository_MembersInjector.injectNetworkManager(
                    instance,
                    Preconditions.<BGNetworkManager>checkNotNullFromComponent(bGSdkComponent.networkManager()));
            return instance;
        }
    }
}
