/*
 * Three parallel lists indexed by tab position: the title, the icon of an unselected tab and the
 * icon of the selected one.
 */
package app.main.ui

import com.renvatia.ennui.R

/**
 * Titles and icons of the main tabs, in the order of MainActivity's fragments.
 */
object TabItems {
    /**
     * All three lists must keep the same length and order, since TabConfigurator and TabFragment
     * index them by the same position.
     */
    val tabs = listOf("首页", "探索", "我的", "资料")

    val normalIcons = listOf(
        R.drawable.tab_home_normal,
        R.drawable.tab_explore_normal,
        R.drawable.tab_mine_normal,
        R.drawable.tab_profile_normal
    )

    val selectedIcons = listOf(
        R.drawable.tab_home_selected,
        R.drawable.tab_explore_selected,
        R.drawable.tab_mine_selected,
        R.drawable.tab_profile_selected
    )
}
