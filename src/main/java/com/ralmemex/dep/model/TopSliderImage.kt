/*
 * Wraps a single non-null image string for the top slider.
 */
package com.ralmemex.dep.model

data class TopSliderImage(
    val top_slider_image: String
)
