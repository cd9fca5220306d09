/*
 * Hosts the main screens in a ViewPager2 driven by a TabLayout. The pager's adapter builds a fresh
 * fragment from the fragments list for each position. TabLayoutMediator links tabs to pages using
 * TabConfigurator. A selection listener recolours each tab's custom text and swaps its icon
 * between TabItems' selected and normal arrays by position. The activity also starts MainLoadBlock
 * in a coroutine, and on a result for request 131 it passes a decoded bitmap to
 * ImageCallbackHolder.
 */
package com.renvatia.ennui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.main.ui.ExploreFragment
import app.main.ui.HomeFragment
import app.main.ui.MainLoadBlock
import app.main.ui.MineFragment
import app.main.ui.ProfileFragment
import app.main.ui.TabConfigurator
import app.main.ui.TabItems
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import loader.image.decode.bitmap.BitmapLoader
import picker.image.result.callback.ImageCallbackHolder

class MainActivity : AppCompatActivity() {

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null

    /**
     * A new fragment is created by position each time the pager asks, so this order must match
     * TabItems' tabs and icon arrays.
     */
    private val fragments: List<() -> Fragment> = listOf(
        ::HomeFragment,
        ::ExploreFragment,
        ::MineFragment,
        ::ProfileFragment
    )

    companion object {
        const val defaultIndex = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Launched in lifecycleScope so the work is tied to this activity's lifecycle and does not
        // hold up the view setup below.
        lifecycleScope.launch {
            MainLoadBlock()
        }

        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)

        // Swiping is turned off, so pages change only when a tab is picked.
        viewPager?.isUserInputEnabled = false
        // The default limit keeps no extra pages built beside the current one, beyond what
        // ViewPager2's RecyclerView caches.
        viewPager?.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        viewPager?.adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            // The page count comes from TabItems.tabs, so fragments needs at least that many
            // entries for createFragment to index.
            override fun getItemCount() = TabItems.tabs.size
            override fun createFragment(position: Int) = fragments[position]()
        }

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to defaultIndex, so position 0's icons are used; for a
                // real tab at position 2, selectedIcons[2] is shown.
                val position = tab?.position ?: defaultIndex
                // The colour and icon change only if the tab has a custom view containing tab_text
                // and tab_icon; a plain tab is left as is.
                tab?.customView?.apply {
                    val tabText = findViewById<TextView>(R.id.tab_text)
                    val tabIcon = findViewById<ImageView>(R.id.tab_icon)
                    tabText.setTextColor(getColor(R.color.main_tab_color_selected))
                    tabIcon.setImageDrawable(getDrawable(TabItems.selectedIcons[position]))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) = Unit

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Mirrors onTabSelected, restoring the normal colour and the normalIcons entry at
                // the same position.
                val position = tab?.position ?: defaultIndex
                tab?.customView?.apply {
                    val tabText = findViewById<TextView>(R.id.tab_text)
                    val tabIcon = findViewById<ImageView>(R.id.tab_icon)
                    tabText.setTextColor(getColor(R.color.main_tab_color_normal))
                    tabIcon.setImageDrawable(getDrawable(TabItems.normalIcons[position]))
                }
            }

        })
        // The mediator is attached only when both views were found; TabConfigurator acts as its
        // strategy, configuring each tab as the mediator creates it.
        tabLayout?.let { tabs ->
            viewPager?.let { pager ->
                TabLayoutMediator(tabs, pager, TabConfigurator(this)).attach()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 131, the returned URI is decoded to a bitmap and handed to the callback
        // held in ImageCallbackHolder, if one is set. A missing or undecodable image is ignored.
        when (requestCode) {
            131 -> {
                data?.let {
                    val uri = data.data
                    val bitmap = BitmapLoader().decodeUri(uri)
                    bitmap?.let { ImageCallbackHolder.callback?.onResult(it) }
                }
            }
        }
    }
}
