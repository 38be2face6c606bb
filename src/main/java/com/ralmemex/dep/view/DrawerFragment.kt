package com.ralmemex.dep.view

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.ralmemex.dep.model.DrawerItem
import com.ralmemex.dep.model.MenuOrderDataDetails
import com.ralmemex.dep.util.DrawerAdapter

/**
 * The drawer's menu list. Its host activity is the FragmentDrawerListener; a tapped row is reported
 * with its index, which is the entry's index in the menu given to init (the one AppData stores).
 */
class DrawerFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private var mDrawerLayout: DrawerLayout? = null

    interface FragmentDrawerListener {
        fun onDrawerItemSelected(view: View, position: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = RecyclerView(requireContext())
        recyclerView.setBackgroundColor(Color.WHITE)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.setOnClickListener {
                    mDrawerLayout?.closeDrawer(GravityCompat.START)
                    (activity as FragmentDrawerListener).onDrawerItemSelected(it, recyclerView.getChildAdapterPosition(it))
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
        return recyclerView
    }

    /**
     * Shows one row per menu entry, in the menu's order. A freshly loaded menu holds
     * MenuOrderDataDetails, one read back from AppData holds Gson maps, so each entry goes through
     * Gson once to read its fields.
     */
    fun init(fragmentId: Int, drawerLayout: DrawerLayout, menuData: ArrayList<MenuOrderDataDetails>) {
        mDrawerLayout = drawerLayout
        val gson = Gson()
        val items = ArrayList<DrawerItem>()
        for (entry in menuData as ArrayList<*>) {
            val menu = gson.fromJson(gson.toJson(entry), MenuOrderDataDetails::class.java)
            val title = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                Html.fromHtml(menu.menu_name.toString(), Html.FROM_HTML_MODE_COMPACT)
            else
                Html.fromHtml(menu.menu_name.toString())
            items.add(DrawerItem(title, menu.menu_id.toString(), menu.menu_icon.toString()))
        }
        recyclerView.adapter = DrawerAdapter(items)
    }
}
