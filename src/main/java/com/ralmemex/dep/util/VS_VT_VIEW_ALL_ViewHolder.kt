/*
 * Holds the image, title, sub-heading and validity views of one view-all voucher row, looked up
 * once at creation for VSVoucherViewAllAdapter to fill.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class VS_VT_VIEW_ALL_ViewHolder(
    view: View
): RecyclerView.ViewHolder(view){

    val tb_image: RoundRectCornerImageView = view.findViewById(R.id.tb_image)
    val tv_title: TextView? = view.findViewById(R.id.headingText)
    val tv_subHeading: TextView? = view.findViewById(R.id.subHeadingText)
    val tv_validText: TextView? = view.findViewById(R.id.validText)
}
