/*
 * Fills an existing NotificationActionReceiver with its settings, notification coordinator and
 * notifier by assigning fields directly rather than through a constructor. injectMembers pulls one
 * value from each stored provider and hands it to the matching static setter. A caller that
 * already holds the values can call those setters on their own. Because the setters write the
 * receiver's fields from another class, those fields cannot be private.
 */
package com.lorvinex.gestoraudio.core.notify;

import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationActionReceiver_MembersInjector implements MembersInjector<NotificationActionReceiver> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<NotifyCoordinator> coordinatorProvider;

  private final Provider<AppNotifier> notifierProvider;

  public NotificationActionReceiver_MembersInjector(Provider<SettingsStore> settingsProvider,
      Provider<NotifyCoordinator> coordinatorProvider, Provider<AppNotifier> notifierProvider) {
    this.settingsProvider = settingsProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.notifierProvider = notifierProvider;
  }

  public static MembersInjector<NotificationActionReceiver> create(
      Provider<SettingsStore> settingsProvider, Provider<NotifyCoordinator> coordinatorProvider,
      Provider<AppNotifier> notifierProvider) {
    return new NotificationActionReceiver_MembersInjector(settingsProvider, coordinatorProvider, notifierProvider);
  }

  @Override
  public void injectMembers(NotificationActionReceiver instance) {
    // The fields are set in a fixed order: settings, then coordinator, then notifier. Each
    // provider is read exactly once per call. If one provider throws, the fields before it stay
    // set and the ones after it are not assigned by this call.
    injectSettings(instance, settingsProvider.get());
    injectCoordinator(instance, coordinatorProvider.get());
    injectNotifier(instance, notifierProvider.get());
  }

  public static void injectSettings(NotificationActionReceiver instance, SettingsStore settings) {
    instance.settings = settings;
  }

  public static void injectCoordinator(NotificationActionReceiver instance,
      NotifyCoordinator coordinator) {
    instance.coordinator = coordinator;
  }

  public static void injectNotifier(NotificationActionReceiver instance, AppNotifier notifier) {
    instance.notifier = notifier;
  }
}
