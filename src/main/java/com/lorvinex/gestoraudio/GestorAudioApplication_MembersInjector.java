/*
 * Fills the worker factory and logger fields of the application from their providers, in that
 * order.
 */
package com.lorvinex.gestoraudio;

import androidx.hilt.work.HiltWorkerFactory;

import com.lorvinex.gestoraudio.core.monitoring.AppLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GestorAudioApplication_MembersInjector implements
    MembersInjector<GestorAudioApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<AppLogger> loggerProvider;

  public GestorAudioApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AppLogger> loggerProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<GestorAudioApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider, Provider<AppLogger> loggerProvider) {
    return new GestorAudioApplication_MembersInjector(workerFactoryProvider, loggerProvider);
  }

  @Override
  public void injectMembers(GestorAudioApplication instance) {
    // The providers are read here rather than in the constructor, so each value is fetched only
    // when injection runs.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * These static setters assign the fields directly, so those fields must not be private and must
   * be visible from this package.
   */
  public static void injectWorkerFactory(GestorAudioApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectLogger(GestorAudioApplication instance, AppLogger logger) {
    instance.logger = logger;
  }
}
