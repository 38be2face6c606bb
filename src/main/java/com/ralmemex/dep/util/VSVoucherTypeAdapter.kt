package com.ralmemex.dep.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.internal.LinkedTreeMap
import com.ralmemex.dep.R
import com.ralmemex.dep.fragments.VoucherStatement
import com.ralmemex.dep.model.MenuOrderVoucherDetails

/**
 * Adapter for the voucher type strip; the statement's current selectedType is the adapter position
 * that is drawn highlighted.
 */
class VSVoucherTypeAdapter(
    val items: ArrayList<MenuOrderVoucherDetails>,
    val context: Context,
    val selectedType:Int,
    val parentMc:VoucherStatement):
    RecyclerView.Adapter<VS_VT_ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VS_VT_ViewHolder {
        val inflater = LayoutInflater.from(context)
        return VS_VT_ViewHolder(inflater.inflate(R.layout.fragment_voucher_statement_row, parent, false))
    }

    override fun onBindViewHolder(holder: VS_VT_ViewHolder, position: Int) {
        // Items are cast to LinkedTreeMap and read by key, so each entry must arrive as a
        // Gson-parsed map rather than a typed object.
        val dataItem = items[position] as LinkedTreeMap<*, *>

        holder.tv_title?.text = dataItem["voucher_type_language_name"].toString()

        // The selected row gets its background and white tint, and its view is passed to
        // parentMc; any other row is reset, so a recycled row does not keep that styling.
        if(position == parentMc.selectedType){
            holder.tb_image.setBackgroundResource(R.drawable.voucher_selected_rounded_corner);
            holder.tb_image.setColorFilter(Color.argb(255, 255, 255, 255));
            parentMc.selectedView = holder.viewMc
        } else {
            holder.tb_image.setBackgroundResource(R.drawable.voucher_white_rounded_corner_small)
            holder.tb_image.setColorFilter(Color.argb(0, 255, 255, 255))
        }

        //IMAGE LOADING ON IMAGEVIEW
        val imagePath = "https://media.example/assets/uploads/voucher/${dataItem["voucher_icon"]}"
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
