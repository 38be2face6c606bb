/*
 * Writes a UserdataApi into the api field of a UserdataServices. The value comes either from the
 * stored Provider through injectMembers, or straight through the static injectApi, which
 * DaggerApiComponent calls with an already null-checked value.
 */
package com.ralmemex.dep.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserdataServices_MembersInjector implements MembersInjector<UserdataServices> {
  private final Provider<UserdataApi> apiProvider;

  public UserdataServices_MembersInjector(Provider<UserdataApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<UserdataServices> create(Provider<UserdataApi> apiProvider) {
    return new UserdataServices_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(UserdataServices instance) {
    // A fresh value is requested from the provider on every call, and nothing here checks it for
    // null.
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(UserdataServices instance, UserdataApi api) {
    instance.api = api;
  }
}
