/*
 * Shows a confirmation dialog for leaving the app: confirming finishes every activity in the
 * parent's task affinity and then ends the process, while declining just cancels the dialog. When
 * the parent activity is a JoinNowForm, onStart swaps in the second title and message views.
 */
package com.ralmemex.dep.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.ralmemex.dep.R
import com.ralmemex.dep.view.JoinNowForm

import kotlin.system.exitProcess

class ExtiDialog(context: Context, val parent: Activity) : Dialog(context) {
    var dialog: Dialog? = null

    init {
        // Non-cancelable until onCreate runs, where setCancelable(true) makes it cancelable again.
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.exit_dialog)
        // A transparent window background lets only the layout's own drawn content show, and the
        // screen stays on while the dialog is up.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setCancelable(true)
        findViewById<Button>(R.id.yesBtn).setOnClickListener {
            // Activities are finished first so the task is torn down before exitProcess(0) stops
            // the process outright.
            ActivityCompat.finishAffinity(parent)
            exitProcess(0)
        }
        findViewById<Button>(R.id.noBtn).setOnClickListener {
            this.cancel()
        }
    }

    override fun onStart() {
        super.onStart()
        // Show the alternate title and message when opened from the join form
        if(parent is JoinNowForm){
            findViewById<TextView>(R.id.dialogTitle).visibility = View.GONE
            findViewById<TextView>(R.id.dialog_message).visibility = View.GONE
            findViewById<TextView>(R.id.dialogTitle2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dialog_message2).visibility = View.VISIBLE

        }
    }
}
