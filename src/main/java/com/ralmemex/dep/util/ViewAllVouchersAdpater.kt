/*
 * Builds the voucher pager's pages: getItem filters VSD by status for the tab position into a
 * fresh list, wraps it in a ViewAll_Voucers_tab with parentMc, and records each page in
 * ALLVoucherTabsHolder, while getCount caps the pages at totalTabs.
 */
package com.ralmemex.dep.util

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralmemex.dep.fragments.ViewAll_Voucers_tab
import com.ralmemex.dep.fragments.ViewAll_Vouchers
import com.ralmemex.dep.model.VoucherStatementDataDetails

/**
 * getItem appends every tab it creates, and nothing in this code removes entries.
 */
var ALLVoucherTabsHolder = ArrayList<ViewAll_Voucers_tab>()

 class ViewAllVouchersAdpater(private val myContext: Context, fm: FragmentManager, internal var totalTabs: Int,val VSD: ArrayList<VoucherStatementDataDetails>,val parentMc: ViewAll_Vouchers ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    // this is for fragment tabs

    var mainVSD=ArrayList<VoucherStatementDataDetails>();

     override fun getItem(position: Int): Fragment {

          mainVSD = ArrayList();
          // Tab 0: active, 1: redeemed, 2: transferred, 3: expired
          for (i in 0 until VSD.size) {
    if(VSD[i].status == "Active" && position==0){
        mainVSD.add(VSD[i]);
     }else if(VSD[i].status== "Reedemed" && position==1){
    mainVSD.add(VSD[i]);
    }else if(VSD[i].status== "Transfered" && position==2){
        mainVSD.add(VSD[i]);
      }else if((VSD[i].status== "Expired" || (VSD[i].Expired!="0")) && position==3){
        mainVSD.add(VSD[i]);
    }
    }
      val mainContView=ViewAll_Voucers_tab(position,mainVSD,parentMc)
         ALLVoucherTabsHolder.add( mainContView)
        return mainContView
    }





    override fun getCount(): Int {
        return totalTabs
    }

}
