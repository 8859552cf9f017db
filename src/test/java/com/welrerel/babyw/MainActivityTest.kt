/*
 * Checks that the app's launcher entry opens MainActivity, that its pager holds three pages whose
 * views are all built, and that each bottom navigation item moves the pager to its page. The
 * launch intent comes from the package manager, so the manifest's launcher declaration is tested
 * too.
 */
package com.welrerel.babyw

import android.app.Activity
import android.view.View
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.welrerel.babyw.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsThreePagesAndNavigationSwitchesThem() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and the !!
        // turns that case into a test failure.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Runs main-thread work posted up to two seconds ahead, so delayed setup is done before
        // the views are looked up.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)

        val pager = activity.findViewById<ViewPager>(R.id.home_vp)
        assertEquals(3, pager.adapter!!.count)
        // home (banner and tabs), study history, my: every page's view is built
        assertNotNull(activity.findViewById<View>(R.id.tab_layout))
        assertNotNull(activity.findViewById<View>(R.id.history_list))
        assertNotNull(activity.findViewById<View>(R.id.txt_name))

        // Each navigation item is paired with the page index it must select. Ending on home after
        // my also checks moving back to page 0, not only forward.
        for ((item, page) in listOf(R.id.navigation_study to 1, R.id.navigation_my to 2, R.id.navigation_home to 0)) {
            activity.findViewById<View>(item).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(page, pager.currentItem)
        }
    }
}
