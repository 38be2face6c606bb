/*
 * Lets the user pick a country, city and language in a dialog, then loads the membership plans for
 * that city and lists them. onCreate gets the ViewModel and registers observers. onStart requests
 * the country and city data once. When that data arrives, the observer builds the dialog, fills
 * the country spinner, and calls changeSelectedCountry to fill the city and language spinners. The
 * Done button sends the chosen city and language ids to getPlansByCity, and the plansByCityDetails
 * observer shows the result. The change-plans icon reopens the same dialog, which is only created
 * once the country data has arrived.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralmemex.dep.R
import com.ralmemex.dep.model.CountryCityData
import com.ralmemex.dep.model.LanguageCountryData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.PlansListAdapter
import com.ralmemex.dep.viewmodel.UserdataViewModel

import java.util.Locale

class MembershipPlans : AppCompatActivity() {
    lateinit var menudataViewModel: UserdataViewModel
    /**
     * allCitiesListData and allLanguageListData are index-aligned with countryListArr, so entry i
     * of each belongs to country i of the country spinner.
     */
    lateinit var allCitiesListData:ArrayList<ArrayList<CountryCityData>>
    lateinit var allLanguageListData:ArrayList<ArrayList<LanguageCountryData>>
    lateinit var countryListArr:ArrayList<String>
    /**
     * cityListArr holds the display names plus a leading "Choose city" entry, so it is one longer
     * than cityIDArr. languageListArr and languageIDArr have no placeholder and line up position
     * for position.
     */
    var cityListArr:ArrayList<String>? = null
    lateinit var cityArrayAdapter:ArrayAdapter<String>
    lateinit var languageArrayAdapter:ArrayAdapter<String>
    var languageListArr:ArrayList<String>? = null
    var cityIDArr:ArrayList<String>? = null
    var languageIDArr:ArrayList<String>? = null
    var selectedLangaugeID = ""
    /**
     * Makes onStart request the country data only once per activity instance. onCreate resets it
     * to false.
     */
    var alreadyAdded = false
    /**
     * mAlertDialog is the country and city dialog. dialog is the loading dialog, which is non-null
     * only while it is showing.
     */
    var mAlertDialog: AlertDialog? = null
    var dialog : AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership_plans)
        alreadyAdded = false
        // ViewModelProvider(this) scopes the ViewModel to this activity. It must be assigned
        // before observeViewModel reads its LiveData.
        menudataViewModel = ViewModelProvider(this).get(UserdataViewModel::class.java)
        observeViewModel()

        findViewById<ImageView>(R.id.show_menu_1).setOnClickListener {
            onBackPressed()
        }

    }

    override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate and wraps the context in the locale stored in AppData.localLang, so
        // string resources resolve in that language.
        val localeUpdatedContext: ContextWrapper = ContextWrapper.wrap(newBase, Locale(AppData(newBase).getLocalLang()))
        super.attachBaseContext(localeUpdatedContext)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen returns to the foreground. Without this flag, each
        // return would fetch again, and the observer would build a fresh dialog each time.
        if (!alreadyAdded) {
            alreadyAdded = true
            menudataViewModel.getCountryCityData()
        }

        // Assigned on every onStart, so each call replaces the previous listener rather than
        // adding another one. There is no dialog before the country data has arrived.
        findViewById<ImageView>(R.id.changePlans).setOnClickListener {
            mAlertDialog?.show()
        }
    }

    fun showCountryCityDialog() {
        // Inflates and shows the dialog right away. The caller fills its spinners afterwards.
        // Because it cannot be cancelled, the only way to close it is Done with a real city
        // chosen.
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_country_city, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        mAlertDialog = mBuilder.show()
        mAlertDialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        mAlertDialog!!.setCancelable(false)
        mAlertDialog!!.findViewById<Button>(R.id.dialogDoneBtn).setOnClickListener {
            // For an ArrayAdapter, the item id equals the position, so these values are spinner
            // positions.
            val countrySelindex = mAlertDialog!!.findViewById<Spinner>(R.id.countryList).selectedItemId
            val citySelindex =  mAlertDialog!!.findViewById<Spinner>(R.id.cityList).selectedItemId

            // Position 0 is the "Choose city" placeholder, so a toast is shown and the dialog
            // stays open.
            if (citySelindex.toInt() == 0)
                Toast.makeText(this, getString(R.string.error_message_city_selection), Toast.LENGTH_SHORT).show()
            else{

                val languageSelindex =  mAlertDialog!!.findViewById<Spinner>(R.id.languageList).selectedItemId
                // The city spinner starts with a "Choose city" entry, so shift by one
                val selectedCityID = cityIDArr!![(citySelindex.toInt()) - 1]
                // The language index is used unshifted because its list has no placeholder. For
                // example, city position 3 maps to cityIDArr[2], while language position 1 maps to
                // languageIDArr[1]. A country without languages has no selection and sends none.
                val selectedLangaugeID = languageIDArr!!.getOrElse(languageSelindex.toInt()) { "" }

                // The result comes back through the plansByCityDetails observer, not as a return
                // value.
                menudataViewModel.getPlansByCity(selectedCityID, selectedLangaugeID)

                // Copies the chosen country and city names onto the main screen labels.
                val cText = findViewById<TextView>(R.id.countryText)
                cText.text = mAlertDialog!!.findViewById<Spinner>(R.id.countryList).selectedItem.toString()
                val cityText = findViewById<TextView>(R.id.cityText)
                cityText.text = mAlertDialog!!.findViewById<Spinner>(R.id.cityList).selectedItem.toString()

                // The dialog is dismissed, not discarded, so the change-plans icon can show it
                // again with its spinners intact.
                mAlertDialog!!.dismiss()
            }
        }
    }

    fun observeViewModel() {
        // Each emission installs a new layout manager and a new adapter, replacing the whole list.
        menudataViewModel.plansByCityDetails.observe(this, Observer { data ->
            findViewById<RecyclerView>(R.id.th_plan_list_view).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.th_plan_list_view).adapter = PlansListAdapter(data, this, this)

            // An empty result hides the list and shows the no-data panel. Any other size reverses
            // this.
            if (data.size == 0) {
                findViewById<RecyclerView>(R.id.th_plan_list_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.noDataFound).visibility = View.VISIBLE
            }else{
                findViewById<RecyclerView>(R.id.th_plan_list_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.noDataFound).visibility = View.GONE
            }

        })

        // Each emission builds a new dialog through showCountryCityDialog and overwrites mAlertDialog.
        // The spinners filled below belong to that new dialog.
        menudataViewModel.countryCityData.observe(this, Observer { data ->

            showCountryCityDialog()

            countryListArr = ArrayList()
            allCitiesListData = ArrayList()
            allLanguageListData = ArrayList()

            // Only countries that have at least one city are offered
            for (i in data.indices){
                // The language list is only asserted non-null for countries that have cities. For
                // example, countries A (2 cities), B (0 cities) and C (1 city) give countryListArr
                // = [A, C], with cities and languages at the same indices.
                val cityData =  data[i].city!!
                val languageData =  data[i].language
                if (cityData.size > 0) {
                    countryListArr.add(data[i].region_name!!)
                    allCitiesListData.add(cityData)
                    allLanguageListData.add(languageData!!)
                }
            }

            val countrySpinnerItem = object :
                ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    countryListArr
                ) {
                // Dropdown rows use this style: the currently selected row is yellow with white
                // text, and the other rows alternate between two greys by odd or even position.
                // The city and language adapters use the same scheme.
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getDropDownView(position, convertView, parent) as TextView
                    if (mAlertDialog!!.findViewById<Spinner>(R.id.countryList).selectedItemPosition == position) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
                        view.setBackgroundResource(R.color.color_yellow)
                    } else if (position % 2 == 1) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.Light2GreyColor)
                    } else {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.LightGreyColor)
                    }
                    return view
                }
            }

            countrySpinnerItem.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
            mAlertDialog!!.findViewById<Spinner>(R.id.countryList).adapter = countrySpinnerItem

            // Picking a country rebuilds the city and language choices for that country's index.
            mAlertDialog!!.findViewById<Spinner>(R.id.countryList).onItemSelectedListener = object:
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    changeSelectedCountry(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

            // Called explicitly so that the city and language spinners hold the first country's
            // entries without waiting for a selection callback; with no country there are none.
            if (countryListArr.size > 0) changeSelectedCountry(0)
        })

        // When online, only a non-empty message shows the generic server-error toast. When
        // offline, the network toast always shows, even for an empty message.
        menudataViewModel.errorMessage.observe(this, Observer {
            val ns =  Network_status()
            if (ns.isOnline(this)) {
                if (it != "") {
                    Toast.makeText(
                        this,
                        getString(R.string.common_server_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.networknotavailable),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
        // Only true shows the loading dialog. False or null hides it.
        menudataViewModel.loading.observe(this, Observer {
            if (it == true){
                showLoading()
            }else
                hideLoading()
        })
    }

    /**
     * The first call creates the four lists. Later calls clear and refill the same instances,
     * because the city and language ArrayAdapters keep references to these lists and would not see
     * new list objects.
     */
    fun changeSelectedCountry( ind:Int){
        if(cityListArr == null){
            cityListArr = ArrayList()
            cityIDArr = ArrayList()
            languageIDArr = ArrayList()
            languageListArr = ArrayList()
        }else{
            cityIDArr!!.clear()
            cityListArr!!.clear()
            languageIDArr!!.clear()
            languageListArr!!.clear()
        }

        // The placeholder always sits at position 0, which the Done handler rejects and offsets by
        // one.
        cityListArr!!.add("Choose city")
        val cityerDataArr = allCitiesListData[ind]
        val languageDataArr = allLanguageListData[ind]

        for (c in cityerDataArr.indices){
            cityListArr!!.add(cityerDataArr[c].city_name!!)
            cityIDArr!!.add(cityerDataArr[c].city_id!!)
        }

        for (c in languageDataArr.indices){
            languageIDArr!!.add(languageDataArr[c].language_id!!)
            languageListArr!!.add(languageDataArr[c].language_name!!)
        }

        // The city spinner has no adapter only the first time a given dialog is filled. Each new
        // dialog from the countryCityData observer therefore gets new adapters bound to the shared
        // lists.
        if(mAlertDialog!!.findViewById<Spinner>(R.id.cityList).adapter == null){
            cityArrayAdapter = object :
                ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    cityListArr!!
                ) {
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getDropDownView(position, convertView, parent) as TextView
                    if (mAlertDialog!!.findViewById<Spinner>(R.id.cityList)
                            .selectedItemPosition == position
                    ) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
                        view.setBackgroundResource(R.color.color_yellow)
                    } else if (position % 2 == 1) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.Light2GreyColor)
                    } else {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.LightGreyColor)
                    }
                    return view
                }
            }

            cityArrayAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
            mAlertDialog!!.findViewById<Spinner>(R.id.cityList).adapter = cityArrayAdapter

            languageArrayAdapter = object :
                ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    languageListArr!!
                ) {
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getDropDownView(position, convertView, parent) as TextView
                    if (mAlertDialog!!.findViewById<Spinner>(R.id.languageList)
                            .selectedItemPosition == position
                    ) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
                        view.setBackgroundResource(R.color.color_yellow)
                    } else if (position % 2 == 1) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.Light2GreyColor)
                    } else {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.LightGreyColor)
                    }
                    return view
                }
            }
            languageArrayAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
            mAlertDialog!!.findViewById<Spinner>(R.id.languageList).adapter = languageArrayAdapter

        }else{
            // On later calls the lists were already refilled in place, so a notify is enough. Both
            // spinners then reset to position 0: the city back to "Choose city" and the language
            // to its first entry.
            languageArrayAdapter.notifyDataSetChanged()
            mAlertDialog!!.findViewById<Spinner>(R.id.languageList).setSelection(0)
            cityArrayAdapter.notifyDataSetChanged()
            mAlertDialog!!.findViewById<Spinner>(R.id.cityList).setSelection(0)
        }
    }

    fun showLoading(){
        // Prevents stacking a second loading dialog while one is already showing.
        if (dialog != null) return
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        dialog = mBuilder.show()
        dialog?.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    fun hideLoading(){
        if (dialog != null) {
            dialog!!.dismiss()
            // Clearing the reference lets the next showLoading create a new dialog.
            dialog = null
        }
    }
}
