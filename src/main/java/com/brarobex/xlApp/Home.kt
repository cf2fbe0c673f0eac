/*
 * The main screen after login: it applies the saved language, fills the toolbar and drawer header
 * from the "saveLogin" preferences, and hosts four tab fragments in a ViewPager linked to a
 * TabLayout. The tab index to open arrives as the "tab" intent extra, and opening the
 * notifications tab resets a stored counter file. Drawer items switch tabs, change the language
 * through a dialog that saves the choice and recreates the activity, open other screens, or log
 * out by wiping the stored login and finishing. Several handlers rely on the page indexes fixed by
 * the order in setupViewPager.
 */
package com.brarobex.xlApp

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.brarobex.xlApp.LanguageManager.LocalHelper
import com.brarobex.xlApp.PublicClasses.Funs

import java.io.IOException
import java.io.OutputStreamWriter

import org.json.JSONObject

class Home : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private var tabLayout: TabLayout? = null

    /**
     * It is set in onCreate before any listener or handler can use it, and the !! accesses
     * elsewhere assume that.
     */
    var viewPager: ViewPager?=null
    /**
     * Applies the "lang" preference if one was saved; otherwise the current locale is left
     * unchanged.
     */
    private fun setLanguage() {
        var prefs = getSharedPreferences("Language", Context.MODE_PRIVATE)
        var lang = prefs?.getString("lang", null)
        if (lang != null) {
            ChangeLanguageLocale(this, lang).setLocale()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)



        // Funs.languageSetterCounnter is shared across the process, so this block runs only while
        // it is still 0. It applies the saved language, or "en" when none is stored, increments
        // the counter and recreates the activity. The recreate() call does not end this method, so
        // the setup below still runs on this instance.
        if( Funs.languageSetterCounnter==0)  {
            var prefs = getSharedPreferences("Language", Context.MODE_PRIVATE)

            LocalHelper.setLocale(this, prefs.getString("lang", "en")!!)
            Funs.languageSetterCounnter = Funs.languageSetterCounnter + 1
            recreate()
        }

        setLanguage()
        var pref = getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
        // With nothing stored, the JSON is {} and getString below throws for the missing
        // StudArName and RollNo keys, so a saved userData holding both keys is a precondition.
        val userData=JSONObject(pref.getString("userData","{}"))

        findViewById<Toolbar>(R.id.toolbar).title = pref.getString("universityName", "")
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val navView: NavigationView = findViewById(R.id.nav_view)
        val headerView=navView.getHeaderView(0)
        val userName=headerView.findViewById<TextView>(R.id.userName)
        val userRollNo=headerView.findViewById<TextView>(R.id.userRollNo)
        userName.text=userData.getString("StudArName")
        userRollNo.text=userData.getString("RollNo")

        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        viewPager = findViewById<ViewPager>(R.id.viewpager)
        // The index order set in setupViewPager is: 0 student data, 1 notifications, 2 chatting, 3
        // the Tab_MyMarks page.
        setupViewPager(viewPager!!)
        tabLayout = findViewById(R.id.tabs)
        tabLayout!!.setupWithViewPager(viewPager)
        // The launching intent must carry extras; a missing "tab" key reads as 0, which opens the
        // first page.
        val extras=intent.extras!!
        val num = extras.getInt("tab")
        this.viewPager!!.currentItem = num

        // Opening straight on page 1, the notifications tab, overwrites notificationCount.txt with
        // "0"; write errors are ignored.
        if(num==1){
            try {
                val outputStreamWriter = OutputStreamWriter(this.openFileOutput("notificationCount.txt", Context.MODE_PRIVATE))
                outputStreamWriter.write("0")
                outputStreamWriter.flush()
                outputStreamWriter.close()
            } catch (e: IOException) {
            }
        }
        this.viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Both page 2 and page 3 call showDialog on a new Tab_MyMarks instance, not on the one
            // held by the adapter, and pass this activity.
            override fun onPageSelected(position: Int) {
                if(this@Home.viewPager!!.currentItem==2){
                    Tab_MyMarks().showDialog(this@Home)
                }else if(this@Home.viewPager!!.currentItem==3){
                    Tab_MyMarks().showDialog(this@Home)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Pages are added in the order that fixes their indexes, and the tab extra, the page listener,
     * back handling and the personalInfo drawer item all depend on that order.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(
            Tab_OurWebsite()
            , resources.getString(R.string.StudentData)
        )

        adapter.addFragment(
            TabNotifications()
            , resources.getString(R.string.Notifications)
        )
        adapter.addFragment(
            Tab_Chatting()
            ,
            resources.getString(R.string.Chatting)
        )

        adapter.addFragment(
            Tab_MyMarks()
            ,
            resources.getString(R.string.myOrganization)
        )
        viewPager.adapter = adapter
    }

    override fun onBackPressed() {
        // On the chatting page, index 2, back shows a toast instead of leaving the activity; on
        // every other page the default back behavior runs.
        if (viewPager!!.currentItem == 2) {
            Toast.makeText(this, resources.getString(R.string.useBackButtonToGoBack), Toast.LENGTH_LONG)
                .show()
        } else {
            super.onBackPressed()
        }

    }


    /**
     * Holds fragments and their titles in two lists that addFragment keeps index-aligned; getItem
     * returns the stored instances rather than creating new ones.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {


        private val mFragmentList = ArrayList<Fragment>()

        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        // Pages are kept alive; nothing is destroyed here
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    /**
     * Returning false leaves every options menu selection unhandled here; reading itemId has no
     * effect.
     */
    override fun onOptionsItemSelected(item:MenuItem): Boolean {
        item.itemId
        return false
    }

    override fun onNavigationItemSelected(item:MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.personalInfo -> {
                viewPager!!.currentItem = 0
            }

            R.id.language -> {

                var languageDialog = Dialog(this@Home)
                // The dialog cannot be cancelled, so only the approve or cancel buttons close it.
                languageDialog.setCancelable(false)
                languageDialog.setTitle(resources.getString(R.string.defalutLanguage) )
                languageDialog.setContentView(R.layout.custom_dialog_languages)
                var approve = languageDialog.findViewById<Button>(R.id.approve)
                var cancel = languageDialog.findViewById<Button>(R.id.cancel)
                // Each matched radio button applies its locale, stores the language code and
                // recreates the activity. If no known button is checked, nothing is stored, but
                // commit and dismiss still run. The commit call writes synchronously.
                approve.setOnClickListener {
                    val checkedRadioButtonId = languageDialog.findViewById<RadioGroup>(R.id.languagesGroup).checkedRadioButtonId
                    var prefs=getSharedPreferences("Language",Context.MODE_PRIVATE)
                    val editor=prefs.edit()
                    when (checkedRadioButtonId) {
                        R.id.english -> {
                            LocalHelper.setLocale(this@Home, "en")
                            editor.putString("lang","en")
                            recreate()
                        }

                        R.id.arabic -> {
                            LocalHelper.setLocale(this@Home, "ar")
                            editor.putString("lang","ar")
                            recreate()

                        }
                        R.id.franch -> {
                            LocalHelper.setLocale(this@Home, "fr")
                            editor.putString("lang","fr")
                            recreate()
                        }
                    }
                    editor.commit()
                    languageDialog.dismiss()
                }
                cancel.setOnClickListener {
                    languageDialog.dismiss()
                }
                languageDialog.show()
            }

            R.id.aboutUs -> {
                startActivity(Intent(this,AboutUs::class.java))
            }
            R.id.XLWebsite -> {
                startActivity(Intent(this,XLWebsite::class.java))
            }
            R.id.logout -> {
                // Removes the login keys one by one and applies the change, then clear() empties
                // every remaining key in saveLogin as well before Home finishes.
                val editor =  getSharedPreferences("saveLogin", Context.MODE_PRIVATE).edit()
                editor.remove("userData")
                editor.remove("universityID")
                editor.remove("universityDB")
                editor.remove("universityName")
                editor.remove("webAppName")
                editor.remove("webSite")
                editor.remove("password")
                editor.remove("RollNo")
                editor.remove("logintype")
                editor.remove("tokenIsSent")

                editor.apply()
                editor.clear().apply()
finish()
            }
        }
        // Runs after every item, logout included; returning true marks the item as selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }
}
