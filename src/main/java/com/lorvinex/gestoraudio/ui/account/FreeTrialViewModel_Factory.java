package com.lorvinex.gestoraudio.ui.account;

import com.lorvinex.gestoraudio.domain.repository.PlayerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds FreeTrialViewModel from a single PlayerRepository, which is resolved from its provider
 * each time get runs. create wraps a provider, and newInstance takes a ready repository.
 */
public final class FreeTrialViewModel_Factory implements Factory<FreeTrialViewModel> {
  private final Provider<PlayerRepository> playersProvider;

  public FreeTrialViewModel_Factory(Provider<PlayerRepository> playersProvider) {
    this.playersProvider = playersProvider;
  }

  @Override
  public FreeTrialViewModel get() {
    // Each call yields a fresh view model, and no instance is cached here.
    return newInstance(playersProvider.get());
  }

  public static FreeTrialViewModel_Factory create(Provider<PlayerRepository> playersProvider) {
    return new FreeTrialViewModel_Factory(playersProvider);
  }

  public static FreeTrialViewModel newInstance(PlayerRepository players) {
    return new FreeTrialViewModel(players);
  }
}
