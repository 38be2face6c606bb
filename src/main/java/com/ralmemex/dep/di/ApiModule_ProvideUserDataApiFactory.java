/*
 * Supplies UserdataApi objects by calling ApiModule.provideUserDataApi on each get(), so every
 * call may yield a new object and never yields null.
 */
package com.ralmemex.dep.di;

import com.ralmemex.dep.model.UserdataApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideUserDataApiFactory implements Factory<UserdataApi> {
  private final ApiModule module;

  public ApiModule_ProvideUserDataApiFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public UserdataApi get() {
    // A null from the module fails here with NullPointerException carrying this message, so no
    // caller receives null.
    return Preconditions.checkNotNull(
        module.provideUserDataApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserdataApi> create(ApiModule module) {
    return new ApiModule_ProvideUserDataApiFactory(module);
  }
}
