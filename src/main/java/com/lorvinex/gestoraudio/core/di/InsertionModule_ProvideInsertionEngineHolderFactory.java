package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.insertion.InsertionEngineHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InsertionModule_ProvideInsertionEngineHolderFactory implements Factory<InsertionEngineHolder> {
  @Override
  public InsertionEngineHolder get() {
    return provideInsertionEngineHolder();
  }

  public static InsertionModule_ProvideInsertionEngineHolderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InsertionEngineHolder provideInsertionEngineHolder() {
    return Preconditions.checkNotNullFromProvides(InsertionModule.INSTANCE.provideInsertionEngineHolder());
  }

  private static final class InstanceHolder {
    private static final InsertionModule_ProvideInsertionEngineHolderFactory INSTANCE = new InsertionModule_ProvideInsertionEngineHolderFactory();
  }
}
