package app.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import com.google.android.material.navigation.NavigationView
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.SplashActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Private copy of the shared steps until auth's Steps.kt lands. */
object Own9Steps {
    fun waitUntil(seconds: Long = 10, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    fun signIn(company: String = "ZEN", phone: String = "812345678", password: String = "Somchai2024"): MainActivity {
        StandIns.backend
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        waitUntil(what = "phone codes") { signIn.findViewById<Spinner>(R.id.spPhoneCode).adapter != null }
        val sp = signIn.findViewById<Spinner>(R.id.spPhoneCode)
        for (i in 0 until sp.adapter.count) if (sp.adapter.getItem(i).toString().contains("+66")) sp.setSelection(i)
        signIn.findViewById<EditText>(R.id.etCompanyId).setText(company)
        signIn.findViewById<EditText>(R.id.etPhone).setText(phone)
        signIn.findViewById<EditText>(R.id.etPassword).setText(password)
        signIn.findViewById<android.view.View>(R.id.btSignIn).performClick()
        var next: Intent? = null
        waitUntil(what = "main") { next = shadowOf(signIn).nextStartedActivity; next != null }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    fun openDrawerItem(main: MainActivity, id: Int) {
        main.findViewById<NavigationView>(R.id.sideNavView).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun clickRow(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        waitUntil(what = "row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from ${from.javaClass.simpleName}")
        if (next.component?.className != cls.name) throw AssertionError("started ${next.component?.className}, not ${cls.name}")
        return Robolectric.buildActivity(cls, next).setup().get()
    }
}
