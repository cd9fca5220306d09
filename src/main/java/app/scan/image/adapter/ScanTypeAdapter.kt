/*
 * Binds each title to a row inflated from item_scan_type and marks one row through the title
 * view's selected state. The adapter only reads [selectedPosition] while binding, so a caller that
 * changes it must notify the adapter to redraw. Taps report the bound position and title;
 * ScanTypeClickListener passes them on to the camera screen.
 */
package app.scan.image.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvatia.ennui.R

/**
 * The list of scan types: a title each, with an icon where [icons] gives one. The row at
 * [selectedPosition] is drawn selected; a tap goes to [onTypeClickListener].
 */
class ScanTypeAdapter(
    private val titles: List<String>,
    private val icons: List<Int> = emptyList()
) : RecyclerView.Adapter<ScanTypeAdapter.ViewHolder>() {

    fun interface OnTypeClickListener {
        fun onTypeClick(position: Int, title: String)
    }

    var onTypeClickListener: OnTypeClickListener? = null

    /**
     * RecyclerView.NO_POSITION matches no row, so nothing starts out selected.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    override fun getItemCount(): Int = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_scan_type, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = titles[position]
        holder.title.isSelected = position == selectedPosition
        // Icons pair with titles by index: three titles with two icons hide the third row's icon,
        // and the empty default hides every icon.
        val icon = icons.getOrNull(position)
        // Visibility is set on every bind because a recycled row may have shown an icon before.
        holder.icon.visibility = if (icon == null) View.GONE else View.VISIBLE
        icon?.let { holder.icon.setImageResource(it) }
        // A new listener is made on each bind, holding this bind's position and title.
        holder.itemView.setOnClickListener { onTypeClickListener?.onTypeClick(position, titles[position]) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_scan_type_icon)
        val title: TextView = view.findViewById(R.id.tv_scan_type_title)
    }
}
