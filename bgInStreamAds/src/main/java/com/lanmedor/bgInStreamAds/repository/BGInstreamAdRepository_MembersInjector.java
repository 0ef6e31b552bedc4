/*
 * Sets the network manager on an already constructed BGInstreamAdRepository by delegating to
 * BGBaseRepository_MembersInjector, the same call the repository factory makes right after
 * construction.
 */
package com.lanmedor.bgInStreamAds.repository;

import com.lanmedor.core.network.BGNetworkManager;
import com.lanmedor.core.repository.BGBaseRepository_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class BGInstreamAdRepository_MembersInjector implements MembersInjector<BGInstreamAdRepository> {
  private final Provider<BGNetworkManager> networkManagerProvider;

  private BGInstreamAdRepository_MembersInjector(Provider<BGNetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<BGInstreamAdRepository> create(
      Provider<BGNetworkManager> networkManagerProvider) {
    return new BGInstreamAdRepository_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(BGInstreamAdRepository instance) {
    // A value is taken from the provider on each call, so injecting the same instance twice
    // replaces its network manager with whatever the provider returns at that moment.
    BGBaseRepository_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
  }
}
