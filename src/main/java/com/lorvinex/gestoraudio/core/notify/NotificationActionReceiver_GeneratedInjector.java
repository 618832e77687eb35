/*
 * Declares the single method through which a NotificationActionReceiver gets its dependencies
 * injected.
 */
package com.lorvinex.gestoraudio.core.notify;

public interface NotificationActionReceiver_GeneratedInjector {
  void injectNotificationActionReceiver(
      NotificationActionReceiver notificationActionReceiver);
}
