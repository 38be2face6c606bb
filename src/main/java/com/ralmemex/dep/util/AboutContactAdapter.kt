/*
 * Feeds the About/Contact pager. FragmentPagerAdapter calls getItem only for a position whose
 * fragment it has not stored yet, and each call builds a new page wired to the host. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
 */
package com.ralmemex.dep.util

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ralmemex.dep.fragments.Aboutus_Contactus
import com.ralmemex.dep.fragments.Aboutus_Contactus_Contactus
import com.ralmemex.dep.fragments.Aboutus_Contactus_aboutus

/**
 * Page 0 is About us, page 1 Contact us; both hand their images to the host through pMc.
 */
class AboutContactAdapter(
        private val myContext: Context,
        fm: FragmentManager,
        internal var totalTabs: Int,
        private val parent: Aboutus_Contactus
) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {

        // Only position 1 gives Contact us; 0 and any position past 1 allowed by totalTabs give
        // About us.
        return when (position) {
            1 -> {
                Aboutus_Contactus_Contactus().apply { pMc = parent }
            }
            else -> Aboutus_Contactus_aboutus().apply { pMc = parent }
        }

    }

    override fun getCount(): Int {
        return totalTabs
    }
}
