/*
 * Turns a list of PropertyBenefitDetails key/value pairs into an expandable list in which each key
 * is a section header and its value is one HTML body shown under it. setNewItems splits the pairs
 * into two parallel lists, headerList and contentList, that are filled in the same loop, so index
 * n of both comes from the same pair. The init block calls setNewItems, and it can be called again
 * later to replace the data. getGroupView draws each header with a plus or minus icon, and
 * getChildView renders the body with coloured, tappable links.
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
import com.ralmemex.dep.model.PropertyBenefitDetails

class ExpandableBenefitsDetailsAdapter(
    val _context: Context,
    val _listChild: ArrayList<PropertyBenefitDetails>
) : BaseExpandableListAdapter() {

    /**
     * headerList and contentList are filled only by setNewItems and share indexes. The group
     * position from the list view is used directly as that index.
     */
    lateinit var headerList: ArrayList<String>
    lateinit var contentList: ArrayList<String>
    lateinit var mKey: List<String>

    init {
        // Filling the lists during construction means the lateinit fields are set before the list
        // view asks for counts or views.
        setNewItems(_listChild)
    }

    /**
     * Builds new lists rather than clearing the old ones, then notifies the view. For example, the
     * pairs (icon, x) and (Spa, "<ul>…") give one group, Spa. A null value in a kept entry throws
     * at the !! below.
     */
    fun setNewItems(listChild: ArrayList<PropertyBenefitDetails>) {
        headerList = ArrayList()
        contentList = ArrayList()
        // Entries keyed "icon" are not shown as sections
        for ((key, value) in listChild) {
            if (key != "icon") {
                headerList.add(key.toString())
                contentList.add(value!!)
            }
        }
        // The list view must requery the group count and the views, because both lists were just
        // replaced.
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): String {
        // Returns the group's header text. childPosition is ignored because each group has exactly
        // one child.
        return headerList[groupPosition]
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
        // A new row is inflated on every call and convertView is not reused, so each body is built
        // afresh from contentList.
        val infalInflater = _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = infalInflater.inflate(R.layout.resturants_outel_list_item, null)
        val txtListChild = convertView.findViewById<View>(R.id.txtOutletDescriptioin) as TextView
        var subDescription = contentList[groupPosition]
        // Prefixes a non-breaking space to each list item's text so the bullet and the text are
        // kept apart, e.g. "<li>Spa" becomes "<li>&nbsp;Spa".
        subDescription = subDescription.replace("<li>", "<li>&nbsp;")
        // On API 30 and above, removes the space between an em space entity and a following 75 or
        // 8. For example, "&emsp; 75" becomes "&emsp;75".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            subDescription = subDescription
                    .replace("&emsp; 75", "&emsp;75")
                    .replace("&emsp; 8", "&emsp;8")
        }
        txtListChild.setLinkTextColor(ContextCompat.getColor(_context, R.color.link_color))
        // FROM_HTML_MODE_COMPACT is passed only above API 23. The older branch parses
        // contentList[groupPosition] directly, so the substitutions above do not apply there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            txtListChild.text = Html.fromHtml(
                subDescription,
                Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            txtListChild.text = Html.fromHtml(contentList[groupPosition])
        }
        // LinkMovementMethod makes anchors in the parsed HTML respond to taps. The link colour was
        // set before the text.
        txtListChild.movementMethod = LinkMovementMethod.getInstance()
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Every group has exactly one child, which holds the whole body text.
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        return headerList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return headerList.size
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
        // Reuses a recycled header view when the list passes one, and inflates the group layout
        // only when it is null.
        var convertView = convertView
        val headerTitle = getGroup(groupPosition) as String
        if (convertView == null) {
            val infalInflater = _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.resturants_outlet_list_group_benefits, null)
        }
        // Both icons are set on every call, because a recycled view may still show the other
        // state.
        if (isExpanded) {
            (convertView!!.findViewById<View>(R.id.plusImage) as ImageView).visibility = View.GONE
            (convertView.findViewById<View>(R.id.minusImage) as ImageView).visibility = View.VISIBLE
        } else {
            (convertView!!.findViewById<View>(R.id.plusImage) as ImageView).visibility = View.VISIBLE
            (convertView.findViewById<View>(R.id.minusImage) as ImageView).visibility = View.GONE
        }
        // For any language id other than "9", the title is wrapped in strong tags and parsed as
        // HTML, so it appears bold. For "9", it is set as plain text.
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
        // Ids are plain positions, which shift whenever setNewItems replaces the data.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

}
