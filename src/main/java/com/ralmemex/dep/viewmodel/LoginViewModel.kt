/*
 * Runs network requests for login, profile, PIN, membership and voucher screens through the
 * injected LoginServices, and reports each result through LiveData fields that screens observe.
 * Most request methods follow one pattern. They clear errorMessage, raise loading, subscribe the
 * service's Single on a new thread and switch callbacks to the Android main thread. On success
 * they publish the reply into a field owned by that request; on failure they write the throwable's
 * text to errorMessage and set error to true. The loading, error and errorMessage fields are
 * shared by every request, while result fields are per request. Every subscription goes into one
 * CompositeDisposable, which onCleared empties.
 */
package com.ralmemex.dep.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralmemex.dep.di.DaggerApiComponent
import com.ralmemex.dep.model.AllPreferences
import com.ralmemex.dep.model.AllSalutations
import com.ralmemex.dep.model.AuthTokenData
import com.ralmemex.dep.model.CommonSuccessResponse
import com.ralmemex.dep.model.LockLinkData
import com.ralmemex.dep.model.LoginAPIData
import com.ralmemex.dep.model.LoginKeysData
import com.ralmemex.dep.model.LoginServices
import com.ralmemex.dep.model.LogoutResponse
import com.ralmemex.dep.model.MenuOrderData
import com.ralmemex.dep.model.UpdateMessage
import com.ralmemex.dep.model.UserProfileDetails
import com.ralmemex.dep.model.VoucherDetailsData
import com.ralmemex.dep.model.VoucherRedemptionStep1Res
import com.ralmemex.dep.model.VoucherRedemptionStep2aRes
import com.ralmemex.dep.model.VoucherStatementData
import com.ralmemex.dep.model.VoucherTermsData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * The owning screen's ViewModelStore keeps this instance, so its LiveData fields and any request
 * in flight survive configuration changes and still deliver into the same fields afterwards.
 */
