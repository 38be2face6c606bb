/*
 * Holds one row's image view, found once by the id sImage.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class SocialViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val sImage: ImageView = view.findViewById(R.id.sImage)
}
