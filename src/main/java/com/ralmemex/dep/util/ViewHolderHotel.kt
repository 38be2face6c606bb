/*
 * Holds a row's heading, subheading, image, description and image container views, found once by
 * id when the holder is built so rebinding a recycled row skips the lookups.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class ViewHolderHotel(view: View):RecyclerView.ViewHolder(view){

    val propertyName: TextView = view.findViewById(R.id.headingText)
    var subHeading: TextView = view.findViewById(R.id.subHeadingText)
    /**
     * The id tb_image is shared with the offer, restaurant and hotel-list holders.
     */
    var imagePath: RoundRectCornerImageView = view.findViewById(R.id.tb_image)
    var description: TextView = view.findViewById(R.id.description)
    var imageContainer: LinearLayout = view.findViewById(R.id.imageContainer)
}
