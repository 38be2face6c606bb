/*
 * Binds each PlansByCityDetailsData to one card, in list order. Each bind sets every text, hides
 * the button and starts an image load, so a recycled card never keeps values from a previous plan.
 * The Context inflates and supplies strings, and the Activity scopes Glide's loads to its
 * lifecycle.
 */
package com.ralmemex.dep.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralmemex.dep.R
import com.ralmemex.dep.model.PlansByCityDetailsData

/**
 * One plan card per row, laid out like the plan details screen (fragment_renew_membership_details)
 * without its renew button: name, card image, duration, price and description.
 */
class PlansListAdapter(val items: ArrayList<PlansByCityDetailsData>, val context: Context, val activity: Activity) :
    RecyclerView.Adapter<PlansListAdapter.PlanViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val cellForRow = LayoutInflater.from(context).inflate(R.layout.fragment_renew_membership_details, parent, false)
        return PlanViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val item = items[position]
        // Each label is a string resource followed by the value. A null field prints as "null".
        // Example: a price label, symbol "S$" and price "350" end in "S$350".
        holder.planName.text = context.getString(R.string.common_category) + item.name
        holder.planDuration.text = context.getString(R.string.plan_duration) + item.duration
        holder.planPrice.text = context.getString(R.string.common_price) + item.symbol + item.price
        // A null description becomes empty text.
        val description = item.plan_description ?: ""
        // FROM_HTML_MODE_COMPACT needs API 24 or later, which this check selects; older versions
        // use the one-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            holder.planDetails.text = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
        else
            holder.planDetails.text = Html.fromHtml(description)
        holder.renewBtn.visibility = View.GONE
        // The image URL is the plans base URL followed directly by cardimage.
        Glide.with(activity).load(Constants.CMS_BASE_IMAGES_PLANS_URL + item.cardimage).into(holder.planImage)
    }

    class PlanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val planName: TextView = view.findViewById(R.id.planName)
        val planDuration: TextView = view.findViewById(R.id.planDuration)
        val planPrice: TextView = view.findViewById(R.id.planPrice)
        val planDetails: TextView = view.findViewById(R.id.planDetails)
        /**
         * plan_image must be a RoundRectCornerImageView in the inflated layout.
         */
        val planImage: RoundRectCornerImageView = view.findViewById(R.id.plan_image)
        val renewBtn: Button = view.findViewById(R.id.renewBtn)
    }
}
