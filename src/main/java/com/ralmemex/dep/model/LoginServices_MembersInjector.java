/*
 * Writes a LoginApi into the api field of a LoginServices. The value comes either from the stored
 * Provider through injectMembers, or straight through the static injectApi, which
 * DaggerApiComponent calls with a value it has already null-checked.
 */
package com.ralmemex.dep.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginServices_MembersInjector implements MembersInjector<LoginServices> {
  private final Provider<LoginApi> apiProvider;

  public LoginServices_MembersInjector(Provider<LoginApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<LoginServices> create(Provider<LoginApi> apiProvider) {
    return new LoginServices_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(LoginServices instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(LoginServices instance, LoginApi api) {
    instance.api = api;
  }
}
