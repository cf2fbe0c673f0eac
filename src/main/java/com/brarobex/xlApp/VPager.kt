/*
 * Hosts four tab fragments in a ViewPager whose tab strip is a TabLayout. setupViewPager fills an
 * adapter with fragment and title pairs, and setupWithViewPager then builds one tab per page from
 * the adapter's titles.
 */
package com.brarobex.xlApp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import java.util.ArrayList

class VPager : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpager)
        var viewPager :ViewPager = findViewById(R.id.viewpager)
        setupViewPager(viewPager)

        var tabLayout : TabLayout = findViewById(R.id.tabs)
        // Must come after setupViewPager so that the adapter and its titles exist when the tabs
        // are created.
        tabLayout.setupWithViewPager(viewPager)

    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // The order of the addFragment calls fixes each tab's position: index 0 is Tab_MyMarks
        // under the R.string.camera title, and index 3 is Tab_OurWebsite.
        adapter.addFragment(Tab_MyMarks(), resources.getString(R.string.camera))
        adapter.addFragment(TabNotifications(), resources.getString(R.string.Notifications) )
        adapter.addFragment(Tab_Chatting(), resources.getString(R.string.Chatting))
        adapter.addFragment(Tab_OurWebsite(), resources.getString(R.string.ourWebsite))
        viewPager.adapter = adapter
    }

     /**
      * Keeps fragments and titles in two parallel lists whose indexes match because addFragment
      * appends to both. getItem returns the same fragment instance each time it is asked for a
      * position.
      */
     inner class ViewPagerAdapter : FragmentPagerAdapter {
        private  val mFragmentList = ArrayList<Fragment>()
        private  val mFragmentTitleList = ArrayList<String>()
        constructor(manager : FragmentManager) : super(manager)
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

         fun addFragment(fragment: Fragment,title: String) {
             mFragmentList.add(fragment)
             mFragmentTitleList.add(title)
         }
        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList.get(position)
        }

    }
}
