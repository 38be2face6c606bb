/*
 * Binds notification rows to a RecyclerView, showing each item's title, comment and reformatted
 * creation time, plus a checkbox for multi-selection. The selection state lives in the parent
 * fragment's list of selected ids, not in the adapter. Each bind reads that list to set the
 * checkbox, and each checkbox tap adds or removes the row's id. Unchecking any row also clears the
 * fragment's select-all box. Tapping the row background hands the item to the fragment's details
 * screen.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R
import com.ralmemex.dep.fragments.FaqsAndNotications_Notifications
import com.ralmemex.dep.model.NotificationsDetailsData
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Objects

class THNotificationsAdapter(val items: ArrayList<NotificationsDetailsData>, val context: Context,  val parent:FaqsAndNotications_Notifications): RecyclerView.Adapter<NotiificationHolder>() {

    override fun getItemCount(): Int {

        return  items.size;
    }

    /**
     * Returns the base adapter's value, which is 0 for every position, so all rows share one
     * layout type.
     */
    override fun getItemViewType(position: Int): Int {

        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotiificationHolder {


        // attachToRoot is false because RecyclerView attaches the row view itself.
        val cellForRow = LayoutInflater.from(context).inflate(R.layout.fragment_faqs_and_notications__notifications_row, parent, false);
        return NotiificationHolder(cellForRow);
    }


    override fun onBindViewHolder(holder: NotiificationHolder, position: Int) {

        var globalAppData = AppData(context)
        // Only language id "9" shows the title as plain text, and every other id wraps it in
        // strong tags for bold HTML.
        if(globalAppData.getLanguageId()!="9") {
            var bold_heading = "<strong>" + items[position].notification_title + "</strong>"
            // The flags overload of Html.fromHtml exists from API 24, and SDK_INT > M means 24 or
            // higher, so API 23 takes the one-argument form.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                holder.propertyName.setText(Html.fromHtml(bold_heading, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.propertyName.setText(Html.fromHtml(bold_heading));
            }
        }else{
            holder.propertyName.setText(items[position].notification_title.toString());
        }

        holder.description.setText(items[position].notification_comment.toString());

        try {
            // Parsing uses the default locale; a value that does not match, or is null, falls to
            // the catch and shows "-".
            var oldFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var strdata = oldFormat.parse(items[position].createdOn);
            var newFormat:SimpleDateFormat
            // Language id "9" uses a fixed pattern in the default locale, and any other id takes
            // its pattern from a string resource and formats with the Taiwan locale.
            if (globalAppData.getLanguageId()=="9") {
                newFormat = SimpleDateFormat("dd/MMM/yyyy | hh:mm a");
            }else{
                val givenPatten = context.getString(R.string.date_time_taiwan_partren_full);
                newFormat = SimpleDateFormat(givenPatten, Locale.TAIWAN)
            }
            var created_date = newFormat.format(strdata);
            holder.dateTime.setText(created_date.toString() )
        }catch (e:Exception){
            holder.dateTime.setText("-")
        }


        // Holders are reused, so the checked state is restored from the fragment's list on every
        // bind, with ids compared as strings.
        holder.checkBtn.setChecked(parent.getSelectedIdsArr().contains(items[position].notification_id.toString()))

        holder.notificationBgC.setOnClickListener {

            parent.showDetailsScreen(items.get(position))
        }
        holder.checkBtnC.setOnClickListener {

             // The tap toggles the box by hand, and the new state then decides whether the id is
             // added to or removed from the shared list.
             holder.checkBtn.setChecked(!holder.checkBtn.isChecked)
            if(holder.checkBtn.isChecked){
                parent.getSelectedIdsArr().add(items[position].notification_id.toString())
            }else{

                // Deselecting any single row means not everything is selected, so select-all is
                // cleared; requireNonNull throws if the fragment has no view.
                Objects.requireNonNull<View>(parent.getView()).findViewById<CheckBox>(R.id.selectAll).isChecked= false;
                parent.getSelectedIdsArr().remove(items[position].notification_id.toString())
            }
        }


    }


}
