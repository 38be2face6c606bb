package com.ralmemex.dep.util

import android.content.Context
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * The auto-advancing image slider with dots of AddImageSliderAboutUs, for any list of image names
 * under baseUrl.
 */
class AddImageSlider(
    view_pager: ViewPager,
    layoutDots: LinearLayout,
    context: Context,
    sliderImagesArr: List<String>,
    baseUrl: String,
    showRed: Boolean = true
) {

    private val slider = AddImageSliderAboutUs(view_pager, layoutDots, context, ArrayList(sliderImagesArr), baseUrl, showRed)

    fun startSliderAnimation() {
        slider.startSliderAnimation()
    }
}
