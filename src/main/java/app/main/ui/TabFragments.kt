/*
 * Each page fragment is a TabFragment fixed to one tab index, and draws a centred TextView holding
 * that tab's title from TabItems.
 */
package app.main.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * A main tab's page: it shows the title of its tab.
 */
open class TabFragment(private val position: Int) : Fragment() {
    /**
     * Creates a new TextView each time the view is created; no layout is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = TabItems.tabs[position]
            gravity = Gravity.CENTER
        }
}

/**
 * Indices 0 to 3 follow the order of TabItems.tabs. Only these subclasses have the no-argument
 * constructor the system uses to recreate a fragment.
 */
class HomeFragment : TabFragment(0)

class ExploreFragment : TabFragment(1)

class MineFragment : TabFragment(2)

class ProfileFragment : TabFragment(3)
