package com.ralmemex.dep.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.RoundRectCornerImageView
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.MembershipPlans

private const val ARG_PARAM1 = "name"
private const val ARG_PARAM2 = "duration"
private const val ARG_PARAM3 = "price"
private const val ARG_PARAM4 = "description"
private const val ARG_PARAM5 = "showRenew"
private const val ARG_PARAM6 = "cardImage"

/**
 * Shows the details of a membership plan and, if wanted, a button to renew it.
 * Use the [RenewMembershipDetails.newInstance] factory method to
 * create an instance of this fragment.
 */
class RenewMembershipDetails : Fragment() {
    private var name: String? = null
    private var duration: String? = null
    private var price: String? = null
    private var description: String? = null
    private var showRenew: Boolean? = null
    private var cardImage: String? = null

    // Set once the views are filled so that onStart doesn't fill them again
    var alreadyAdded = false
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come only from newInstance. A missing "showRenew" reads as false, so the renew
        // button is hidden.
        arguments?.let {
            alreadyAdded = false
            name = it.getString(ARG_PARAM1)
            duration = it.getString(ARG_PARAM2)
            price = it.getString(ARG_PARAM3)
            description = it.getString(ARG_PARAM4)
            cardImage = it.getString(ARG_PARAM6)
            showRenew = it.getBoolean(ARG_PARAM5)
        }
    }

    /**
     * fillData sets a click listener and starts an image load, so it runs only once for each
     * view; onCreateView clears the flag, so a recreated view is filled again.
     */
    override fun onStart() {
        super.onStart()
        if (!alreadyAdded)
        {
            alreadyAdded = true
            fillData()
        }
    }

    fun fillData(){
        // Each label is the string resource followed directly by the value; a null value is shown
        // as the text "null".
        requireView().findViewById<TextView>(R.id.planName).text =  getString(R.string.common_category) + name
        requireView().findViewById<TextView>(R.id.planDuration).text = getString(R.string.plan_duration) + duration
        requireView().findViewById<TextView>(R.id.planPrice).text =  getString(R.string.common_price) + price
        // An empty or missing description leaves the details view as the layout has it.
        if (description != "" && description != null )
        {
            // Adds a non-breaking space after each list item tag so the text doesn't start right
            // at the bullet.
            val html = description!!.replace("<li>", "<li>&nbsp;")
            requireView().findViewById<TextView>(R.id.planDetails).setLinkTextColor(ContextCompat.getColor(context!!,R.color.link_color));
            // The mode flag form of Html.fromHtml needs API 24 or higher.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                requireView().findViewById<TextView>(R.id.planDetails).text = Html.fromHtml(html,
                    Html.FROM_HTML_MODE_COMPACT)
            } else {
                requireView().findViewById<TextView>(R.id.planDetails).text = Html.fromHtml(html)
            }
        }

        // The stored value is only the file name. A null cardImage makes the path end in "null".
        val imageSrc =
            "https://hotel-portal.example/assets/uploads/card/" + cardImage
        val target: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable?>?
            ) {
                // requireView throws once the view is gone; the catch drops the image in that
                // case.
                try {
                    requireView().findViewById<RoundRectCornerImageView>(R.id.plan_image)
                        .setImageDrawable(resource)
                } catch (e: Exception) {
                    // the view may be gone by the time the image has loaded
                }
            }
        }
        // Glide is bound to this fragment's lifecycle, so the load stops when the fragment is
        // destroyed.
        Glide.with(this)
            .load(imageSrc)
            .into(target)


        // showRenew is a nullable Boolean, so null counts the same as false and hides the button.
        if (showRenew == true)
        {
            requireView().findViewById<Button>(R.id.renewBtn).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.renewBtn).setOnClickListener { startActivity(
                Intent(getContext(),MembershipPlans::class.java)
            ) }
        }else
        {
            requireView().findViewById<Button>(R.id.renewBtn).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(getString(R.string.membership_plans_details), hasBg = false)
        val fragmentFirebaseAnlytics = FragmentFirebaseAnlytics()
        // context!! throws if the fragment is not attached when it resumes.
        fragmentFirebaseAnlytics.addScreenTime(this::class.simpleName.toString(),context!!)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        alreadyAdded = false
        return inflater.inflate(R.layout.fragment_renew_membership_details, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }
    override fun onDetach() {
        super.onDetach()
        listener = null

    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment RenewMembershipDetails.
         */
        @JvmStatic
        fun newInstance(name: String, duration: String, price: String, description: String , showRenew: Boolean, cardImage: String) =
            RenewMembershipDetails().apply {
                // ARG_PARAM5 and ARG_PARAM6 are put in swapped order, but every value is stored
                // under the key that onCreate reads it with.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, name)
                    putString(ARG_PARAM2, duration)
                    putString(ARG_PARAM3, price)
                    putString(ARG_PARAM4, description)
                    putString(ARG_PARAM6, cardImage)
                    putBoolean(ARG_PARAM5, showRenew)
                }
            }
    }
}
