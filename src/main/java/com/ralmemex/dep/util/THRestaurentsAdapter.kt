/*
 * Binds restaurant or outlet rows to a RecyclerView with a bold outlet name, a short overview, a
 * location and a thumbnail. Unlike the offer and notification adapters, the heading is always
 * rendered as HTML, whatever the language. The thumbnail name is appended to a fixed base path and
 * loaded with Glide, and a missing or empty name clears the image.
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
import com.ralmemex.dep.model.RestaurantsListData

class THRestaurentsAdapter(val items: ArrayList<RestaurantsListData>,
                           val context: Context,
                           val hotelName:String=""): RecyclerView.Adapter<ViewHolderRestaurant>() {

    override fun getItemCount(): Int {

        return  items.size;
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRestaurant {

        val cellForRow = LayoutInflater.from(context).inflate(R.layout.fragment_hotesl_and_restaurants_row, parent, false);
        return ViewHolderRestaurant(cellForRow);
    }


    override fun onBindViewHolder(holder: ViewHolderRestaurant, position: Int) {

        // The outlet name is wrapped in strong tags and parsed as HTML, so any markup in the name
        // is interpreted too.
        var bold_heading = "<strong>"+items[position].outlet_name+"</strong>"
        // API 24 and above (SDK_INT > M) use the flags overload of Html.fromHtml, and older
        // versions use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            holder.propertyName.setText(Html.fromHtml(bold_heading,Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.propertyName.setText(Html.fromHtml(bold_heading));
        }
        holder.description.setText(items[position].outlet_short_overview.toString());
        holder.location.setText(items[position].outlet_location);

        // Both null and empty count as no thumbnail, and clearing cancels any pending load and
        // empties the image view of a reused row.
        if (items[position].outlet_image_thumb != null&& items[position].outlet_image_thumb !="" ) {
            val imgUrl = "https://media.example/assets/uploads/property/thumb_400/"+items[position].outlet_image_thumb;
            // The DrawableImageViewTarget is tied to the ImageView, so a rebind cancels the
            // previous load before it can land in the wrong row.
            Glide.with(context).load(imgUrl).into(object : DrawableImageViewTarget(holder.imagePath) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.imagePath.setImageDrawable(resource)
                }
            })
        } else
            Glide.with(context).clear(holder.imagePath)
    }


}
