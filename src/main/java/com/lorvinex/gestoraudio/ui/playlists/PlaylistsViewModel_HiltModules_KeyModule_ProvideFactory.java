/*
 * Exposes the PlaylistsViewModel key string as a Factory<String>. create() returns a single shared
 * instance each time, and provide() wraps KeyModule's value in checkNotNullFromProvides, which
 * rejects a null.
 */
package com.lorvinex.gestoraudio.ui.playlists;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaylistsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PlaylistsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PlaylistsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is built lazily, on the first create() call, through JVM class initialization of this
   * holder.
   */
  private static final class InstanceHolder {
    private static final PlaylistsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlaylistsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
