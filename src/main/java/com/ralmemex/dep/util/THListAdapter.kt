/*
 * Fills transaction history rows with property, outlet, date and amount, each led by a bold label
 * from string resources through fillText. The stored date text is parsed with a fixed pattern and
 * formatted again for display, using a Taiwan pattern unless the language id is "9". The property
 * logo loads through Glide, scaled to fit the view. Parsing runs before any image load, so a date
 * that does not match stops the bind early.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.model.TranasctionHistoryData
import java.text.SimpleDateFormat
import java.util.Locale

class THListAdapter (val items: ArrayList<TranasctionHistoryData>,val context: Context): RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.transaction_histroy_row, parent, false))
    }


    /**
     * Builds "<b>label</b> value" and parses it as HTML, so the label is bold and any markup
     * inside pName is also read as HTML; the two-argument fromHtml is used only above API M.
     */
    fun fillText(fieldName: TextView, pName: String, resId: Int) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            fieldName.text = Html.fromHtml("<b>" + context.getString(resId) + "</b> " + pName, Html.FROM_HTML_MODE_COMPACT)
        }
        else
            fieldName.text = Html.fromHtml("<b>"+context.getString(resId)+"</b> "+pName)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        fillText(holder.propertyName,"${items[position].property}",R.string.transaction_history_property_name)
        fillText(holder.th_outlet,"${items[position].outlet}",R.string.transaction_history_outlet_name)
        val date="${items[position].date}"

        val outputFormat: SimpleDateFormat
        // For any id other than "9", the pattern comes from a resource and uses Locale.TAIWAN; for
        // "9", a fixed pattern such as day/short month/year | 12-hour time is used with the
        // default locale.
        if(AppData(context).getLanguageId()!="9")
        {
            outputFormat = SimpleDateFormat(context.getString(R.string.date_time_taiwan_partren_full), Locale.TAIWAN)
        }
        else
            outputFormat = SimpleDateFormat("dd/MMM/yyyy | hh:mm a")

        // parse throws on text that does not match.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val parsedDate = inputFormat.parse(date)
        val dateToDisplay = outputFormat.format(parsedDate)


        // The logo file name comes from the record and goes straight into the path.
        val path= "https://assets.hotel-portal.example/assets/uploads/property/${items[position].logo}?111"

        Glide.with(context)
            .load(path)
            .apply(RequestOptions.fitCenterTransform())
            .into(object : DrawableImageViewTarget(holder.imageHolder) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.imageHolder.setImageDrawable(resource)
                }
            })
        dateToDisplay?.let {
            holder.th_date?.text="Date & Time: $it"

        }
        // This replaces the text set just above with the bold label and formatted date, and it
        // needs th_date to be non-null.
        fillText(holder.th_date!!,"$dateToDisplay",R.string.transaction_history_date_amp_time)
        // The amount reads as the currency code, a space, then the total, and it throws if
        // currency is null.
        fillText(holder.th_amount,items[position].currency!!.code+" "+items[position].totalAmount,R.string.transaction_history_spent_amount)
    }




}
