/*
 * Shows a row of social or contact icons and opens the matching app when one is tapped. The icon
 * comes from a remote image unless imageType is "2", in which case a bundled drawable is chosen by
 * type. The click handler branches on type: "loc" opens a maps search, "email" composes a mail
 * through a chooser, and any other type opens socialmedia_link directly as a URI.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelsSocialMediaLinks

class THSocialAdapter(val items: ArrayList<HotelsSocialMediaLinks>, val context: Context): RecyclerView.Adapter<SocialViewHolder>() {
    override fun getItemCount(): Int {

        return  items.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialViewHolder {

        val cellForRow = LayoutInflater.from(context).inflate(R.layout.fragment_social_icon_row, parent, false);
        return SocialViewHolder(cellForRow);
    }


    override fun onBindViewHolder(holder: SocialViewHolder, position: Int) {

        // Any imageType other than "2" loads the remote image.
        if(items[position].imageType!="2") {
            // With a null image name no load starts and the view keeps whatever drawable it
            // already had.
            if (items[position].socialmedia_image != null) {
                var imgUrl = "https://media.example/assets/uploads/property/" + items[position].socialmedia_image;
                // fitCenterTransform scales the whole image to fit inside the target without
                // cropping.
                Glide.with(context).load(imgUrl).apply(RequestOptions.fitCenterTransform()).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        holder.sImage.setImageDrawable(resource)
                    }
                })
            }
        }else{
            // Under imageType "2", only "email" and "link" get a bundled icon, and other types
            // leave the image unchanged.
            if (items[position].type == "email") {
                holder.sImage.setImageDrawable(context.getResources().getDrawable(R.drawable.common_link_mail))
            }else if (items[position].type == "link"){
                holder.sImage.setImageDrawable(context.getResources().getDrawable(R.drawable.common_icon_link))
            }
        }

        holder.sImage.setOnClickListener{

            // The stored link text is appended as the maps query, for example an address string to
            // search for.
            if(items[position].type=="loc") {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://maps.google.com/?q=" + items[position].socialmedia_link)
                context.startActivity(intent)
            }else if(items[position].type.equals("email")){

                // ACTION_SENDTO with a mailto URI targets apps that handle mailto, and the subject
                // comes from a string resource.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" +items[position].socialmedia_link+ "?subject=" + context.getString(R.string.common_email_subject)+""))
                context.startActivity(Intent.createChooser(intent, "Send Enquiry"))

            }
            else{
                // Every other type, including "link", views the stored link as a URI;
                // startActivity throws ActivityNotFoundException if no app can handle it.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(items[position].socialmedia_link)
                context.startActivity(intent)
            }
        }
    }


}
