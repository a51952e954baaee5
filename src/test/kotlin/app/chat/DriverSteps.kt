package app.chat

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.zenlenix.hcs.view.activity.MainActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Steps of the driver's own screens: the drawer, list rows, the screen a click started. */
object DriverSteps {

    fun signIn(password: String = Steps.PASSWORD): MainActivity = Steps.signIn(password = password)

    /** Picks a drawer entry through the navigation view's menu, as a tap on it does. */
    fun openDrawerItem(main: MainActivity, id: Int) {
        main.findViewById<NavigationView>(R.id.sideNavView).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun clickRow(list: RecyclerView, position: Int) {
        Steps.waitUntil("row $position laid out") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen [from] started last, checked to be a [type], built and set up. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        assertEquals(type.name, next.component?.className)
        return type.cast(Steps.open(next))
    }
}
