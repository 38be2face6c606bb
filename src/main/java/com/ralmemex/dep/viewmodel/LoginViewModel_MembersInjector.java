/*
 * Dagger members injector that sets LoginViewModel's loginService field. create wraps a Provider,
 * and each injectMembers call fetches a fresh value from it and assigns it directly.
 */
package com.ralmemex.dep.viewmodel;

import com.ralmemex.dep.model.LoginServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final Provider<LoginServices> loginServiceProvider;

  public LoginViewModel_MembersInjector(Provider<LoginServices> loginServiceProvider) {
    this.loginServiceProvider = loginServiceProvider;
  }

  public static MembersInjector<LoginViewModel> create(
      Provider<LoginServices> loginServiceProvider) {
    return new LoginViewModel_MembersInjector(loginServiceProvider);
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    injectLoginService(instance, loginServiceProvider.get());
  }

  /**
   * Assigns the package-visible field directly; can also be called without a provider.
   */
  public static void injectLoginService(LoginViewModel instance, LoginServices loginService) {
    instance.loginService = loginService;
  }
}
