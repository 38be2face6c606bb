/*
 * Caches a row's name, location text, location icon, image and description views by id at
 * creation, so a recycled row is rebound without new lookups.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class ViewHolderRestaurant(view: View):RecyclerView.ViewHolder(view){

    val propertyName: TextView = view.findViewById(R.id.headingText)
    /**
     * location reads subHeadingText, the id that the hotel holders expose as subHeading.
     */
    var location: TextView = view.findViewById(R.id.subHeadingText)
    var imagePath: RoundRectCornerImageView = view.findViewById(R.id.tb_image)
    var description: TextView = view.findViewById(R.id.description)
    var locationImg: ImageView = view.findViewById(R.id.locationImg)
}
