/*
 * Declares the hook through which Hilt injects fields into MainActivity.
 */
package com.lorvinex.gestoraudio.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
