/*
 * Builds OrdersViewModel objects for Dagger. get() asks the stored provider for a StoreRepository
 * on every call and passes it to newInstance, so each call returns a new view model.
 */
package com.lorvinex.gestoraudio.ui.orders;

import com.lorvinex.gestoraudio.domain.repository.StoreRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrdersViewModel_Factory implements Factory<OrdersViewModel> {
  private final Provider<StoreRepository> repoProvider;

  public OrdersViewModel_Factory(Provider<StoreRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public OrdersViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static OrdersViewModel_Factory create(Provider<StoreRepository> repoProvider) {
    return new OrdersViewModel_Factory(repoProvider);
  }

  /**
   * Builds the view model directly from a repository the caller already has, without going through
   * a provider.
   */
  public static OrdersViewModel newInstance(StoreRepository repo) {
    return new OrdersViewModel(repo);
  }
}
