/*
 * Requests a service at a point picked on the map and checks both the backend and the chat. Before
 * each test, the chat server is reset and given a controller user and the driver's group channel.
 * The test puts a GPS fix on the device, opens the services from the drawer, and requests the
 * first one on ServiceRequestActivity. A tap 100 px east of the map's centre picks the place. The
 * backend must receive one request at the fix's latitude and a larger longitude, and the chat must
 * get a SERVICE_REQUEST message while the request screen hosts the chat fragment.
 */
package app.chat

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.DriverSteps.follow
import com.sendbird.android.SendBirdServer
import com.sendbird.android.UserMessage
import com.zenlenix.hcs.view.activity.ServiceRequestActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceFragmentTest {

    @Before
    fun seed() {
        // The backend's part: the driver's chat channel, named by the driver detail id, shared with the controller.
        SendBirdServer.reset()
        // The channel is built from the driver's backend profile, so it matches what the app looks
        // up after sign-in.
        val profile = StandIns.backend.profile("1001")
        SendBirdServer.putUser("controller", "Controller", "")
        SendBirdServer.createGroupChannel(
            profile["driverDetailId"].asString, profile["fullName"].asString,
            listOf(profile["userId"].asString), listOf("controller")
        )
    }

    /** The services listed; one requested at a place tapped on the map: sent to the backend and posted to the chat. */
    @Test
    fun serviceRequestedAtAPlacePickedOnTheMap() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before sign-in, so the map reads the fix without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 13.08
            longitude = 100.88
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })

        val main = DriverSteps.signIn()
        DriverSteps.openDrawerItem(main, R.id.navService)
        val list = (main.getCurrentFragment() as ServiceFragment).requireView().findViewById<RecyclerView>(R.id.rcServices)
        // Waits for both the four services and a laid-out first row, since that row is read at
        // once.
        waitUntil("the services") { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(0) != null }
        val tyres = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Tyre Repair", tyres.findViewById<TextView>(R.id.tvServiceName).text.toString())
        tyres.findViewById<View>(R.id.btServiceRequest).performClick()
        val request = follow(main, ServiceRequestActivity::class.java)

        val map = request.supportFragmentManager.findFragmentById(R.id.mapContainerView)!!.requireView()
        // A width above zero means the map is laid out; idling then runs its queued main-thread
        // work before the tap.
        waitUntil("the map at the driver's fix") { map.width > 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // 100 px right of the centre at the same height, so the picked point keeps the fix's
        // latitude and lies east of it, as the checks below expect.
        val x = map.width / 2f + 100
        val y = map.height / 2f
        // Down and up at the same point 10 ms apart make a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()

        request.findViewById<EditText>(R.id.etTitle).setText("Trailer stuck")
        request.findViewById<EditText>(R.id.etRemark).setText("Gate 3, left lane")
        request.findViewById<View>(R.id.btReqSubmit).performClick()
        waitUntil("the request at the backend") { StandIns.backend.serviceRequests().isNotEmpty() }
        // single() also fails if more than one request was sent.
        val sent = StandIns.backend.serviceRequests().single()
        // The first row, Tyre Repair, carries service id 1.
        assertEquals(1, sent["serviceId"].asInt)
        assertEquals("Trailer stuck", sent["title"].asString)
        assertEquals(13.08, sent["latitude"].asDouble, 1e-6)
        assertTrue(sent["longitude"].asDouble > 100.88)
        // Checks the message with custom type SERVICE_REQUEST that the request posted to the chat.
        waitUntil("the chat message") {
            SendBirdServer.getMessages("1001").any { it is UserMessage && it.customType == "SERVICE_REQUEST" }
        }
        // After submitting, the request screen shows the chat with the controller.
        assertTrue(request.supportFragmentManager.findFragmentById(R.id.serviceReqLayout) is chat.GroupChatFragment)
    }
}
