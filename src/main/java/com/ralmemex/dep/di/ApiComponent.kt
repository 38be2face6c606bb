/*
 * Dagger component built from ApiModule that fills the injectable fields of the login and
 * user-data services and view models, one inject overload per class.
 */
package com.ralmemex.dep.di

import com.ralmemex.dep.model.LoginServices
import com.ralmemex.dep.model.UserdataServices
import com.ralmemex.dep.viewmodel.LoginViewModel
import com.ralmemex.dep.viewmodel.UserdataViewModel
import dagger.Component

@Component(modules = arrayOf(ApiModule::class))
interface ApiComponent {

    fun inject(service: LoginServices)
    fun inject(service: UserdataServices)


    fun inject(viewModel: LoginViewModel)
    fun inject(viewModel: UserdataViewModel)
}
