/*
 * Binds each voucher statement entry to a row that shows its title in the chosen language, its
 * formatted expiry, its total, redeemed and available counts, and its image. The row and its
 * redeem button both open the voucher detail page. onCreateViewHolder inflates a row into a
 * VS_VT_MAIN_ViewHolder, and onBindViewHolder fills that holder from items at the given position.
 * Because holders are recycled, onBindViewHolder sets the button label and the click listeners
 * again on every bind. Navigation goes through the shared fragmentManager: it replaces the
 * main_content container and pushes the change onto the back stack.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.fragments.VoucherDetailPage
import com.ralmemex.dep.model.VoucherStatementDataDetails
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * getItemCount and onBindViewHolder read items directly, so any change to the list needs a
 * matching notify call on this adapter.
 */
class VSVoucherMainAdapter(
    val items: ArrayList<VoucherStatementDataDetails>,
    val context: Context,
    val fragmentManager: FragmentManager
):
    RecyclerView.Adapter<VS_VT_MAIN_ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VS_VT_MAIN_ViewHolder {
        val inflater = LayoutInflater.from(context)
        // The row is inflated with attachToRoot false because RecyclerView adds it to parent
        // itself; the holder also receives fragmentManager.
        return VS_VT_MAIN_ViewHolder(inflater.inflate(R.layout.voucher_details_main_row, parent, false),fragmentManager)
    }

    override fun onBindViewHolder(holder: VS_VT_MAIN_ViewHolder, position: Int) {

        val dataItem = items[position]
        // Language id "9" selects description; every other id selects descriptionLocal.
        if(AppData(context).getLanguageId() == "9")
            holder.tv_title?.text = dataItem.description.toString()
        else
            holder.tv_title?.text = dataItem.descriptionLocal.toString()


        // An expiryDate that is null or the literal text "null" shows "-". Any other value is
        // parsed as year-month-day and reformatted, using the default locale for language "9" and
        // the Taiwan locale for any other language.
        val dateFormat = if(dataItem.expiryDate!=null && dataItem.expiryDate!="null") {
            val spf = if(AppData(context).getLanguageId() == "9") {
                SimpleDateFormat(context.getString(R.string.test))
            }else{
                SimpleDateFormat(context.getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
            }
            val newDate = SimpleDateFormat("yyyy-MM-dd")
            val convertedDate = newDate.parse(dataItem.expiryDate.toString())
            spf.format(convertedDate)
        }else{
            "-"
        }
        holder.tv_validText?.text = "${context.getString(R.string.voucher_statement_valid_until)} $dateFormat"


        // The quantity is the sum of the four counts, each required non-null by !! and parsed as
        // an integer. For example, redeemed "2", active "3", Expired "1" and Transfered "0" give
        // 6. The redeemed and available cells show the raw strings.
        holder.voucher_row_quantity.text = "${Integer.parseInt(dataItem.redeemed!!).plus(Integer.parseInt(dataItem.active!!)).plus(Integer.parseInt(dataItem.Expired!!)).plus(Integer.parseInt(dataItem.Transfered!!))}"
        holder.voucher_row_redeem.text = "${dataItem.redeemed}"
        holder.voucher_row_avaiable.text = "${dataItem.active}"

        val imagePath = "https://media.example/assets/uploads/voucher/${dataItem.voucher_image}"
        Log.d("ImagePath",imagePath)

        // Button state and detail page navigation
        if(dataItem.active == "0"){
            // An active count of exactly the string "0" labels the button as availed.
            holder.redeemVoucherBtn.text = context.getString(R.string.common_availed)
            holder.redeemVoucherBtn.setOnClickListener(null)
        }else{
            holder.redeemVoucherBtn.visibility = View.VISIBLE
            // Only a value equal to true picks the combined redeem and transfer label.
            if(dataItem.transferable==true)
                holder.redeemVoucherBtn.text = context.getString(R.string.common_redeem_transfer_txt)
            else
                holder.redeemVoucherBtn.text = context.getString(R.string.common_redeem_txt)

            // The click listener is attached only when active is not "0"; otherwise it is
            // removed, so a recycled holder does not keep the previous item's listener.
            holder.redeemVoucherBtn.setOnClickListener() {
                // Replaces the fragment in main_content with a detail page built from this voucher
                // and its image name; addToBackStack lets Back return to this list.
                val transaction = fragmentManager.beginTransaction();
                transaction.replace(
                    R.id.main_content, VoucherDetailPage.newInstance(
                        dataItem,
                        dataItem.voucher_image.toString())
                )
                transaction.addToBackStack(null);
                transaction.commit()
            }
        }
        // The whole row opens the same detail page whatever active holds, so a voucher with active
        // "0" can still be opened here.
        holder.bgContainer.setOnClickListener(){
            val transaction = fragmentManager.beginTransaction();
            transaction.replace(
                R.id.main_content, VoucherDetailPage.newInstance(
                    dataItem,
                    dataItem.voucher_image.toString())
            )
            transaction.addToBackStack(null);
            transaction.commit()
        }
        // The target is tied to the ImageView, so rebinding a holder cancels its earlier load.
        Glide.with(context)
            .load(imagePath)
            .apply(RequestOptions.fitCenterTransform())
            .into(object : DrawableImageViewTarget(holder.tb_image) {
                // Overridden to set the drawable directly; the transition argument is not used.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.tb_image.setImageDrawable(resource)
                }
            })
    }
}
