/*
 * Shows property records as list rows with a name, description, address line and thumbnail image.
 * Each bind sets every view from the record at that position, including visibility and the image,
 * because RecyclerView reuses rows and earlier content would otherwise stay. The name is bold HTML
 * unless the language id from AppData is "9". Thumbnails load through Glide into a target bound to
 * the row's ImageView.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelsListData

class THHotelsAndRestaurentsAdapter (val items: ArrayList<HotelsListData>,val context: Context): RecyclerView.Adapter<ViewHolderHotel>() {

    override fun getItemCount(): Int {
        return items.size

    }

    /**
     * Inflates the row layout without attaching it, because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderHotel {
        return ViewHolderHotel(LayoutInflater.from(context).inflate(R.layout.fragment_hotesl_and_restaurants_row, parent, false))

    }

    override fun onBindViewHolder(holder: ViewHolderHotel, position: Int) {

        // With language id "9" the name is set as plain text; with any other id it is wrapped in
        // strong tags and parsed as HTML.
        if(AppData(context).getLanguageId()!="9")
        {
            val htmlString = "<strong>${items[position].property_name}</strong>"
            // The two-argument fromHtml overload exists from API 24, so only versions above M use
            // it and older ones use the one-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                holder.propertyName.text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT)
            }
            else
                holder.propertyName.text = Html.fromHtml(htmlString)
        }
        else
            holder.propertyName.text = "${items[position].property_name}"

        // A string template turns a null description into the text "null".
        holder.description.text = "${items[position].property_desc}"

        val subheading: String = "${items[position].property_address}"
        // An empty address hides the whole image container, and subHeading keeps the text from its
        // last bind, hidden.
        if (subheading.equals(""))
        {
            holder.imageContainer.visibility = View.GONE
        }else {
            holder.imageContainer.visibility = View.VISIBLE
            holder.subHeading.text =subheading
        }

        // With no thumbnail, no load is started and the view's earlier load and image are
        // cleared.
        if((items[position].property_image_thumb)!= null && (items[position].property_image_thumb)!="")
        {
            // The thumbnail file name is appended to the thumb_400 folder path.
            val path= "https://assets.hotel-portal.example/assets/uploads/property/thumb_400/${items[position].property_image_thumb}"
                Glide.with(context)
                .load(path)
                .into(object : DrawableImageViewTarget(holder.imagePath) {
                    // The target is tied to the ImageView, so a rebind cancels the earlier load;
                    // the drawable is set by hand in this callback.
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        holder.imagePath.setImageDrawable(resource)
                    }
                })
        }
        else
            Glide.with(context).clear(holder.imagePath)

    }

}
