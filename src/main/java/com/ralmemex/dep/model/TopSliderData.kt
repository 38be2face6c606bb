/*
 * Carries two title strings and one image string for a single top-slider entry, all non-null.
 */
package com.ralmemex.dep.model

data class TopSliderData(
    val top_slider_title1: String,
    val top_slider_title2: String,
    val top_slider_image: String
)
