/*
 * Lists practice songs in a RecyclerView, numbering rows from one and labelling each row's button
 * as done or to-do from a per-song preference flag. Tapping the button opens PractiseAct with the
 * whole list and the tapped position. The list only grows through appendItems, so the positions
 * captured in click listeners stay valid.
 */
package com.midaza.shortvideo.greathit.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telravik.tool.utils.PrefsUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import com.midaza.shortvideo.greathit.activity.PractiseAct

class PractiseAdapter : RecyclerView.Adapter<PractiseAdapter.viewHolder>() {
    private val items = ArrayList<VideoBean>()
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The old size is read before addAll so that the notified range starts at the first new row;
     * for example, 3 existing items plus 2 new ones notifies positions 3 to 4.
     */
    fun appendItems(item: List<VideoBean>) {
        val len = items.size
        items.addAll(item)
        notifyItemRangeInserted(len, item.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.practise_adapter_item, parent, false)
        return viewHolder(view)
    }


    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        // The key joins a fixed prefix with the item id, so each song has its own completion flag,
        // and a missing flag counts as not done.
        if (PrefsUtils.getBoolean("key_is_learn_song" + items[position].id, false)) {
            holder.goNextView.text = "已完成"
            holder.goNextView.setBackgroundResource(R.drawable.shape_e7d8ff_crn18)
        } else {
            holder.goNextView.text = "去完成"
            holder.goNextView.setBackgroundResource(R.drawable.shape_b284fc_crn18)
        }
        holder.goNextView.setOnClickListener {
            val intent = Intent(holder.itemView.context, PractiseAct::class.java)
            // Sends the entire list along with the index rather than the single item. ArrayList
            // selects the Serializable overload of putExtra, so every VideoBean must serialize at
            // runtime.
            intent.putExtra("bean", items)
            intent.putExtra("position", position)
            holder.itemView.context.startActivity(intent)
        }
        holder.titleView.text = items[position].title
        // Row numbers are one-based: position 0 shows "1".
        holder.numView.text = (position + 1).toString()
    }

    inner class viewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val goNextView: TextView = view.findViewById(R.id.tv_go_next)
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val numView: TextView = view.findViewById(R.id.tv_num)
    }
}
