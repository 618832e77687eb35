package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.insertion.VolumeControllerHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InsertionModule_ProvideVolumeControllerHolderFactory implements Factory<VolumeControllerHolder> {
  @Override
  public VolumeControllerHolder get() {
    return provideVolumeControllerHolder();
  }

  public static InsertionModule_ProvideVolumeControllerHolderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VolumeControllerHolder provideVolumeControllerHolder() {
    return Preconditions.checkNotNullFromProvides(InsertionModule.INSTANCE.provideVolumeControllerHolder());
  }

  private static final class InstanceHolder {
    private static final InsertionModule_ProvideVolumeControllerHolderFactory INSTANCE = new InsertionModule_ProvideVolumeControllerHolderFactory();
  }
}
