/*
 * Shows one tab of the voucher pager as a list of vouchers filtered by the parent's
 * selectedVoucherType. onCreateView builds mainSD from vSD, and onStart then gives the
 * RecyclerView its layout manager, an adapter over mainSD and a tap handler that opens
 * VoucherDetailPage. The parent calls addNewData and updateData when new vouchers arrive or the
 * type changes. updateData refills mainSD in place, so the list instance handed to the adapter
 * stays the one being shown.
 */
package com.ralmemex.dep.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R
import com.ralmemex.dep.model.VoucherStatementDataDetails
import com.ralmemex.dep.util.VSVoucherViewAllAdapter

/**
 * Key under which newInstance stores tabIndex and onCreate reads it back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Only tabIndex is saved in arguments; vSD and parentMc live solely in the constructor, so a tab
 * that the system recreates has neither.
 */
class ViewAll_Voucers_tab(
    var tabIndex: Int,
    var vSD: ArrayList<VoucherStatementDataDetails>,
    var parentMc: ViewAll_Vouchers
) : Fragment() {
    // Android recreates a fragment through an empty constructor; such a tab has no vouchers.
    constructor() : this(0, ArrayList(), ViewAll_Vouchers())
    /**
     * Reset in onCreateView and set in onStart, so the list setup runs once for each created view.
     */
    var alreadyAdded: Boolean = false
    /**
     * Filtered view of vSD; the adapter and the tap handler both index into it by position.
     */
    lateinit var mainSD: ArrayList<VoucherStatementDataDetails>
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tabIndex = it.getInt(ARG_PARAM1)
        }
    }

    /**
     * Appends only to vSD, so the notified adapter still shows mainSD unchanged until updateData
     * refilters; the parent calls updateData right after this.
     */
    fun addNewData(nData: ArrayList<VoucherStatementDataDetails>) {
        vSD.addAll(nData)
        view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!.adapter!!.notifyDataSetChanged()
        view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!.smoothScrollToPosition(0)
        upateNoRecords()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadyAdded = false
        // The filter is case-insensitive. "all" in any case keeps every voucher, while for example
        // "Dining" keeps vouchers whose Type is "DINING". Type!! throws for a voucher with a null
        // Type once a specific type is selected.
        if (parentMc.selectedVoucherType != "") {
            mainSD = ArrayList()
            var size = vSD.size
            if (size > 0) {
                for (i in 0..(size - 1)) {
                    if (parentMc.selectedVoucherType.toLowerCase() == "all") {
                        mainSD.add(vSD[i])
                    } else if (vSD[i].Type!!.equals(parentMc.selectedVoucherType, true)) {
                        mainSD.add(vSD[i])
                    }
                }
            }
        } else {
            // With no type selected, the tab shows a copy of vSD, so a later updateData() can clear
            // mainSD and refill it from vSD.
            mainSD = ArrayList(vSD)
        }

        return inflater.inflate(R.layout.fragment_view_all__voucers_tab, container, false)
    }

    fun updateData() {
        // Does nothing before the view and its list's adapter are built, since mainSD is not set until then.
        if (view?.findViewById<RecyclerView>(R.id.vs_type_list_view)?.adapter != null) {
            // Cleared and refilled rather than reassigned, because the adapter was built with this
            // list instance in onStart.
            mainSD.clear()
            var size = vSD.size
            if (size > 0) {
                for (i in 0..(size - 1)) {
                    if (parentMc.selectedVoucherType.toLowerCase() == "all") {
                        mainSD.add(vSD[i])
                    } else if (vSD[i].Type!!.equals(parentMc.selectedVoucherType, true)) {
                        mainSD.add(vSD[i])
                    }
                }
            }
            view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!.adapter!!.notifyDataSetChanged()
            view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!.smoothScrollToPosition(0)
            upateNoRecords()
        }
    }

    /**
     * Shows the list_empty layout when mainSD is empty and hides it otherwise; it needs the view
     * to exist.
     */
    private fun upateNoRecords() {
        var size = mainSD.size
        if (size == 0) view?.findViewById<LinearLayout>(R.id.list_empty)!!.visibility = View.VISIBLE
        else view?.findViewById<LinearLayout>(R.id.list_empty)!!.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // A second onStart for the same view skips this block and only reruns the empty-state
        // check below.
        if (!alreadyAdded) {
            alreadyAdded = true
            var layoutManager = LinearLayoutManager(requireContext())
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!.setLayoutManager(layoutManager)
            // The adapter gets mainSD itself, so later in-place changes plus notifyDataSetChanged
            // update the shown rows.
            view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!.adapter = VSVoucherViewAllAdapter(mainSD, requireContext(), tabIndex)
            view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!.addOnItemTouchListener(RecyclerTouchListener(requireActivity(), view?.findViewById<RecyclerView>(R.id.vs_type_list_view)!!, object : ClickListener {
                override fun onClick(view: View, position: Int) {
                    // position comes from getChildAdapterPosition in RecyclerTouchListener and
                    // indexes the same mainSD the adapter shows.
                    val cId = mainSD[position].id
                    val voucher_image = mainSD[position].voucher_image

                    val transaction = activity!!.supportFragmentManager.beginTransaction()
                    // The last argument is true for every tab except index 0.
                    transaction.replace(R.id.main_content, VoucherDetailPage.newInstance(mainSD[position], voucher_image.toString(), tabIndex > 0))
                    // Added to the back stack, so Back returns from the detail page to this list.
                    transaction.addToBackStack(null)
                    transaction.commit()

                }

                override fun onLongClick(view: View?, position: Int) {}
            }))
        }
        upateNoRecords()
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ViewAll_Voucers_tab.
         */
        @JvmStatic
        fun newInstance(param1: Int, param2: ArrayList<VoucherStatementDataDetails>, parentMc: ViewAll_Vouchers) =
            ViewAll_Voucers_tab(param1, param2, parentMc).apply {
                // Only param1 goes into the bundle; param2 and parentMc live only in the
                // constructed instance.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View?, position: Int)
    }


    /**
     * Turns raw touches on the RecyclerView into item callbacks with the touched child's adapter
     * position: single taps become onClick and long presses become onLongClick.
     */
    class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: ClickListener?) : RecyclerView.OnItemTouchListener {

        private val gestureDetector: GestureDetector

        init {

            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

                // Returning true makes gestureDetector.onTouchEvent report the up event of a
                // single tap, which is the condition onInterceptTouchEvent checks before calling
                // onClick.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    val child = recyclerView.findChildViewUnder(e.x, e.y)
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
                    }
                }
            })
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

            val child = rv.findChildViewUnder(e.x, e.y)
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child))
            }
            // Always false, so the RecyclerView still receives every event and scrolling keeps
            // working; taps are only observed here.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

        }
    }
}
