/*
 * Builds SupportViewModel instances from a single SupportRepository provider. Calls to get read
 * the provider, create wraps a provider into a factory, and newInstance constructs directly from a
 * repository.
 */
package com.lorvinex.gestoraudio.ui.support;

import com.lorvinex.gestoraudio.domain.repository.SupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupportViewModel_Factory implements Factory<SupportViewModel> {
  private final Provider<SupportRepository> repoProvider;

  public SupportViewModel_Factory(Provider<SupportRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SupportViewModel get() {
    // The repository is fetched on each call, so whether view models share one follows the
    // provider's scope.
    return newInstance(repoProvider.get());
  }

  public static SupportViewModel_Factory create(Provider<SupportRepository> repoProvider) {
    return new SupportViewModel_Factory(repoProvider);
  }

  public static SupportViewModel newInstance(SupportRepository repo) {
    return new SupportViewModel(repo);
  }
}
