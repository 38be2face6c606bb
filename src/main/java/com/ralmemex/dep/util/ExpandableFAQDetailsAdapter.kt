/*
 * Shows a list of PageDetailsSubData entries as an expandable list: one group per entry, with its
 * subTitle as the header and its subDescription as the single HTML body beneath. Both header and
 * body read listChild by group position, so the list's size and order decide what each group
 * shows. getGroupView toggles plus and minus icons by expansion state and bolds the header through
 * HTML unless AppData's language id is "9". getChildView renders the body with coloured, tappable
 * links.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralmemex.dep.R
import com.ralmemex.dep.model.PageDetailsSubData

class ExpandableFAQDetailsAdapter(
    val _context: Context,
    val _listChild: ArrayList<PageDetailsSubData>
) : BaseExpandableListAdapter() {
    /**
     * Holds the same list object passed to the constructor. Views index into it by group position,
     * so it must not shrink while the list view shows it, or the lookups go out of range.
     */
    var listChild: ArrayList<PageDetailsSubData> = _listChild
    lateinit var mKey: List<String>
    /**
     * Returns the whole entry for the group. childPosition is ignored because each group has one
     * child.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): PageDetailsSubData {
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
        val infalInflater = _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates a new row on each call instead of reusing convertView.
        val convertView = infalInflater.inflate(R.layout.resturants_outel_list_item, null)
        val txtListChild = convertView.findViewById<View>(R.id.txtOutletDescriptioin) as TextView
        // subDescription must be non-null, or the !! throws. Each list item then gets a
        // non-breaking space after its tag, so "<li>Q" becomes "<li>&nbsp;Q".
        var subDescription = listChild[groupPosition].subDescription!!
        subDescription = subDescription.replace("<li>", "<li>&nbsp;")
        txtListChild.setLinkTextColor(ContextCompat.getColor(_context, R.color.link_color))
        // Both branches parse the adjusted string. Compact mode is used only above API 23.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            txtListChild.text = Html.fromHtml(
                subDescription,
                Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            txtListChild.text = Html.fromHtml(subDescription)
        }
        // Makes links in the parsed body respond to taps.
        txtListChild.movementMethod = LinkMovementMethod.getInstance()
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        // The header text is the entry's subTitle turned into a string.
        return listChild[groupPosition].subTitle.toString()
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
        // Inflates the group layout only when no recycled view is passed in.
        if (convertView == null) {
            val infalInflater = _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.resturants_outlet_list_group, null)
        }
        // Minus shows when the group is open and plus when it is closed. Both are set every time
        // because views are recycled.
        if (isExpanded) {
            (convertView!!.findViewById<View>(R.id.plusImage) as ImageView).visibility = View.GONE
            (convertView.findViewById<View>(R.id.minusImage) as ImageView).visibility = View.VISIBLE
        } else {
            (convertView!!.findViewById<View>(R.id.plusImage) as ImageView).visibility = View.VISIBLE
            (convertView.findViewById<View>(R.id.minusImage) as ImageView).visibility = View.GONE
        }
        // For language ids other than "9", the title is bolded through strong tags. For "9", it is
        // shown as plain text.
        if ((AppData(_context)).getLanguageId() != "9") {
            val _htmlString = "<strong>$headerTitle</strong>"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                (convertView.findViewById<View>(R.id.txtOutelTitle) as TextView).text = Html.fromHtml(
                    _htmlString,
                    Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                (convertView.findViewById<View>(R.id.txtOutelTitle) as TextView).text = Html.fromHtml(
                    _htmlString
                )
            }
        } else {
            (convertView.findViewById<View>(R.id.txtOutelTitle) as TextView).text = headerTitle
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
