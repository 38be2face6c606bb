/*
 * Holds the views of one voucher statement row, looked up once when the holder is created, so
 * VSVoucherMainAdapter can fill them on every bind without searching the layout again.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

class VS_VT_MAIN_ViewHolder(
    view: View,fragmentManager : FragmentManager
): RecyclerView.ViewHolder(view),
    View.OnClickListener {

    /**
     * A field typed non-null makes construction fail if the layout lacks that id; the nullable
     * ones may be absent, and the adapter reaches them with ?.
     */
    val tb_image: ImageView = view.findViewById(R.id.tb_image)
    val tv_title: TextView? = view.findViewById(R.id.headingText)
    val tv_validText: TextView? = view.findViewById(R.id.validText)
    val voucher_row_quantity: TextView = view.findViewById(R.id.voucher_row_quantity)
    val voucher_row_redeem: TextView = view.findViewById(R.id.voucher_row_redeem)
    val voucher_row_avaiable: TextView = view.findViewById(R.id.voucher_row_avaiable)
    val redeemVoucherBtn = view.findViewById<Button>(R.id.redeemVoucherBtn)
    val bgContainer = view.findViewById<LinearLayout>(R.id.bgContainer)

    /**
     * Dims the redeem button to 30% opacity when this holder receives a click.
     */
    override fun onClick(view: View?) {
        redeemVoucherBtn.alpha = .3f
    }
}