class LoginViewModel : ViewModel() {
    /**
     * The init block fills this by field injection at construction, before any method can run.
     * lateinit means a read before injection would throw UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var loginService: LoginServices

    init {
        // Builds a fresh Dagger component for each ViewModel instance and injects the @Inject
        // field above. Kotlin runs init blocks and property initializers in declaration order, so
        // this runs before disposable and the LiveData fields exist; injection only sets
        // loginService, so that order is enough.
        DaggerApiComponent.create().inject(this)
    }

    /**
     * Holds every subscription started here so onCleared can cancel them together. clear()
     * disposes the members but leaves the container usable.
     */
    private val disposable = CompositeDisposable()
    /**
     * Shared by every request. It is set true when a request starts and false when any request
     * finishes, so with two requests in flight the first to finish sets it to false while the
     * second is still running.
     */
    var loading = MutableLiveData<Boolean>()
    /**
     * Set true by every onError. Only logout, getLogin and checkValidPIN set it back to false on
     * success, so after an earlier failure the other requests leave it true even when they
     * succeed.
     */
    val error = MutableLiveData<Boolean>()
    /**
     * Set only by getLogin, and only when the reply's success flag is not false. A reply whose
     * success is null is therefore published here too.
     */
    val data = MutableLiveData<LoginAPIData>()
    /**
     * Receives every checkValidPIN reply, whatever its success flag says. Observers must inspect
     * the reply themselves.
     */
    val validatePinData = MutableLiveData<LoginAPIData>()
    val tokenData = MutableLiveData<AuthTokenData>()
    /**
     * Reset to an empty string at the start of nearly every request, then set to the throwable
     * text on failure or to a reply-derived message in getLogin, getAllSalutations and
     * getAllCountries. Observers can treat an empty value as "no error for the current request".
     */
    var errorMessage = MutableLiveData<String>()
    /**
     * Filled by getAllPreferenceList with the full preference list; userPreferences below holds
     * the user's own list from a separate call.
     */
    var allPreferencesData = MutableLiveData<AllPreferences>()
    var allSalutationsData = MutableLiveData<AllSalutations>()
    /**
     * Uses the AllSalutations reply type for the country list. getAllCountries writes here only
     * when the reply's success is true.
     */
    var allCountriesData = MutableLiveData<AllSalutations>()
    var allLanguagesData = MutableLiveData<AllSalutations>()
    /**
     * Written by updatePreferences on success with the server's UpdateMessage.
     */
    var updatePreferences = MutableLiveData<UpdateMessage>()
    /**
     * Written by updateProfileLanguage.
     */
    var updateProfile = MutableLiveData<UpdateMessage>()
    var loginKeysData = MutableLiveData<LoginKeysData>()
    /**
     * forgotPIN and forgotPINSubmit write to two separate fields, so an observer of the first call
     * is not re-triggered by the second.
     */
    var forgotPINMsg = MutableLiveData<UpdateMessage>()
    var forgotPINSubmitMsg = MutableLiveData<UpdateMessage>()
    var updateEmailMsg = MutableLiveData<UpdateMessage>()
    var resetPinMsg = MutableLiveData<UpdateMessage>()
    /**
     * Step 1 and step 2 of the mobile change each have their own field, so each screen step
     * observes only its own reply.
     */
    var updateMobileStep1Msg = MutableLiveData<UpdateMessage>()
    var updateMobileStep2Msg = MutableLiveData<UpdateMessage>()
    var userPreferences = MutableLiveData<AllPreferences>()
    var userProfile = MutableLiveData<UserProfileDetails>()
    /**
     * Filled by getUserVoucherStatement. The four voucherStatement* fields below hold the same
     * reply type, one per list call.
     */
    var voucherStatementData = MutableLiveData<VoucherStatementData>()
    var voucherDetailsData = MutableLiveData<VoucherDetailsData>()
    var voucherTermsData = MutableLiveData<VoucherTermsData>()
    /**
     * Written only by voucherRedemptionStep1.
     */
    var voucherRedemptionStep1Res = MutableLiveData<VoucherRedemptionStep1Res>()
    /**
     * Both voucherTransferMembersStep2 and voucherTransferNonMembersStep2 write here. An observer
     * cannot tell from the field alone which of the two calls produced the value.
     */
    var voucherRedemptionStep2aRes = MutableLiveData<VoucherRedemptionStep2aRes>()
    /**
     * logout sets this to an empty string when it starts and to "done" on success. Observers can
     * wait for "done" without seeing a stale value from an earlier logout.
     */
    var logoutDone = MutableLiveData<String>()
    var activateMembershipStep1 = MutableLiveData<CommonSuccessResponse>()
    var activateMembershipStep2 = MutableLiveData<CommonSuccessResponse>()
    /**
     * getLogin sets this to null at the start of each attempt and to a LockLinkData only when the
     * reply's status is 1002. A non-null value therefore always belongs to the latest attempt.
     */
    var lockscreenError = MutableLiveData<LockLinkData>()
    /**
     * The next four fields are filled by getActiveVouchers, getActiveReceved, getRedeemedVouchers
     * and getTransferVouchers in that order, one list per field.
     */
    var voucherStatementActive = MutableLiveData<VoucherStatementData>()
    var voucherStatementReceved = MutableLiveData<VoucherStatementData>()
    var voucherStatementRedeem = MutableLiveData<VoucherStatementData>()
    var voucherStatementTransfer = MutableLiveData<VoucherStatementData>()
    /**
     * Kotlin allows a property and a function to share a name, so this field and the
     * checkForceUpdate method coexist. Inside the method, checkForceUpdate.value resolves to this
     * property.
     */
    var checkForceUpdate = MutableLiveData<MenuOrderData>()

    val cookies = ""


    fun getToken() {

    }

