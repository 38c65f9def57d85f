/*
 * Backs a view pager with fragments registered through addFragment, each paired with its tab
 * title. Position n returns the nth added pair for both the page and its title, so fragments must
 * be added before the pager reads the count.
 */
package com.cymezo.idPhotoVerify.ui.base

import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class TitledFragmentAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    private val fragmentTitles = ArrayList<Pair<Fragment, String>>()

    override fun getPageTitle(position: Int): CharSequence? {
        return fragmentTitles[position].second
    }

    override fun getItem(position: Int): Fragment { return fragmentTitles[position].first!! }

    override fun getCount(): Int { return fragmentTitles.size }

    fun addFragment(fragment: Fragment, title: String) {
        fragmentTitles.add(Pair(fragment, title))
    }

}
