/*
 * Looks up a row's name, outlet, date, amount and logo views once at creation, so a RecyclerView
 * adapter can rebind them on reuse without searching the layout again.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class ViewHolder(view: View):RecyclerView.ViewHolder(view){

    val propertyName: TextView = view.findViewById(R.id.propertyName)
    val th_outlet: TextView = view.findViewById(R.id.th_outlet)
    val th_date: TextView = view.findViewById(R.id.th_date)
    val th_amount: TextView = view.findViewById(R.id.th_amount)
    /**
     * A layout without any of these ids makes construction throw, since each field is non-null.
     */
    val imageHolder: RoundRectCornerImageView = view.findViewById(R.id.th_logo)

}
