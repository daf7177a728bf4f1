/*
 * Starts the app with no network, where it lands on the retry page. A reload while still offline
 * only shows a toast, and once the network is back the same button navigates to the web page.
 */
package com.obrador.dahome.ui

import android.widget.Button
import com.obrador.dahome.R
import com.obrador.dahome.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetPageTest {
    @Test
    fun withoutNetworkTheNetPageReloadsOnceTheNetworkIsBack() {
        TestApp.network(false)
        val activity = TestApp.start()
        assertEquals(R.id.netFragment, TestApp.destination(activity))

        val reload = activity.findViewById<Button>(R.id.btn_reload)
        reload.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.netFragment, TestApp.destination(activity))

        // The reload checks the network state again on each press, so the same button now
        // succeeds.
        TestApp.network(true)
        reload.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.webFragment, TestApp.destination(activity))
    }
}
