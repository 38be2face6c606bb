/*
 * Binds voucher statement entries to the rows of one view-all tab, showing the localized title,
 * one count chosen by tabIndex, the formatted expiry and the image. onCreateViewHolder inflates
 * the tab row into a VS_VT_VIEW_ALL_ViewHolder, and onBindViewHolder fills it from items. tabIndex
 * is fixed at construction, so each adapter instance serves one tab.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.model.VoucherStatementDataDetails
import java.text.SimpleDateFormat
import java.util.Locale

class VSVoucherViewAllAdapter(
    val items: ArrayList<VoucherStatementDataDetails>,
    val context: Context,
    val tabIndex : Int

):
    RecyclerView.Adapter<VS_VT_VIEW_ALL_ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VS_VT_VIEW_ALL_ViewHolder {
        val inflater = LayoutInflater.from(context)
        return VS_VT_VIEW_ALL_ViewHolder(inflater.inflate(R.layout.fragment_view_all__voucers_tab_row, parent, false))
    }

    override fun onBindViewHolder(holder: VS_VT_VIEW_ALL_ViewHolder, position: Int) {
        val dataItem = items[position]

        if(AppData(context).getLanguageId() == "9")
            holder.tv_title?.text = dataItem.description.toString()
        else
            holder.tv_title?.text = dataItem.descriptionLocal.toString()

        // tabIndex 0 shows active, 1 shows redeemed and 2 shows Transfered; any other value sets
        // no sub-heading text.
        when (tabIndex) {
            0 -> {
                holder.tv_subHeading?.text = dataItem.active.toString()
            }
            1 -> {
                holder.tv_subHeading?.text = dataItem.redeemed.toString()
            }
            2 -> {
                holder.tv_subHeading?.text = dataItem.Transfered.toString()
            }
        }

        // toString turns a null expiryDate into the text "null".
        val voucheExpiry = dataItem.expiryDate.toString()
        // The expiry is parsed as year-month-day and reformatted, with the default-locale pattern
        // for language "9" and the Taiwan pattern otherwise. Any exception, such as from a string
        // that does not parse, is caught and the raw string is shown instead.
        try{
            val spf = if(AppData(context).getLanguageId() == "9") {
                SimpleDateFormat(context.getString(R.string.test))
            }else{
                SimpleDateFormat(context.getString(R.string.date_time_taiwan_partren),Locale.TAIWAN)
            }
            val newDate = SimpleDateFormat("yyyy-MM-dd")
            val convertedDate = newDate.parse(voucheExpiry)
            val finalDate = spf.format(convertedDate)
            holder.tv_validText?.text = finalDate.toString()
        }catch (e:Exception){
            holder.tv_validText?.text = voucheExpiry.toString()
        }


        //IMAGE LOADING ON IMAGEVIEW
        val imagePath = "https://media.example/assets/uploads/voucher/${dataItem.voucher_image}"
        // tb_image is passed to DrawableImageViewTarget, which ties this load to that view.
        Glide.with(context)
            .load(imagePath)
            .apply(RequestOptions.fitCenterTransform())
            .into(object : DrawableImageViewTarget(holder.tb_image) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.tb_image.setImageDrawable(resource)
                }
            })
    }


}
