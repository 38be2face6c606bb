/*
 * Keeps an offer row's hotel name, title, image and description views, found by id once when the
 * holder is created, for reuse on every rebind.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class ViewHolderOffer(view: View):RecyclerView.ViewHolder(view){

    var hotelName: TextView = view.findViewById(R.id.hotelName)
    var offerTitle: TextView = view.findViewById(R.id.offerTitle)
    var imagePath: RoundRectCornerImageView = view.findViewById(R.id.tb_image)
    var description: TextView = view.findViewById(R.id.description)
}
