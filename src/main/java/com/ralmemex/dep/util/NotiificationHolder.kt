/*
 * Holds the views of one notification row. They are found once when the holder is built, and each
 * id must exist in the row layout or construction fails.
 */
package com.ralmemex.dep.util

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R

/**
 * notificationBgC opens the notification; checkBtnC toggles checkBtn.
 */
class NotiificationHolder(view: View) : RecyclerView.ViewHolder(view) {

    val propertyName: TextView = view.findViewById(R.id.propertyName)
    val description: TextView = view.findViewById(R.id.description)
    val dateTime: TextView = view.findViewById(R.id.dateTime)
    val checkBtn: CheckBox = view.findViewById(R.id.checkBtn)
    val notificationBgC: View = view.findViewById(R.id.notificationBgC)
    val checkBtnC: View = view.findViewById(R.id.checkBtnC)
}
