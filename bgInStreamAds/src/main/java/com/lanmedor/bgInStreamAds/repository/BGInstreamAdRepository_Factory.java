/*
 * Builds BGInstreamAdRepository instances in two steps: newInstance() calls the no-argument
 * constructor, then get() sets the network manager through the base repository's member injector.
 * The repository takes no constructor arguments, so the network manager reaches it only through
 * this field injection.
 */
package com.lanmedor.bgInStreamAds.repository;

import com.lanmedor.core.network.BGNetworkManager;
import com.lanmedor.core.repository.BGBaseRepository_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BGInstreamAdRepository_Factory implements Factory<BGInstreamAdRepository> {
  private final Provider<BGNetworkManager> networkManagerProvider;

  private BGInstreamAdRepository_Factory(Provider<BGNetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public BGInstreamAdRepository get() {
    BGInstreamAdRepository instance = newInstance();
    // Injection runs after construction, so the repository constructor cannot yet use the network
    // manager.
    BGBaseRepository_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    return instance;
  }

  public static BGInstreamAdRepository_Factory create(
      Provider<BGNetworkManager> networkManagerProvider) {
    return new BGInstreamAdRepository_Factory(networkManagerProvider);
  }

  public static BGInstreamAdRepository newInstance() {
    return new BGInstreamAdRepository();
  }
}
