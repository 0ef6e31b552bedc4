/*
 * Supplies FetchBGInstreamVastUseCase objects to Dagger from one repository provider. create()
 * stores the provider, and get() resolves it on each call and hands the repository to
 * newInstance(), so every get() yields a new use case.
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
public final class FetchBGInstreamVastUseCase_Factory implements Factory<FetchBGInstreamVastUseCase> {
  private final Provider<BGInstreamAdRepository> repositoryProvider;

  private FetchBGInstreamVastUseCase_Factory(Provider<BGInstreamAdRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FetchBGInstreamVastUseCase get() {
    // Whether the repository is shared between use cases depends on the provider passed to
    // create().
    return newInstance(repositoryProvider.get());
  }

  public static FetchBGInstreamVastUseCase_Factory create(
      Provider<BGInstreamAdRepository> repositoryProvider) {
    return new FetchBGInstreamVastUseCase_Factory(repositoryProvider);
  }

  public static FetchBGInstreamVastUseCase newInstance(BGInstreamAdRepository repository) {
    return new FetchBGInstreamVastUseCase(repository);
  }
}
