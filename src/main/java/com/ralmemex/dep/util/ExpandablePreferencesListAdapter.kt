/*
 * Feeds an ExpandableListView from two maps: each group is a key of the header map, titled with
 * that key's header text, and its children are the entries of the inner map stored under the same
 * key in the child map. Group order is fixed once, at construction, from the header map's key
 * order. Each child row shows an entry's value beside a checkbox tagged with the entry's key, and
 * toggling the box adds or removes that key in the selection list the caller passed in.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.ralmemex.dep.R

class ExpandablePreferencesListAdapter(val _context: Context,
                                       var _listDataHeader1: HashMap<String, String>,
                                       private val _listChild: HashMap<String, HashMap<String, String>>,
                                       private val allUserPreferences: ArrayList<String>) : BaseExpandableListAdapter() {

    /**
     * Maps a group index to its key and is snapshotted from the header keys in init; reassigning
     * _listDataHeader later does not rebuild it, so both must hold the same keys.
     */
    lateinit var mKey: List<String>
    var _listDataHeader: HashMap<String, String> = _listDataHeader1
    var _listDataChild: HashMap<String, HashMap<String, String>> = _listChild
    /**
     * Replaced in init by the caller's list itself, not a copy, so checkbox changes show up in the
     * list the caller still holds.
     */
    var allSelectedOptions: ArrayList<String> = ArrayList()

    init {
        val set = _listDataHeader1.keys
        mKey = set.toList()
        allSelectedOptions = allUserPreferences
    }

    /**
     * Returns the group's whole entry map and does not use childPosition; getChildView picks the
     * single entry itself. The non-null assertion throws if the child map has no entry for a group
     * key.
     */
    override fun getChild(groupPosition: Int, childPosititon: Int): HashMap<String, String> {
        val mKey1 = mKey[groupPosition]
        return this._listDataChild[mKey1]!!
    }


    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val details = getChild(groupPosition, childPosition)
        val set = details.keys
        // The entry is chosen by its index in the inner map's key order; for example, keys [a, b]
        // with childPosition 1 give key b, and b's value becomes the row text.
        val mainKey = set.toList()
        val answer = details[mainKey[childPosition]].toString()

        val infalInflater = this._context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = infalInflater.inflate(R.layout.preference_list_item, null)

        val txtListChild = convertView.findViewById<TextView>(R.id.txtFaqAnswer)
        val checkBox = convertView.findViewById<CheckBox>(R.id.checkbox)
        checkBox.tag = mainKey[childPosition]
        // Ticks the box when its key is already selected; this runs before the listener is
        // attached, so setting the initial state does not add the key a second time.
        for (option in allSelectedOptions) {
            if (option == checkBox.tag) {
                checkBox.isChecked = true
            }
        }

//Hide the divider of the last item
        if (isLastChild) {
            val line: View = convertView.findViewById(R.id.divider);
            line.visibility = View.GONE
        }
        // Keeps the selection list in step with the box: checking appends the key, and unchecking
        // removes its first occurrence.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->

            if (buttonView!!.isChecked) {
                allSelectedOptions.add(buttonView.tag.toString())
            } else {
                allSelectedOptions.remove(buttonView.tag.toString())
            }
        }

        txtListChild.text = answer
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val mKey1 = mKey[groupPosition]
        return this._listDataChild[mKey1]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        val mKey1 = mKey[groupPosition]
        return this._listDataHeader[mKey1].toString()
    }

    override fun getGroupCount(): Int {
        return this._listDataHeader.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val headerTitle = getGroup(groupPosition) as String
        if (convertView == null) {
            val infalInflater = this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.preference_list_group, null)
        }
        if (isExpanded) {

            val minusImage = convertView!!.findViewById<ImageView>(R.id.minusImage)
            minusImage.visibility = View.VISIBLE
            val plusImage = convertView.findViewById<ImageView>(R.id.plusImage)
            plusImage.visibility = View.GONE
        } else {
            val minusImage = convertView!!.findViewById<ImageView>(R.id.minusImage)
            minusImage.visibility = View.GONE
            val plusImage = convertView.findViewById<ImageView>(R.id.plusImage)
            plusImage.visibility = View.VISIBLE
        }
        val lblListHeader = convertView.findViewById<TextView>(R.id.txtFaqs)

        lblListHeader.text = headerTitle

        return convertView
    }


    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}
