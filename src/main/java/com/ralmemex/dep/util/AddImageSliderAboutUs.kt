/*
 * Runs an auto-advancing image slider on a ViewPager, with a row of indicator dots under it.
 * startSliderAnimation builds the dots and the layout list in one pass, hands that list and the
 * image names to the nested adapter, registers the page listener and starts the timer. Each timer
 * tick posts moveNext to the UI thread, which advances or wraps the pager. The page selection that
 * follows cancels the pending task, schedules the next one and redraws the dots. The adapter
 * inflates one layout per image and loads baseUrl plus the image name into it with Glide.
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

class AddImageSliderAboutUs(
    private val view_pager: ViewPager,
    private val layoutDots: LinearLayout,
    val context: Context,
    private val sliderImagesArr: ArrayList<String>,
    private val baseUrl: String,
    private val showRed: Boolean = true

) {

    /**
     * Gets one layout id per image from addBottomDots when setupLayouts is true; the adapter
     * indexes it by position, so its size must match the image count.
     */
    private var layouts: ArrayList<Int>? = null
    private lateinit var viewPager: ViewPager
    private lateinit var myViewPagerAdapter: MySliderViewPagerAdapter
    private lateinit var dotsLayout: LinearLayout
    private lateinit var dots: ArrayList<ImageView>
    private var mScrollState: Int = 0
    private var mCurrentPosition = 0
    private var alreadyChanged = false
    lateinit var timer: TimerTask
    private lateinit var moveTimer: Timer

    fun startSliderAnimation() {
        layouts = ArrayList()

        viewPager = this.view_pager
        dotsLayout = layoutDots
        // Must run before the adapter is built, because only this call fills layouts; another call
        // with setupLayouts true would append a second set of entries.
        addBottomDots(0, true)
        myViewPagerAdapter =
            MySliderViewPagerAdapter(context, layouts!!, sliderImagesArr, baseUrl)
        viewPager.adapter = myViewPagerAdapter
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener)


        // The first auto-advance fires 2000 ms after setup; later ones are rescheduled 5000 ms
        // after each page selection, so the timer chain continues only through onPageSelected.
        // All of them run on this one Timer thread.
        moveTimer = Timer("MoveNext", false)
        val task = object :
            TimerTask() {
            override fun run() {
                moveNext()
            }
        }
        moveTimer.schedule(task, 2000)

        // Kept so that a page change can cancel the pending auto-advance
        this.timer = task

    }

    internal fun moveNext() {

        Log.e("Slider Count ", sliderImagesArr.size.toString())
        (context as Activity).runOnUiThread {
            // Once the slider's screen is gone its Timer is cancelled, which ends the chain and
            // its thread.
            if (!viewPager.isAttachedToWindow) {
                moveTimer.cancel()
                return@runOnUiThread
            }

            // Wraps at the end: with 3 images, item 2 goes back to 0, while items 0 and 1 step
            // forward by one.
            if (viewPager.currentItem == sliderImagesArr.size - 1) {
                viewPager.setCurrentItem(0, true)
                Log.e("Slider Restart ", viewPager.currentItem.toString())
                Log.e("Slider About ", sliderImagesArr.size.toString() + "")
            } else {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                Log.e("Else Next ", viewPager.currentItem.toString())
                Log.e("Else  Slider Contact ", sliderImagesArr.size.toString() + "")
            }
        }

    }

    private val viewPagerPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                mCurrentPosition = position
                // Cancelling the pending task means a manual swipe restarts the full 5000 ms wait,
                // so an old tick cannot fire early.
                timer.cancel()

                // A TimerTask can be scheduled only once, so each selection needs a fresh object
                // rather than rescheduling the cancelled one.
                timer = object :
                    TimerTask() {
                    override fun run() {
                        moveNext()
                    }
                }

                // The new task goes on the slider's one Timer, so no thread is added.
                moveTimer.schedule(timer, 5000)

                addBottomDots(position)
            }
        }


    private fun isScrollStateSettling(): Boolean {
        return mScrollState == ViewPager.SCROLL_STATE_SETTLING
    }

    /**
     * Rebuilds every dot from scratch on each call. It clears the container, adds one unselected
     * ImageView per image with 10 px left padding on all but the first, then marks currentPage as
     * selected. With 3 images and page 1, dots 0 and 2 stay unselected. currentPage must be below
     * the image count; an empty list gives no dots and nothing selected.
     */
    fun addBottomDots(currentPage: Int, setupLayouts: Boolean = false) {
        dots = ArrayList()

        dotsLayout.removeAllViews()

        val dotsCount = sliderImagesArr.size

        for (i in 0 until dotsCount) {
            if (setupLayouts){
                layouts!!.add(R.layout.dashboard_slider_layout)
            }
            if (sliderImagesArr.size > 0) {
                dots.add(ImageView(context))
                dots[i].setImageResource(R.drawable.slide_undselected)

                dotsLayout.addView(dots[i])

                if (i != 0) {
                    dots[i].setPadding(10, 0, 0, 0)
                }
            }
        }

        if (dots.size > 0) {
            dots[currentPage].setImageResource(R.drawable.header_image_selected)
        }
    }


    /**
     * Each page object is the inflated view itself, which is why isViewFromObject compares by
     * identity and destroyItem just removes that view.
     */
    class MySliderViewPagerAdapter(
        private val mContext: Context,
        private val layouts: ArrayList<Int>,
        private val sliderImagesArr: ArrayList<String>,
        private val baseImagePath: String
    ) : PagerAdapter() {


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = LayoutInflater.from(mContext)
            val view = layoutInflater.inflate(layouts[position], container, false) as ViewGroup
            // Plain concatenation, so baseImagePath must already end with any separator the image
            // names need.
            val filePath = baseImagePath + sliderImagesArr[position]

            try {
                // The image reaches R.id.sliderImage asynchronously when loading finishes.
                // Exceptions thrown while starting the request are ignored, so the page is still
                // added without an image.
                Glide.with(mContext).load(filePath).apply(RequestOptions.centerCropTransform())
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            view.findViewById<ImageView>(R.id.sliderImage)
                                .setImageDrawable(resource)
                        }
                    })
            } catch (e: Exception) {
            }

            container.addView(view)
            // The returned view is the key that isViewFromObject and destroyItem later receive.
            return view
        }

        override fun getCount(): Int {
            return sliderImagesArr.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }
}
