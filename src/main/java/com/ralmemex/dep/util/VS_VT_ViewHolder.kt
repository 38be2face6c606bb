/*
 * Holds one voucher type row's icon, title and root view; the type adapter hands viewMc to the
 * statement as its selectedView.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class VS_VT_ViewHolder(
    view: View
): RecyclerView.ViewHolder(view){

    val tb_image: ImageView = view.findViewById(R.id.tb_image)
    val tv_title: TextView? = view.findViewById(R.id.tv_title)
    val viewMc = view
}
