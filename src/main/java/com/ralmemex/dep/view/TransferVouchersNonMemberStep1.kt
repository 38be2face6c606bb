/*
 * Shows the first non-member transfer step in the stored app language and keeps the voucher token
 * from the "token" intent extra. Starting it without that extra throws in onCreate.
 */
package com.ralmemex.dep.view

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ContextWrapper

import java.util.Locale

class TransferVouchersNonMemberStep1 : AppCompatActivity() {
    var token: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_vouchers_non_member_step1)
        token = intent.getStringExtra("token")!!
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ContextWrapper.wrap(newBase!!, Locale(AppData(newBase).getLocalLang())))
    }
}
