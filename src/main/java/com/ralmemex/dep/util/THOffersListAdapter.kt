/*
 * Binds hotel offer rows to a RecyclerView, showing a heading, the offer title, a short
 * description and a remote thumbnail. The heading is the outlet name when it is not the empty
 * string, otherwise the property name. It is bold HTML unless the language id is "9", which shows
 * it as plain text. The thumbnail file name is appended to a fixed base path and loaded with Glide
 * into the row's image. A row with no thumbnail name has its image cleared so a reused holder does
 * not keep an earlier picture.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelsOffersListData

class THOffersListAdapter(val items: ArrayList<HotelsOffersListData>, val context: Context): RecyclerView.Adapter<ViewHolderOffer>() {

    override fun getItemCount(): Int {

        return  items.size;
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderOffer {

        val cellForRow = LayoutInflater.from(context).inflate(R.layout.fragment_member_offers_list_row, parent, false);
        return ViewHolderOffer(cellForRow);
    }


    override fun onBindViewHolder(holder: ViewHolderOffer, position: Int) {

        var globalAppData = AppData(context)
        // The language id is read from a fresh AppData on every bind, so a language change shows
        // up on the next rebind.
        if(globalAppData.getLanguageId()!="9") {

            var bold_heading = "";
            // The run block simply executes, so this acts as a plain if/else: only the exact empty
            // string falls back to property_name.
            if (items[position].outlet_name != "") run {
                bold_heading = "<strong>" + items[position].outlet_name + "</strong>"
            }
            else{
                 bold_heading = "<strong>" + items[position].property_name + "</strong>"
            }

            // API 24 and above use the flags overload of Html.fromHtml, which is not available on
            // API 23 and below.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                holder.hotelName.setText(Html.fromHtml(bold_heading, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.hotelName.setText(Html.fromHtml(bold_heading));
            }
        }else{

            // Plain-text branch with the same outlet-then-property choice, without HTML markup.
            if (items[position].outlet_name != "") run {
                holder.hotelName.setText(items[position].outlet_name.toString());
            }
            else{
                holder.hotelName.setText(items[position].property_name.toString())
            }
        }

        holder.offerTitle.setText(items[position].offer_title.toString());

        holder.description.setText(items[position].offer_short_desc.toString());

        // Without a thumbnail the row's earlier load and image are cleared.
        if (items[position].offer_image_thumb != null && items[position].offer_image_thumb !="" ) {
            val imgUrl = "https://media.example/assets/uploads/property/thumb_538/"+items[position].offer_image_thumb;
            // The drawable is set when loading finishes; the target is tied to the ImageView, so
            // rebinding the holder cancels the load.
            Glide.with(context).load(imgUrl).into(object : DrawableImageViewTarget(holder.imagePath) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.imagePath.setImageDrawable(resource)
                }
            })
        } else
            Glide.with(context).clear(holder.imagePath)

    }


}
