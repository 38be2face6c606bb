/*
 * Fills dependency fields of login and user-data services and view models from one ApiModule. The
 * Builder supplies that module, making a default one when none was set, and each inject overload
 * routes to a private helper. Each helper asks the module for a value, checks that it is non-null
 * and passes it to the matching MembersInjector. Nothing is cached, so every injection calls the
 * provide method again.
 */
package com.ralmemex.dep.di;

import com.ralmemex.dep.model.LoginServices;
import com.ralmemex.dep.model.LoginServices_MembersInjector;
import com.ralmemex.dep.model.UserdataServices;
import com.ralmemex.dep.model.UserdataServices_MembersInjector;
import com.ralmemex.dep.viewmodel.LoginViewModel;
import com.ralmemex.dep.viewmodel.LoginViewModel_MembersInjector;
import com.ralmemex.dep.viewmodel.UserdataViewModel;
import com.ralmemex.dep.viewmodel.UserdataViewModel_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerApiComponent implements ApiComponent {
  /**
   * Set once from the builder during construction; all four injection helpers read it.
   */
  private ApiModule apiModule;

  private DaggerApiComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static ApiComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.apiModule = builder.apiModule;
  }

  @Override
  public void inject(LoginServices service) {
    injectLoginServices(service);
  }

  @Override
  public void inject(LoginViewModel loginViewModel) {
    injectLoginViewModel(loginViewModel);
  }

  @Override
  public void inject(UserdataServices service) {
    injectUserdataServices(service);
  }

  @Override
  public void inject(UserdataViewModel userdataViewModel) {
    injectUserdataViewModel(userdataViewModel);
  }

  /**
   * A null from provideLoginApi throws before the field is written, leaving the instance
   * unchanged.
   */
  private LoginServices injectLoginServices(LoginServices instance) {
    LoginServices_MembersInjector.injectApi(
        instance,
        Preconditions.checkNotNull(
            apiModule.provideLoginApi(), "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * The view model gets whatever provideLoginService returns; this component does not inject
   * anything into that returned service itself.
   */
  private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
    LoginViewModel_MembersInjector.injectLoginService(
        instance,
        Preconditions.checkNotNull(
            apiModule.provideLoginService(),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  private UserdataServices injectUserdataServices(UserdataServices instance) {
    UserdataServices_MembersInjector.injectApi(
        instance,
        Preconditions.checkNotNull(
            apiModule.provideUserDataApi(),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  private UserdataViewModel injectUserdataViewModel(UserdataViewModel instance) {
    UserdataViewModel_MembersInjector.injectMenuDataServices(
        instance,
        Preconditions.checkNotNull(
            apiModule.provideUserdatSerices(),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  public static final class Builder {
    private ApiModule apiModule;

    private Builder() {}

    public ApiComponent build() {
      // Without an apiModule call, a default-constructed ApiModule is used, so create() and
      // builder().build() give the same result.
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerApiComponent(this);
    }

    public Builder apiModule(ApiModule apiModule) {
      // A null argument is rejected here with NullPointerException instead of being replaced by
      // the default at build time.
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
