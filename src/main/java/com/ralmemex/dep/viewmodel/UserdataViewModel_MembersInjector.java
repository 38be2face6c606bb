/*
 * Dagger members injector for UserdataViewModel. create stores a Provider of UserdataServices, and
 * each injectMembers call asks it for a value and writes that into the view model's
 * menuDataServices field.
 */
package com.ralmemex.dep.viewmodel;

import com.ralmemex.dep.model.UserdataServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserdataViewModel_MembersInjector implements MembersInjector<UserdataViewModel> {
  private final Provider<UserdataServices> menuDataServicesProvider;

  public UserdataViewModel_MembersInjector(
      Provider<UserdataServices> menuDataServicesProvider) {
    this.menuDataServicesProvider = menuDataServicesProvider;
  }

  public static MembersInjector<UserdataViewModel> create(
      Provider<UserdataServices> menuDataServicesProvider) {
    return new UserdataViewModel_MembersInjector(menuDataServicesProvider);
  }

  @Override
  public void injectMembers(UserdataViewModel instance) {
    injectMenuDataServices(instance, menuDataServicesProvider.get());
  }

  public static void injectMenuDataServices(UserdataViewModel instance,
      UserdataServices menuDataServices) {
    // Works through direct field access, so the field must stay visible within this package.
    instance.menuDataServices = menuDataServices;
  }
}
