/*
 * Binds properties with the same benefit to rows showing name, description, address and one image
 * picked at random from the property's images. Email and call icons appear only when those fields
 * are non-empty. Tapping the image, name, address or description replaces main_content with
 * HotelsAndResortsDetail for the row's property_sf_id and adds the change to the back stack, so
 * Back returns to the list. The link icon opens the website or, with no link, the same detail
 * screen. Listeners and visibility are set again on every bind because rows are reused.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.fragments.HotelsAndResortsDetail
import com.ralmemex.dep.model.HotelsWithSameBenefitData

class THListOfHotelsAdapter(val items: ArrayList<HotelsWithSameBenefitData>, val context: Context,val fragmentManager: FragmentManager
): RecyclerView.Adapter<ViewHolderListOfHotels>() {

    override fun getItemCount(): Int {
        return items.size

    }

    /**
     * The holder also receives the context and fragment manager.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderListOfHotels {
        return ViewHolderListOfHotels(
            LayoutInflater.from(
                context
            ).inflate(R.layout.fragment_list_of_hotels_row, parent, false), context,fragmentManager)

    }

    override fun onBindViewHolder(holder: ViewHolderListOfHotels, position: Int) {

        holder.propertyName.text = "${items[position].property_name}"
        holder.description.text = "${items[position].property_desc}"
        holder.subHeading.text = "${items[position].property_address}"
        // show one of the property's images, picked at random; none when the list is empty
        val path= "https://assets.hotel-portal.example/assets/uploads/property/" + (items[position].image!!.randomOrNull() ?: "")

        // Visibility is set in both branches so a reused row does not keep the icon state from its
        // earlier property.
        if (( items[position].property_email) !="")
        {
            holder.iconEmail.visibility = View.VISIBLE

            holder.iconEmail.setOnClickListener(View.OnClickListener {
                // Builds a mailto URI with the address and a subject taken from a string resource.
                val to = "" + items[position].property_email
                val email = Intent(Intent.ACTION_SENDTO, Uri.parse(
                    "mailto:" +
                            to +
                            "?subject="+context.getString(R.string.common_email_subject)))

                // The chooser lets the user pick a mail app, and "Send Enquiry" is the chooser
                // title.
                context.startActivity(Intent.createChooser(email, "Send Enquiry"))
            })


        }
        else
        {
            holder.iconEmail.visibility = View.GONE
        }

        holder.imagePath.setOnClickListener({
            // Replacing main_content swaps out the list fragment, and addToBackStack(null) lets
            // Back undo the swap; the null tag given here matches the two-argument calls below.
            fragmentManager.beginTransaction().replace(
                R.id.main_content,
                HotelsAndResortsDetail.newInstance(
                    items[position].property_sf_id
                ), null
            ).addToBackStack(null).commit()
        })

        holder.propertyName.setOnClickListener({
            fragmentManager.beginTransaction().replace(
                R.id.main_content,
                HotelsAndResortsDetail.newInstance(
                    items[position].property_sf_id
                )
            ).addToBackStack(null).commit()
        })

        holder.subHeading.setOnClickListener({
            fragmentManager.beginTransaction().replace(
                R.id.main_content,
                HotelsAndResortsDetail.newInstance(
                    items[position].property_sf_id
                )
            ).addToBackStack(null).commit()
        })

        holder.description.setOnClickListener({
            fragmentManager.beginTransaction().replace(
                R.id.main_content,
                HotelsAndResortsDetail.newInstance(
                    items[position].property_sf_id
                )
            ).addToBackStack(null).commit()
        })
        // An empty phone number hides the call icon, with visibility set both ways as for email.
        if (( items[position].property_phone1)!="")
        {
            holder.iconCall.visibility = View.VISIBLE
            holder.iconCall.setOnClickListener(View.OnClickListener {
                // ACTION_DIAL opens the dialer with the number filled in and places no call.
                val dialIntent = Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + "" + items[position].property_phone1))
                context.startActivity(dialIntent)
            })
        }
        else
        {
            holder.iconCall.visibility = View.GONE
        }
        // The link icon is never hidden; its action is chosen when it is tapped, not when the row
        // is bound.
        holder.iconLink.setOnClickListener(View.OnClickListener {


            if( items[position].property_website_link!="")
            {
                // A non-empty link is parsed as given and passed to ACTION_VIEW.
                val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(items[position].property_website_link))
                context.startActivity(launchBrowser)
            }
            else
            {

                // With no website link, the tap opens the same detail screen as the other views.
                fragmentManager.beginTransaction().replace(
                    R.id.main_content,
                    HotelsAndResortsDetail.newInstance(
                        items[position].property_sf_id
                    )
                ).addToBackStack(null).commit()
            }

        })

           // If the image list is empty, the path ends at the folder with no file name.
           Glide.with(context)
               .load(path)
               .into(object : DrawableImageViewTarget(holder.imagePath) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.imagePath.setImageDrawable(resource)
                }
            })

    }

}
