/*
 * Supplies LoginApi objects by calling ApiModule.provideLoginApi on each get(), so every call may
 * yield a new object and never yields null.
 */
package com.ralmemex.dep.di;

import com.ralmemex.dep.model.LoginApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideLoginApiFactory implements Factory<LoginApi> {
  private final ApiModule module;

  public ApiModule_ProvideLoginApiFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public LoginApi get() {
    // A null from the module throws NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        module.provideLoginApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginApi> create(ApiModule module) {
    return new ApiModule_ProvideLoginApiFactory(module);
  }
}
