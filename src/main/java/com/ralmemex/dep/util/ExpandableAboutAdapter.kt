/*
 * Feeds an expandable list in which each PageDetailsSubData element becomes one group with exactly
 * one child. The group row shows subTitle with a plus or minus icon for the collapsed or expanded
 * state, and the child row shows subDescription. Both the group lookup and the child lookup index
 * listChild by groupPosition, so childPosition never affects which data is shown.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.ralmemex.dep.R
import com.ralmemex.dep.model.PageDetailsSubData

class ExpandableAboutAdapter(// Context
    val _context: Context,
    val _listChild: ArrayList<PageDetailsSubData>
) : BaseExpandableListAdapter() {

    lateinit var mKey: List<String>
    var listChild: ArrayList<PageDetailsSubData>


    init {
        // Refers to the same ArrayList object as _listChild, so changes made through either
        // reference are seen through the other.
        listChild = _listChild

    }

    override fun getChild(groupPosition: Int, childPosititon: Int): PageDetailsSubData {
        // Ignores childPosition and returns the group's own element, which matches every group
        // having exactly one child.
        return this.listChild[groupPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int,
        isLastChild: Boolean, convertView: View?, parent: ViewGroup?
    ): View {

        getChild(groupPosition, childPosition)
        // A fresh child view is inflated on every call
        val infalInflater =
            this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val childView = infalInflater.inflate(R.layout.about_us_list_item, null)


        val txtListSubChild = childView!!
            .findViewById<View>(R.id.txtOutletDescriptioin) as TextView

        // Reads listChild by group position; for example, group 2 shows the third element's
        // subDescription.
        txtListSubChild.text = listChild[groupPosition].subDescription

        return childView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Every group reports exactly one child, so expanding any group reveals one description
        // row.
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        // Returns a String so that the cast to String in getGroupView succeeds.
        return listChild[groupPosition].subTitle.toString()
    }

    override fun getGroupCount(): Int {
        return this.listChild.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean,
        convertView: View?, parent: ViewGroup?
    ): View {

        val headerTitle = getGroup(groupPosition) as String
        // Reuses the recycled row when the list supplies one and inflates a new one only when it
        // does not.
        var convertView = convertView
        if (convertView == null) {
            val infalInflater =
                this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.about_us_list_group, null)
        }

        // Both icons are set on every call because a reused row may still carry the other state's
        // visibility.
        if (isExpanded){
            convertView!!.findViewById<ImageView>(R.id.plusImage).visibility= View.GONE
            convertView.findViewById<ImageView>(R.id.minusImage).visibility= View.VISIBLE
        }
        else{
            convertView!!.findViewById<ImageView>(R.id.plusImage).visibility= View.VISIBLE
            convertView.findViewById<ImageView>(R.id.minusImage).visibility= View.GONE
        }

        val lblListHeader = convertView.findViewById<TextView>(R.id.txtOutelTitle)
        lblListHeader.text = headerTitle

        return convertView
    }

    /**
     * Ids are plain positions, so they are not reported as stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Child rows cannot be selected, so they serve only to display text.
        return false
    }
}
