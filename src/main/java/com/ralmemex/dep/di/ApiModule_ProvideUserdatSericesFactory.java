/*
 * Supplies UserdataServices objects by calling ApiModule.provideUserdatSerices on each get(), so
 * every call may yield a new object and never yields null.
 */
package com.ralmemex.dep.di;

import com.ralmemex.dep.model.UserdataServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideUserdatSericesFactory
    implements Factory<UserdataServices> {
  private final ApiModule module;

  public ApiModule_ProvideUserdatSericesFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public UserdataServices get() {
    // A null from the module fails here with NullPointerException carrying this message, so no
    // caller ever receives a null service.
    return Preconditions.checkNotNull(
        module.provideUserdatSerices(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserdataServices> create(ApiModule module) {
    return new ApiModule_ProvideUserdatSericesFactory(module);
  }
}
