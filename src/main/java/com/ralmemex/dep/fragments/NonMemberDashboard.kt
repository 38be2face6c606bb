/*
 * Shows the guest dashboard. Each start fills the card name from AppData and runs an image slider
 * over the stored top-slider list, and each resume sets the host's top bar and logs screen time.
 * showDia builds a welcome dialog whose two texts are painted with a three-stop color gradient,
 * and which closes after five seconds or on its button, whichever comes first.
 */
package com.ralmemex.dep.fragments

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.ralmemex.dep.R
import com.ralmemex.dep.util.AddImageSlider
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer

import java.util.Timer
import java.util.TimerTask

class NonMemberDashboard : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * This runs after onCreateView, so view is non-null here, and each start builds a new slider
     * from what AppData holds at that moment.
     */
    override fun onStart() {
        super.onStart()

        val pref = AppData(context)
        view!!.findViewById<TextView>(R.id.cardName).text = pref.customerName
        val cardDetails = pref.cardDetails
        val topSliderList = pref.getTopSlider()


        val vp = view!!.findViewById<ViewPager>(R.id.view_pager)
        val layout = view!!.findViewById<LinearLayout>(R.id.layoutDots)


        // Binds the pager and its dot row to the top-slider list, with this base URL for the
        // slider images.
        val imageSlider = AddImageSlider(
            vp,
            layout,
            requireContext(),
            topSliderList,
            "https://hotel-app.example/assets/uploads/topslider/",
            true
        )
        imageSlider.startSliderAnimation()
    }

    /**
     * Views are looked up through the shown dialog, because an AlertDialog installs its content
     * view only once it is shown.
     */
    private fun showDia(name: String) {

        val view = LayoutInflater.from(context).inflate(R.layout.welcome_memeber_dialog, null)
        val builder = AlertDialog.Builder(context)
            .setView(view)
        val b = builder.show()

        val textShaderClrs =
            intArrayOf(Color.parseColor("#ff9900"), Color.parseColor("#fbca01"), Color.parseColor("#ff9900"))
        // The gradient width comes from the welcome string resource, not from the view's current
        // text.
        val textWidth = b.findViewById<TextView>(R.id.welcomeTxt)!!.paint.measureText(getString(R.string.common_popup_welcome))


        // The gradient runs from (0,0) to (text width, text size). Because the first color is
        // repeated at the end, the middle differs from the edges, and CLAMP holds the edge colors
        // past that width.
        val textShader = LinearGradient(
            0f, 0f, textWidth, b.findViewById<TextView>(R.id.welcomeTxt)!!.textSize, textShaderClrs, null,
            Shader.TileMode.CLAMP
        )

        b.findViewById<TextView>(R.id.welcomeTxt)!!.paint.shader = textShader


        val windowC = b.window!!
        // Dims the screen behind the dialog to 80%, and the transparent background drops the
        // default dialog frame.
        windowC.attributes.dimAmount = 0.80f
        b.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))


        b.findViewById<TextView>(R.id.member_name)!!.text = name


        val textWidthSub =
            b.findViewById<TextView>(R.id.member_name)!!.paint.measureText(name)


        val textShader2 = LinearGradient(
            0f, 0f, textWidthSub, b.findViewById<TextView>(R.id.member_name)!!.textSize, textShaderClrs, null,
            Shader.TileMode.CLAMP
        )

        b.findViewById<TextView>(R.id.member_name)!!.paint.shader = textShader2



        // after 5 seconds dismiss the dialog
        val timer = Timer()
        // One-shot dismiss after 5000 ms; cancelling the timer inside run ends its background
        // thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                b.dismiss()
                timer.cancel()
            }
        }, 5000)

        b.findViewById<Button>(R.id.letsStart)!!.setOnClickListener {
            b.dismiss()

        }


        // Whether the dialog closes by button or by timeout, the timer is cancelled, so a pending
        // task cannot fire after the dialog is gone.
        b.setOnDismissListener { timer.cancel() }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_non_member_dashboard, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    /**
     * The host activity must be a DashboardContainer; any other host makes this cast throw.
     */
    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(getString(R.string.title_guest_dashboard), false, true)
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(), requireContext())
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }


}
