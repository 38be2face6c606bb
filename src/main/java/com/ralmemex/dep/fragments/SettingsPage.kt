/*
 * Drives a settings screen where the user picks a country and then one of that country's languages
 * from two spinners. The spinners are filled from language data stored in AppData. fillData builds
 * three parallel country lists, and changeSelectedCountry refills the language spinner whenever
 * the country changes. Saving the choice, from the done button or from a successful profile
 * update, writes the IDs to AppData, clears cached menu data and filters, and restarts the app.
 * When the user is logged in, view-model observers handle loading state and errors, and send the
 * user back to login on session expiry.
 */
package com.ralmemex.dep.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.gson.internal.LinkedTreeMap
import com.ralmemex.dep.R
import com.ralmemex.dep.model.UpdateMessage
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.LoginViewModel
import com.ralmemex.dep.viewmodel.UserdataViewModel

class SettingsPage : Fragment() {
	private var listener: OnFragmentInteractionListener? = null
	/**
	 * Reset in onCreateView and set in onStart, so fillData and the button wiring run once per
	 * created view, not on every onStart.
	 */
	var alreadyLoaded = false
	lateinit var menudataViewModel: UserdataViewModel
	lateinit var loginViewModel: LoginViewModel
	var languageIDArr: ArrayList<String>? = null
	var languageListArr: ArrayList<String>? = null
	lateinit var languageArrayAdapter: ArrayAdapter<String>
	lateinit var countryListArr: ArrayList<String>
	lateinit var countryIDListArr: ArrayList<String>
	/**
	 * When true, the next country onItemSelected callback is swallowed once, so the programmatic
	 * initial selection does not overwrite the saved-language preselection.
	 */
	var ignoreCountryData = false
	/**
	 * Indexed like countryListArr and countryIDListArr: entry i holds the language maps of country
	 * i.
	 */
	lateinit var allLanguageListData: ArrayList<ArrayList<LinkedTreeMap<*, *>>>

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		alreadyLoaded = false
		loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
		menudataViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)
		// Observers are only attached for logged-in users, so for guests nothing reacts to
		// view-model loading or errors.
		if (AppData(context).checkLoggedIn()) {
			observeViewModel()
		}
		return inflater.inflate(R.layout.fragment_settings_page, container, false)
	}

	fun observeViewModel() {
		val container = (activity) as DashboardContainer
		loginViewModel.errorMessage.observe(this.viewLifecycleOwner, { errorMsg ->
			if (errorMsg != "") {
				when (errorMsg) {
					"HTTP 401 Unauthorized", "HTTP 401 ", "Session expired or invalid" -> {
						AppData(context).clearLoginDetails()
						Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_LONG).show()
						val loginIntent = Intent(context, LoginActivity::class.java)
						startActivity(loginIntent)
						container.finish()
						return@observe
					}
				}
				if (errorMsg != "") {
					Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
				}
			}
		})
		loginViewModel.updateProfile.observe(this.viewLifecycleOwner, { updateMessage ->
			if (updateMessage.success == true) {
				val appData = AppData(requireContext())
				// ArrayAdapter item IDs equal positions, so selectedItemId indexes the parallel
				// languageIDArr.
				appData.setLanguageId(languageIDArr!![view?.findViewById<Spinner>(R.id.languageList)!!.selectedItemId.toInt()])
				languageUpdatedSuccefully()
			} else {
				// Status 404 gets its own message and every other failure shows the generic error.
				// A 401 also shows that generic toast before the logout below.
				when (updateMessage.status) {
					404 -> {
						Toast.makeText(context, getString(R.string.error_message_customer_not_found), Toast.LENGTH_SHORT).show()
					}
					else -> {
						Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
					}
				}
				if (updateMessage.status == 401) {
					AppData(context).clearLoginDetails()
					Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
					val loginIntent = Intent(context, LoginActivity::class.java)
					startActivity(loginIntent)
					container.finish()
				}
			}
		})

		// Both view models drive the same container spinner, so whichever emits last decides
		// whether loading is shown.
		loginViewModel.loading.observe(viewLifecycleOwner, { isLoading ->
			if (isLoading == true) {
				container.showLoading()
			} else {
				container.hideLoading()
			}
		})


		menudataViewModel.errorMessage.observe(this.viewLifecycleOwner, { error ->
			Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show()
		})
		menudataViewModel.loading.observe(this.viewLifecycleOwner, { isLoading ->
			if (isLoading == true) {
				container.showLoading()
			} else {
				container.hideLoading()
			}
		})
	}

	/**
	 * Rebuilds the language lists for country index ind. With selectLanguage, it preselects the
	 * language whose language_id matches the saved one; if several match, the last wins, and if
	 * none match, index 0 is used.
	 */
	fun changeSelectedCountry(ind: Int, selectLanguage: Boolean = false) {
		if (languageIDArr == null) {
			languageIDArr = java.util.ArrayList()
			languageListArr = java.util.ArrayList()
		} else {
			languageIDArr!!.clear()
			languageListArr!!.clear()
		}
		var selectedLangInd = 0
		val languagesList = allLanguageListData[ind]
		if (selectLanguage) {
			val appData = AppData(context)
			val selectedLang = appData.getLanguageId()
			languagesList.forEachIndexed { index, language ->
				if (language["language_id"] == selectedLang)
					selectedLangInd = index
				languageIDArr!!.add(language["language_id"].toString())
				languageListArr!!.add(language["language_name"].toString())
			}
		} else {
			languagesList.forEach { language ->
				languageIDArr!!.add(language["language_id"].toString())
				languageListArr!!.add(language["language_name"].toString())
			}
		}

		// The adapter is created only the first time. Later calls just notify it and reset the
		// selection to the first language.
		if (view?.findViewById<Spinner>(R.id.languageList)!!.adapter == null) {
			languageArrayAdapter = object : ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, languageListArr!!) {
				override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
					val view = super.getDropDownView(position, convertView, parent) as TextView
					// The currently selected row is drawn yellow with white text. Other rows
					// alternate grey shades: positions 1 and 3 get Light2GreyColor, while 0 and 2
					// get LightGreyColor.
					if (this@SettingsPage.view?.findViewById<Spinner>(R.id.languageList)!!.selectedItemPosition == position) {
						view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
						view.setBackgroundResource(R.color.color_yellow)
					} else {
						if (position % 2 == 1) {
							view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
							view.setBackgroundResource(R.color.Light2GreyColor)
						} else {
							view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
							view.setBackgroundResource(R.color.LightGreyColor)
						}
					}
					return view
				}
			}
			languageArrayAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
			view?.findViewById<Spinner>(R.id.languageList)!!.adapter = languageArrayAdapter
		} else {
			languageArrayAdapter.notifyDataSetChanged()
			view?.findViewById<Spinner>(R.id.languageList)!!.setSelection(0)
		}
		// Runs after the reset to 0 above, so on a refill the saved language still wins.
		if (selectLanguage)
			view?.findViewById<Spinner>(R.id.languageList)!!.setSelection(selectedLangInd)
	}

	override fun onResume() {
		super.onResume()
		val container = (activity) as DashboardContainer
		// Sets the dashboard top bar title for this screen and records screen time under this
		// class's simple name.
		container.setUpTopBar(getString(R.string.title_settings), true, false,true)
		val fragmentFirebaseAnlytics = FragmentFirebaseAnlytics()
		fragmentFirebaseAnlytics.addScreenTime(this::class.simpleName.toString(), requireContext())
	}

	override fun onStart() {
		super.onStart()
		if (!alreadyLoaded) {
			alreadyLoaded = true
			val appData = AppData(context)
			fillData(appData)
			// The done button stores both chosen IDs locally and restarts, without any server
			// call. Both lookups use item IDs as list indexes.
			view?.findViewById<Button>(R.id.dialogDoneBtn)!!.setOnClickListener {
				appData.setLanguageId(languageIDArr!![view?.findViewById<Spinner>(R.id.languageList)!!.selectedItemId.toInt()])
				appData.setSettingsCountry(countryIDListArr[view?.findViewById<Spinner>(R.id.countryList)!!.selectedItemId.toInt()])
				languageUpdatedSuccefully()
			}
		}
	}

	/**
	 * A language ID of "9" maps the local language to "en", and any other ID maps it to "bo".
	 * Cached menu data and filters are cleared so they reload in the new language after the
	 * restart.
	 */
	fun languageUpdatedSuccefully() {
		val appData = AppData(context)
		if (appData.getLanguageId() == "9")
			appData.setLocalLang("en")
		else
			appData.setLocalLang("bo")
		appData.saveMenuData(null)
		appData.clearAllFilters()
		triggerRestart(context as DashboardContainer)
	}

	/**
	 * Starts the launcher activity as a fresh task and then terminates the process.
	 */
	fun triggerRestart(context: Activity) {
		val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
		context.startActivity(Intent.makeRestartActivityTask(launchIntent!!.component))
		Runtime.getRuntime().exit(0)
		val appData = AppData(context)
		appData.setISStarted(true)
	}

	fun fillData(appData: AppData) {
		countryListArr = ArrayList()
		countryIDListArr = ArrayList()
		allLanguageListData = ArrayList()
		// Each country map is read for region_id, region_name and a language list. If no region_id
		// matches the saved country, position 0 is used, and with duplicates the last match wins.
		val allAppLanguages = appData.getAllLanguagesData() as ArrayList<LinkedTreeMap<String, Any>>
		var selectedCountryPosition = 0
		val selectedCountry = appData.getSettingsCountry()
		allAppLanguages.forEachIndexed { index, country ->
			if (country["region_id"] == selectedCountry) selectedCountryPosition = index
			countryListArr.add(country["region_name"].toString())
			countryIDListArr.add(country["region_id"].toString())
			allLanguageListData.add(country["language"] as ArrayList<LinkedTreeMap<*, *>>)
		}
		// Country list adapter that highlights the selected entry
		val countryArrayAdapter = object : ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, countryListArr) {
			override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
				val view = super.getDropDownView(position, convertView, parent) as TextView
				if (this@SettingsPage.view?.findViewById<Spinner>(R.id.countryList)!!.selectedItemPosition == position) {
					view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
					view.setBackgroundResource(R.color.color_yellow)
				} else {
					if (position % 2 == 1) {
						view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
						view.setBackgroundResource(R.color.Light2GreyColor)
					} else {
						view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
						view.setBackgroundResource(R.color.LightGreyColor)
					}
				}
				return view
			}
		}
		countryArrayAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
		view?.findViewById<Spinner>(R.id.countryList)!!.adapter = countryArrayAdapter

		// A user's country choice refills the languages without preselecting the saved one, so the
		// first language of the new country is shown.
		view?.findViewById<Spinner>(R.id.countryList)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				if (ignoreCountryData) {
					ignoreCountryData = false
				} else {
					changeSelectedCountry(position, false)
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {

			}
		}
		// The flag must be set before setSelection, because the resulting onItemSelected arrives
		// afterwards. The direct call with true then loads the languages and selects the saved
		// one.
		ignoreCountryData = true
		view?.findViewById<Spinner>(R.id.countryList)!!.setSelection(selectedCountryPosition)
		changeSelectedCountry(selectedCountryPosition, true)
	}

	/**
	 * Forwards the URI to the attached listener, if any; nothing in this class assigns listener.
	 */
	fun onButtonPressed(uri: Uri) {
		if (listener != null) {
			listener!!.onFragmentInteraction(uri)
		}
	}

	override fun onDetach() {
		super.onDetach()
		// Dropping the listener on detach avoids calling into an activity that is no longer
		// attached.
		listener = null
	}

	interface OnFragmentInteractionListener {
		fun onFragmentInteraction(uri: Uri)
	}
}
