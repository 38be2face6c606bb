/*
 * Binds a fixed list of drawer items into RecyclerView rows, each showing a title and an icon that
 * Glide loads from the menu image folder plus the item's path. onCreateViewHolder inflates the row
 * and records the parent ViewGroup, and onBindViewHolder then uses that recorded parent's context
 * for Glide. Binding therefore depends on a holder having been created first.
 */
package com.ralmemex.dep.util

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.model.DrawerItem
import com.ralmemex.dep.util.Constants.Companion.CMS_BASE_IMAGES_MENU_URL

class DrawerAdapter(private val data: List<DrawerItem>) : RecyclerView.Adapter<DrawerAdapter.MyViewHolder>() {
    /**
     * Overwritten on every onCreateViewHolder call and null until the first one, so the !! in
     * onBindViewHolder throws if binding runs before any creation.
     */
    private var viewGroup: ViewGroup? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.menu_item_row, parent, false)
        this.viewGroup = parent
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = data[position]
        holder.title.text = item.title
        // For example, a path of home.png gives the menu folder URL followed by home.png.
        val url = CMS_BASE_IMAGES_MENU_URL + item.path
        Glide.with(viewGroup!!.context)
            .load(url)
            .apply(RequestOptions.fitCenterTransform())
            .into(object : DrawableImageViewTarget(holder.icon) {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    holder.icon.setImageDrawable(resource)

                }
            })

    }


    override fun getItemCount(): Int {
        return data.size
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        /**
         * Both views are found once per holder, so binding does not repeat the lookups.
         */
        var title: TextView = itemLayoutView.findViewById<View>(R.id.tv_title) as TextView
        var icon: ImageView = itemLayoutView.findViewById<View>(R.id.tb_image) as ImageView

    }
}
