/*
 * Supplies ResolveBGInstreamTritonUseCase objects from one repository provider. create() stores
 * the provider, get() resolves it per call and forwards the repository to newInstance(), which
 * invokes the constructor; each get() therefore returns a new use case.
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
public final class ResolveBGInstreamTritonUseCase_Factory implements Factory<ResolveBGInstreamTritonUseCase> {
  private final Provider<BGInstreamAdRepository> repositoryProvider;

  private ResolveBGInstreamTritonUseCase_Factory(Provider<BGInstreamAdRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ResolveBGInstreamTritonUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static ResolveBGInstreamTritonUseCase_Factory create(
      Provider<BGInstreamAdRepository> repositoryProvider) {
    return new ResolveBGInstreamTritonUseCase_Factory(repositoryProvider);
  }

  /**
   * Works with an already obtained repository, with no provider involved.
   */
  public static ResolveBGInstreamTritonUseCase newInstance(BGInstreamAdRepository repository) {
    return new ResolveBGInstreamTritonUseCase(repository);
  }
}
