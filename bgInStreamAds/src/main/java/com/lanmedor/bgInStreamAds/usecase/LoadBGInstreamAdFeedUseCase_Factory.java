/*
 * Supplies LoadBGInstreamAdFeedUseCase objects from a single repository provider. create() keeps
 * the provider, get() resolves it on every call, and newInstance() calls the constructor with the
 * result, so no use case instance is reused.
 */
package com.lanmedor.bgInStreamAds.usecase;

import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LoadBGInstreamAdFeedUseCase_Factory implements Factory<LoadBGInstreamAdFeedUseCase> {
  private final Provider<BGInstreamAdRepository> repositoryProvider;

  private LoadBGInstreamAdFeedUseCase_Factory(Provider<BGInstreamAdRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LoadBGInstreamAdFeedUseCase get() {
    // The repository is requested from the provider each time, so sharing is decided by that
    // provider.
    return newInstance(repositoryProvider.get());
  }

  public static LoadBGInstreamAdFeedUseCase_Factory create(
      Provider<BGInstreamAdRepository> repositoryProvider) {
    return new LoadBGInstreamAdFeedUseCase_Factory(repositoryProvider);
  }

  public static LoadBGInstreamAdFeedUseCase newInstance(BGInstreamAdRepository repository) {
    return new LoadBGInstreamAdFeedUseCase(repository);
  }
}
