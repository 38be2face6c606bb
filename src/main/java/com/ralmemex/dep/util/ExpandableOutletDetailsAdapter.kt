/*
 * Lists RestaurantsOutletDetail entries as expandable sections, each with its subtitle as the
 * header and its subdesc as the single body row. Group and child lookups both index listChild by
 * group position, so the list's order fixes which section is first. getGroupView sets the header
 * as plain text and swaps the plus and minus icons by expansion state. getChildView treats the
 * first section differently from the rest when setting the body text.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.ralmemex.dep.R
import com.ralmemex.dep.fragments.Restaurants_Bars_Details
import com.ralmemex.dep.model.RestaurantsOutletDetail

class ExpandableOutletDetailsAdapter(
    val _context: Context,
    val _listChild: ArrayList<RestaurantsOutletDetail>,
    val _parent: Restaurants_Bars_Details
) : BaseExpandableListAdapter() {

    /**
     * Holds the list passed to the constructor. Every group and child lookup indexes it by group
     * position.
     */
    var listChild: ArrayList<RestaurantsOutletDetail> = _listChild
    lateinit var mKey: List<String>
    /**
     * Returns the entry for the group. childPosition is ignored because each group has one child.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): RestaurantsOutletDetail {
        return listChild[groupPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        getChild(groupPosition, childPosition)
        val infalInflater = _context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A fresh row is inflated on every call, and convertView is not reused.
        val convertView = infalInflater.inflate(R.layout.resturants_outel_list_item, null)
        val txtListChild = convertView.findViewById<View>(R.id.txtOutletDescriptioin) as TextView
        // The first section is shown as plain text, the others as HTML
        if (groupPosition == 0) {
            txtListChild.text = listChild[groupPosition].subdesc
        } else {
            // Later sections go through Html.fromHtml, in compact mode only above API 23. No
            // movement method or link colour is set here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                txtListChild.text = Html.fromHtml(
                    listChild[groupPosition].subdesc,
                    Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                txtListChild.text = Html.fromHtml(listChild[groupPosition].subdesc)
            }
        }
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {

        // Each section has exactly one child row, its whole description.
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        // The header text is the entry's subtitle turned into a string.
        return listChild[groupPosition].subtitle.toString()
    }

    override fun getGroupCount(): Int {

        return listChild.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        val headerTitle = getGroup(groupPosition) as String
        // Inflates the group layout only when the list has no recycled view to pass in.
        if (convertView == null) {
            val infalInflater = _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.resturants_outlet_list_group, null)
        }
        val lblListHeader = convertView!!
            .findViewById<View>(R.id.txtOutelTitle) as TextView
        // The header is plain text here, with no HTML bolding and no language check.
        lblListHeader.text = headerTitle
        // Both icons are set on every call so a recycled header never keeps the previous state.
        if (isExpanded) {
            (convertView.findViewById<View>(R.id.minusImage) as ImageView).visibility = View.VISIBLE
            (convertView.findViewById<View>(R.id.plusImage) as ImageView).visibility = View.GONE
        } else {
            (convertView.findViewById<View>(R.id.minusImage) as ImageView).visibility = View.GONE
            (convertView.findViewById<View>(R.id.plusImage) as ImageView).visibility = View.VISIBLE
        }
        return convertView
    }

    override fun hasStableIds(): Boolean {
        // Ids are positions, so they follow the current order of listChild.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

}
