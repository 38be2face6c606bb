/*
 * Gives the profile pager totalTabs pages. Each one is a new MyProfile_Preference whatever the
 * position, and only the page on screen is resumed.
 */
package com.ralmemex.dep.util

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ralmemex.dep.fragments.MyProfile_Preference

class ProfileAdapter(
        private val myContext: Context,
        fm: FragmentManager,
        internal var totalTabs: Int
) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return MyProfile_Preference()
    }

    override fun getCount(): Int {
        return totalTabs
    }
}
