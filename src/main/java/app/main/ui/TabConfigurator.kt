/*
 * Builds each tab's custom view for TabLayoutMediator by looking up the title and unselected icon
 * in TabItems at the tab's position. The position must be below the size of TabItems.tabs (four),
 * or the lists throw IndexOutOfBoundsException.
 */
package app.main.ui

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renvatia.ennui.R

/**
 * Gives each main tab its custom view in the normal state; MainActivity's selection listener
 * switches it to the selected one.
 */
class TabConfigurator(private val activity: Activity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Inflated with no parent, so the layout's root layout_ attributes are not applied to the
        // view.
        val view = activity.layoutInflater.inflate(R.layout.layout_main_tab, null)
        view.findViewById<TextView>(R.id.tab_text).text = TabItems.tabs[position]
        view.findViewById<ImageView>(R.id.tab_icon).setImageResource(TabItems.normalIcons[position])
        tab.customView = view
    }
}
