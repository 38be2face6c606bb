/*
 * Runs an auto-advancing image pager with a row of indicator dots under it. startSliderAnimation2
 * wires the ViewPager to the nested adapter, which inflates one page per image name and loads
 * baseUrl plus that name with Glide, then schedules the first moveNext on a Timer. moveNext steps
 * the pager on the UI thread, and each page selection restarts the countdown and redraws the dots,
 * so the loop runs until the pager leaves the window.
 */
package com.ralmemex.dep.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule

class AddImageSliderContactUs(private val view_pager2: ViewPager, private val layoutDots2: LinearLayout, val context: Context,
                              private val sliderImagesArr2: ArrayList<String>, private val baseUrl: String, private val showRed: Boolean = true) {
    private var mScrollState: Int = 0
    private var mCurrentPosition: Int = 0
    private var alreadyChanged = false
    private lateinit var dotsLayout: LinearLayout

    private lateinit var dots: ArrayList<ImageView>
    private lateinit var viewPager: ViewPager
    private lateinit var myViewPagerAdapter: MySliderViewPagerAdapter2
    private var layouts: ArrayList<Int>? = null
    lateinit var timer: TimerTask
    private lateinit var moveTimer: Timer


    fun startSliderAnimation2() {

        layouts = arrayListOf(
        )
        viewPager = view_pager2
        dotsLayout = layoutDots2
        // Besides drawing the dots, this fills layouts with one entry per image; it must run
        // before the adapter is created, because the adapter keeps this same list and reads
        // layouts[position].
        addBottomDots(0, setupLayouts = true)
        myViewPagerAdapter = MySliderViewPagerAdapter2(context, layouts!!, sliderImagesArr2, baseUrl)
        viewPager.setAdapter(myViewPagerAdapter)
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener)
        // The first advance comes after 2 seconds; every later one is rescheduled from
        // onPageSelected with a 5 second delay, all on this one Timer thread.
        moveTimer = Timer("MoveNext", false)
        timer = moveTimer.schedule(2000) {
            moveNext()
        }
    }

    // view the next image, wrapping around to the first one after the last
    fun moveNext() {
        Log.e("Slider Count ", "" + sliderImagesArr2.size)

        (context as Activity).runOnUiThread {
            // Once the slider's screen is gone its Timer is cancelled, which ends the chain and
            // its thread.
            if (!viewPager.isAttachedToWindow) {
                moveTimer.cancel()
                return@runOnUiThread
            }
            // With 3 images, item 2 goes back to 0 with a smooth scroll, while items 0 and 1
            // advance by one.
            if (viewPager.currentItem == sliderImagesArr2.size - 1) {
                    viewPager.setCurrentItem(0,true)
                Log.e("Slider Restart ", "" + viewPager.currentItem)
                Log.e("Slider About ", "" + sliderImagesArr2.size)

            } else {
                viewPager.setCurrentItem(viewPager.currentItem + 1,true)
                Log.e("Else Next ", "" + viewPager.currentItem)
                Log.e("Else  Slider Contact ", "" + sliderImagesArr2.size)
            }
        }

    }

    //  page change listener
    private val viewPagerPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {

            mCurrentPosition = position

            // A user swipe also lands here, so the pending advance is dropped and the 5 second
            // wait starts over from the page now shown.
            timer.cancel()
            timer = moveTimer.schedule(5000) {
                moveNext()
            }
            addBottomDots(position)

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }


        override fun onPageScrollStateChanged(state: Int) {
        }

    }


    private val isScrollStateSettling: Boolean
        get() = mScrollState == ViewPager.SCROLL_STATE_SETTLING


    /**
     * Rebuilds every dot on each call: all get the unselected drawable, each after the first gets
     * 10 px left padding, then the one at currentPage is switched to the selected drawable. With
     * no images nothing is drawn; currentPage must be below the image count.
     */
    fun addBottomDots(currentPage: Int, setupLayouts: Boolean = false) {
        dots = ArrayList()
        dotsLayout.removeAllViews()
        val dotsSize = sliderImagesArr2.size
        if (dotsSize > 0) {
            for (i in 0 until dotsSize) {
                if (setupLayouts) {
                    layouts!!.add(R.layout.dashboard_slider_layout)
                }
                if (sliderImagesArr2.size > 0) {
                    dots.add(ImageView(context))
                    dots[i].setImageResource(R.drawable.slide_undselected)
                    dotsLayout.addView(dots[i])
                    if (i != 0) dots[i].setPadding(10, 0, 0, 0)
                }


            }
        }

        if (dots.size > 0) {
            dots[currentPage].setImageResource(R.drawable.header_image_selected)
        }
    }


    /**
     * The page count comes from the image list but page layouts come from layouts, so layouts
     * needs at least as many entries as there are images.
     */
    class MySliderViewPagerAdapter2(private val mContext: Context, private val layouts: ArrayList<Int>, private val sliderImagesArr: ArrayList<String>, private val baseImagePath: String) : PagerAdapter() {


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(mContext)
            val item = inflater.inflate(layouts[position], container, false) as ViewGroup
            val sliderImage = baseImagePath + sliderImagesArr[position]

            try {
                // The drawable is set into this page's sliderImage view only when Glide delivers
                // it; an exception thrown while starting the load is caught and the page is still
                // added, without a picture.
                Glide.with(mContext).load(sliderImage).apply(RequestOptions.centerCropTransform()).into<SimpleTarget<Drawable>>(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        item.findViewById<ImageView>(R.id.sliderImage).setImageDrawable(resource)
                    }
                })

            } catch (e: Exception) {

            }

            container.addView(item)
            return item
        }


        override fun getCount(): Int = sliderImagesArr.size


        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so a reference comparison
            // is enough.
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }
    }
}
