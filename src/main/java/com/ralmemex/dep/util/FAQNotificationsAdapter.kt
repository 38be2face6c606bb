/*
 * Supplies the pages of a two-section pager: position 0 is the notifications fragment and position
 * 1 the FAQ fragment. The page count comes from totalTabs, and any position beyond 1 falls back to
 * notifications, so a totalTabs of 3 shows notifications twice.
 */
package com.ralmemex.dep.util

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ralmemex.dep.fragments.FaqsAndNotications_Faq
import com.ralmemex.dep.fragments.FaqsAndNotications_Notifications

class FAQNotificationsAdapter(
        private val myContext: Context,
        fm: FragmentManager,
        internal var totalTabs: Int
) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {

        return when (position) {
            0 -> {
                FaqsAndNotications_Notifications()
            }
            1 -> {
                FaqsAndNotications_Faq()
            }
            else -> FaqsAndNotications_Notifications()
        }

    }

    override fun getCount(): Int {
        return totalTabs
    }
}
