package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.insertion.MixerMusicDucker;
import com.lorvinex.gestoraudio.core.insertion.VolumeControllerHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InsertionModule_ProvideMusicDuckerFactory implements Factory<MixerMusicDucker> {
  private final Provider<VolumeControllerHolder> holderProvider;

  public InsertionModule_ProvideMusicDuckerFactory(Provider<VolumeControllerHolder> holderProvider) {
    this.holderProvider = holderProvider;
  }

  @Override
  public MixerMusicDucker get() {
    return provideMusicDucker(holderProvider.get());
  }

  public static InsertionModule_ProvideMusicDuckerFactory create(Provider<VolumeControllerHolder> holderProvider) {
    return new InsertionModule_ProvideMusicDuckerFactory(holderProvider);
  }

  public static MixerMusicDucker provideMusicDucker(VolumeControllerHolder holder) {
    return Preconditions.checkNotNullFromProvides(InsertionModule.INSTANCE.provideMusicDucker(holder));
  }
}
