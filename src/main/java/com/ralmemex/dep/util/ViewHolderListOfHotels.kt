/*
 * Finds a list row's heading, subheading, image, detail text and email, call and link icons once
 * by id, so an adapter binding recycled rows reuses these references.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class ViewHolderListOfHotels(view: View, context: Context, fragmentManager: FragmentManager) : RecyclerView.ViewHolder(view) {
    val propertyName: TextView = view.findViewById(R.id.headingText)
    var subHeading: TextView = view.findViewById(R.id.subHeadingText)
    var imagePath: RoundRectCornerImageView = view.findViewById(R.id.tb_image)
    /**
     * Unlike ViewHolderHotel, description here reads R.id.detailsText, not R.id.description.
     */
    var description: TextView = view.findViewById(R.id.detailsText)
    var iconEmail: ImageView = view.findViewById(R.id.icon_email);
    var iconCall: ImageView = view.findViewById(R.id.icon_call);
    var iconLink: ImageView = view.findViewById(R.id.icon_link);

}
