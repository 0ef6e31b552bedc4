/*
 * Supplies LoadBGInstreamAdConfigUseCase objects from a single repository provider. get() resolves
 * the provider each time and passes the result to newInstance(), which calls the constructor, so
 * every call produces a separate use case.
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
public final class LoadBGInstreamAdConfigUseCase_Factory implements Factory<LoadBGInstreamAdConfigUseCase> {
  private final Provider<BGInstreamAdRepository> repositoryProvider;

  private LoadBGInstreamAdConfigUseCase_Factory(Provider<BGInstreamAdRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LoadBGInstreamAdConfigUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static LoadBGInstreamAdConfigUseCase_Factory create(
      Provider<BGInstreamAdRepository> repositoryProvider) {
    return new LoadBGInstreamAdConfigUseCase_Factory(repositoryProvider);
  }

  /**
   * Callers holding a repository can call this directly and bypass the provider entirely.
   */
  public static LoadBGInstreamAdConfigUseCase newInstance(BGInstreamAdRepository repository) {
    return new LoadBGInstreamAdConfigUseCase(repository);
  }
}