    /**
     * Fetches the active voucher list for crmId and publishes it to voucherStatementActive. token
     * comes first here, as in the service call; argument order varies between methods and is
     * passed through unchanged.
     */
    fun getActiveVouchers(token: String, crmId: String) {
        // errorMessage is cleared before loading is raised, so an observer that reacts to loading
        // never sees the previous request's message alongside the new spinner.
        errorMessage.value = ""
        loading.value = true
        // subscribeWith returns the observer itself, which is a Disposable, and that observer is
        // what gets added to the composite.
        disposable.add(
                loginService.getActiveVouchers(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherStatementData>() {
                            // Callbacks arrive on the main thread because of observeOn.
                            // LiveData.setValue throws IllegalStateException off the main thread,
                            // so that switch is required for every .value assignment in these
                            // observers.
                            override fun onSuccess(data: VoucherStatementData) {
                                loading.value = false
                                voucherStatementActive.value = data
                            }

                            override fun onError(e: Throwable) {
                                // When the throwable has no message, the elvis falls back to
                                // toString(), which gives at least the exception class name. For
                                // example, an exception thrown without a message still yields
                                // non-empty text.
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Same flow as getActiveVouchers, but calls getActiveReceved and publishes to
     * voucherStatementReceved.
     */
    fun getActiveReceved(token: String, crmId: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.getActiveReceved(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherStatementData>() {
                            override fun onSuccess(data: VoucherStatementData) {
                                loading.value = false
                                voucherStatementReceved.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Fetches redeemed vouchers into voucherStatementRedeem, using the shared loading and error
     * handling.
     */
    fun getRedeemedVouchers(token: String, crmId: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.getRedeemedVouchers(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherStatementData>() {
                            override fun onSuccess(data: VoucherStatementData) {
                                loading.value = false
                                voucherStatementRedeem.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Fetches transferred vouchers into voucherStatementTransfer.
     */
    fun getTransferVouchers(token: String, crmId: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.getTransferVouchers(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherStatementData>() {
                            override fun onSuccess(data: VoucherStatementData) {
                                loading.value = false
                                voucherStatementTransfer.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Second call of the two-step activation. It sends cardNo, tokencrm and languageId as step 1
     * does, plus otp and pin, and publishes the reply to activateMembershipStep2. A success reply
     * is published whatever its contents, so observers check the CommonSuccessResponse themselves.
     */
    fun actiavteMemberShipStep2(cardNo: String, tokencrm: String, otp: String, pin: String, languageId: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.actiavteMemberShipStep2(cardNo, tokencrm, otp, pin, languageId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<CommonSuccessResponse>() {
                            override fun onSuccess(data: CommonSuccessResponse) {
                                // The result is published before loading drops, so an observer
                                // reacting to loading=false can already read the new value.
                                activateMembershipStep2.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * First call of the activation, with card number, tokencrm and language. Its reply goes to
     * activateMembershipStep1, separate from step 2, so the screen can move to the next step on
     * its own signal.
     */
    fun actiavteMemberShipStep1(cardNo: String, tokencrm: String, languageId: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.actiavteMemberShipStep1(cardNo, tokencrm, languageId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<CommonSuccessResponse>() {
                            override fun onSuccess(data: CommonSuccessResponse) {
                                activateMembershipStep1.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Sends the selected preferences for crmId. selectedItems is passed as one String in whatever
     * encoding the caller built, and token comes last in this signature.
     */
    fun updatePreferences(crmId: String, selectedItems: String, token: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.updatePreferences(crmId, selectedItems, token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                updatePreferences.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Completes a voucher transfer to an existing member. All nine arguments are forwarded in the
     * same order to the service, and the reply lands in voucherRedemptionStep2aRes.
     */
    fun voucherTransferMembersStep2(
            token: String,
            cardNo: String,
            transferToken: String,
            transferPin: String,
            salutationId: String,
            firstName: String,
            lastName: String,
            languageId: String,
            crmId: String
    ) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.voucherTransferMembersStep2(
                        token, cardNo, transferToken, transferPin,
                        salutationId, firstName, lastName, languageId, crmId
                )
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherRedemptionStep2aRes>() {
                            override fun onSuccess(data: VoucherRedemptionStep2aRes) {
                                voucherRedemptionStep2aRes.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Completes a voucher transfer to someone who is not yet a member, sending registration
     * details (email, pin, birthDate, marketingOptIn) along with the transfer token and pin. It
     * shares voucherRedemptionStep2aRes with the member variant.
     */
    fun voucherTransferNonMembersStep2(
            token: String,
            transferToken: String,
            transferPin: String,
            salutationId: String,
            firstName: String,
            lastName: String,
            languageId: String,
            email: String,
            pin: String,
            birthDate: String,
            marketingOptIn: String
    ) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.voucherTransferNonMembersStep2(
                        token,
                        transferToken,
                        transferPin,
                        salutationId,
                        firstName,
                        lastName,
                        languageId,
                        email,
                        pin,
                        birthDate,
                        marketingOptIn
                )
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherRedemptionStep2aRes>() {
                            override fun onSuccess(data: VoucherRedemptionStep2aRes) {
                                voucherRedemptionStep2aRes.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Changes the profile language for crmId and publishes the reply to updateProfile.
     */
    fun updateProfileLanguage(crmId: String, languageId: String, token: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.updateProfileLanguage(crmId, languageId, token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                updateProfile.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Starts PIN recovery from a card number and mobile number. Unlike the others, this request
     * sends no auth token.
     */
    fun forgotPIN(cardNo: String, mobileNo: String) {
        errorMessage.value = ""
        // loading.value is a Boolean?, so != true covers both null and false. setValue notifies
        // observers even when the value is unchanged, so skipping the assignment while already
        // true avoids a redundant notification.
        if (loading.value != true) {
            loading.value = true
        }
        disposable.add(
                loginService.forgotPIN(cardNo, mobileNo)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                forgotPINMsg.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Submits the recovery otp and new pin for crmId and publishes the reply to
     * forgotPINSubmitMsg.
     */
    fun forgotPINSubmit(crmId: String, token: String, otp: String, pin: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.forgotPINSubmit(crmId, token, otp, pin)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                forgotPINSubmitMsg.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Updates the email for crmId and publishes the server message to updateEmailMsg.
     */
    fun updateEmailAddress(crmId: String, email: String, token: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.updateEmailAddress(crmId, email, token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                updateEmailMsg.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Sends both the current and new PIN in one call, and publishes the reply to resetPinMsg.
     */
    fun changeResetPin(crmId: String, currentPin: String, newPin: String, token: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.changeResetPin(crmId, currentPin, newPin, token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                resetPinMsg.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * First step of a mobile number change, which sends the new number. Step 2 sends crmId, otp
     * and token.
     */
    fun updateMobileStep1(crmId: String, mobileNo: String, token: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.updateMobileStep1(crmId, mobileNo, token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                updateMobileStep1Msg.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Confirms the mobile change with the otp, and publishes to updateMobileStep2Msg.
     */
    fun updateMobileStep2(crmId: String, otp: String, token: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.updateMobileStep2(crmId, otp, token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UpdateMessage>() {
                            override fun onSuccess(data: UpdateMessage) {
                                updateMobileStep2Msg.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Fetches the full voucher statement into voucherStatementData. The service method called is
     * getUserVoucherStatementDetails, not a method of the same name.
     */
    fun getUserVoucherStatement(token: String, crmId: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.getUserVoucherStatementDetails(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherStatementData>() {
                            override fun onSuccess(data: VoucherStatementData) {
                                loading.value = false
                                voucherStatementData.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Fetches one voucher by voucherID into voucherDetailsData.
     */
    fun getUserVoucherDetails(token: String, crmId: String, voucherID: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.getUserVoucherDetails(token, crmId, voucherID)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherDetailsData>() {
                            override fun onSuccess(data: VoucherDetailsData) {
                                loading.value = false
                                voucherDetailsData.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Fetches the terms for one voucherID into voucherTermsData.
     */
    fun getUserVoucherTerms(token: String, crmId: String, voucherID: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.getUserVoucherTerms(token, crmId, voucherID)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherTermsData>() {
                            override fun onSuccess(data: VoucherTermsData) {
                                voucherTermsData.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Starts redemption of a voucher, sending locationPin, the user's pin and quantity as Strings.
     * The reply goes to voucherRedemptionStep1Res.
     */
    fun voucherRedemptionStep1(token: String, crmId: String, voucherID: String, locationPin: String, pin: String, quantity: String) {
        errorMessage.value = ""
        loading.value = true
        disposable.add(
                loginService.voucherRedemptionStep1(token, crmId, voucherID, locationPin, pin, quantity)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<VoucherRedemptionStep1Res>() {
                            override fun onSuccess(data: VoucherRedemptionStep1Res) {
                                voucherRedemptionStep1Res.value = data
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )
    }

    /**
     * Loads the user's own preferences into userPreferences. Here loading is raised before
     * errorMessage is cleared, the reverse of the earlier methods.
     */
    fun getUserPrefereceList(token: String, crmId: String) {
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.getUserPreference(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<AllPreferences>() {
                            override fun onSuccess(data: AllPreferences) {
                                loading.value = false
                                userPreferences.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )
    }

    /**
     * Loads the profile details for crmId into userProfile.
     */
    fun getUserProfile(token: String, crmId: String) {
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.getUserProfile(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<UserProfileDetails>() {
                            override fun onSuccess(data: UserProfileDetails) {
                                loading.value = false
                                userProfile.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )
    }

    /**
     * Loads the full preference catalogue into allPreferencesData, using the service's
     * getPreference call.
     */
    fun getAllPreferenceList(token: String, crmId: String) {
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.getPreference(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<AllPreferences>() {
                            override fun onSuccess(data: AllPreferences) {
                                loading.value = false
                                allPreferencesData.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )
    }

    /**
     * Loads salutations without a token. Only a reply whose success is exactly true reaches
     * allSalutationsData.
     */
    fun getAllSalutations() {
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.getSalutations()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<AllSalutations>() {
                            override fun onSuccess(data: AllSalutations) {
                                // A success of false or null takes the else branch. That branch
                                // sets loading false and errorMessage to the fixed text, leaves
                                // error untouched and does not publish the reply.
                                if (data.success == true) {
                                    loading.value = false
                                    allSalutationsData.value = data
                                } else {
                                    loading.value = false
                                    errorMessage.value = "Error in loading Salutations"
                                }

                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )
    }

    /**
     * Loads the country list with the same success-flag check as getAllSalutations, publishing to
     * allCountriesData only when success is true.
     */
    fun getAllCountries(token: String = "") {
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.getAllCountries()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<AllSalutations>() {
                            override fun onSuccess(data: AllSalutations) {

                                // Worked case: a reply with success null skips allCountriesData
                                // and sets errorMessage to the countries text, while error keeps
                                // its previous value.
                                if (data.success == true) {
                                    loading.value = false
                                    allCountriesData.value = data
                                } else {
                                    loading.value = false
                                    errorMessage.value = "Error in loading Countries"
                                }
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )
    }

    //on Logout service call
    fun logout(token: String, crmId: String) {
        // Cleared before the call so the later "done" arrives as a fresh change for this logout.
        logoutDone.value = ""
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.logout(token, crmId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<LogoutResponse>() {
                            override fun onSuccess(data: LogoutResponse) {
                                // A successful logout explicitly clears the shared error flag. The
                                // reply body is not read; only its arrival matters.
                                error.value = false
                                loading.value = false
                                logoutDone.value = "done"
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )

    }

    //on Login service call
    fun getLogin(email: String, password: String, token: String, deviceID: String, languageId: String) {
        // All three resets happen before the request, so observers of errorMessage and
        // lockscreenError see the previous attempt's state cleared at once.
        loading.value = true
        errorMessage.value = ""
        lockscreenError.value = null

        disposable.add(
                loginService.getLogin(email, password, token, deviceID, languageId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<LoginAPIData>() {
                            override fun onSuccess(data: LoginAPIData) {
                                // Only an explicit false counts as failure; a null success falls
                                // through to the branch that publishes the reply as a login.
                                if (data.success == false) {

                                    // status 1002: show the lock screen message and link
                                    if (data.status != null && data.status == 1002) {
                                        // Kotlin's toString() on a nullable value returns the text
                                        // "null", so a missing message or link still builds a
                                        // LockLinkData with that literal text.
                                        lockscreenError.value = LockLinkData(data.message.toString(), data.link.toString())
                                    } else {
                                        // The null check must come first because size is read only
                                        // after it. Only the first entry of the list is shown.
                                        if (data.errorMessages != null && data.errorMessages.size > 0) {
                                            errorMessage.value = data.errorMessages[0]
                                        } else {
                                            // An empty or missing message list still produces
                                            // a non-empty `errorMessage`. The reply is therefore
                                            // never shown as a failure with no text.
                                            errorMessage.value = "------"
                                        }
                                    }
                                } else {
                                    // The qualified this is needed because the callback parameter
                                    // named data shadows the ViewModel's data field.
                                    this@LoginViewModel.data.value = data
                                }

                                // Reached for both successful and refused logins, so a refused
                                // login is reported through errorMessage or lockscreenError and
                                // never through error.
                                error.value = false
                                loading.value = false
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }
                        })
        )

    }

    /**
     * Sends token, crmId and languageId and publishes the MenuOrderData reply to the
     * checkForceUpdate field, whatever the reply contains.
     */
    fun checkForceUpdate(token: String, crmId: String, languageId: String) {
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.checkForceUpdate(token, crmId, languageId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<MenuOrderData>() {
                            override fun onSuccess(data: MenuOrderData) {
                                loading.value = false
                                checkForceUpdate.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )
    }

    /**
     * Verifies a PIN for crmId. password is forwarded as the PIN value, and every reply goes to
     * validatePinData with error reset to false.
     */
    fun checkValidPIN(crmId: String, password: String, token: String) {
        loading.value = true
        errorMessage.value = ""
        disposable.add(
                loginService.checkValidPIN(crmId, password, token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<LoginAPIData>() {
                            override fun onSuccess(data: LoginAPIData) {
                                validatePinData.value = data
                                error.value = false
                                loading.value = false

                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )

    }

    /**
     * Fetches the login keys without arguments and publishes them to loginKeysData.
     */
    fun getKeys() {
        loading.value = true
        errorMessage.value = ""

        disposable.add(
                loginService.getKeys()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<LoginKeysData>() {
                            override fun onSuccess(data: LoginKeysData) {
                                loading.value = false
                                loginKeysData.value = data
                            }

                            override fun onError(e: Throwable) {
                                errorMessage.value = e?.message ?: e.toString()
                                error.value = true
                                loading.value = false
                            }

                        })
        )
    }

    /**
     * Runs when the owning screen is finished for good. Clearing the composite disposes every
     * pending request, so no callback writes into these LiveData fields afterwards.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }
}
