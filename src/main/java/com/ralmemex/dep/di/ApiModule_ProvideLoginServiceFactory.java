/*
 * Supplies LoginServices objects by calling ApiModule.provideLoginService on each get(), so every
 * call may yield a new object and never yields null.
 */
package com.ralmemex.dep.di;

import com.ralmemex.dep.model.LoginServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideLoginServiceFactory implements Factory<LoginServices> {
  private final ApiModule module;

  public ApiModule_ProvideLoginServiceFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public LoginServices get() {
    // A null from the module fails here with NullPointerException carrying this message, so no
    // caller receives null.
    return Preconditions.checkNotNull(
        module.provideLoginService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginServices> create(ApiModule module) {
    return new ApiModule_ProvideLoginServiceFactory(module);
  }
}
