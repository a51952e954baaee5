/*
 * Shows a plain message dialog with a title and body from intent extras and an okay button that
 * closes it. Touching outside does not dismiss it. A LocaleDelegate made in attachBaseContext
 * wraps the base context, the application context and the resources. As in the notification
 * dialog, a paused flag closes it once it returns from the background.
 */
package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.util3.LocaleDelegate
import base.BaseDialogActivity
import io.zenlenix.thailand.dms.prod.R

class SimpleDialogActivity : BaseDialogActivity() {

    /**
     * Created in attachBaseContext, which runs before getResources or getApplicationContext are
     * called, and the !! in those overrides depends on that order.
     */
    private var localeWrapper: LocaleDelegate? = null

    private var paused: Boolean = false

    override fun attachBaseContext(base: Context) {
        // The delegate must exist before super.attachBaseContext, because the wrapped context is
        // what gets passed up.
        localeWrapper = LocaleDelegate(this)
        val context = localeWrapper!!.wrapContext(base)
        super.attachBaseContext(context!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_simple_dialog)

        // The user must press okay to close it.
        setFinishOnTouchOutside(false)

        findViewById<TextView>(R.id.dialog_title).text = getDialogTitle() ?: ""
        findViewById<TextView>(R.id.body_tv).text = getBody() ?: ""
        findViewById<Button>(R.id.okay_b).setOnClickListener {
            onOkayClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        paused = false
    }

    override fun onPause() {
        super.onPause()
        // Passing zero for both animations removes the transition that plays when the dialog is
        // paused.
        overridePendingTransition(0, 0)
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // The dialog is closed once it comes back from the background
        if (paused) {
            finish()
        }
    }

    private fun getBody() = intent.getStringExtra("EXT_BODY")

    private fun getDialogTitle() = intent.getStringExtra("EXT_TITLE")

    private fun onOkayClick(v: View) {
        finish()
    }

    override fun getApplicationContext(): Context {
        return localeWrapper!!.resolveBaseContext(super.getApplicationContext())
    }

    override fun getResources(): Resources {
        return localeWrapper!!.wrapResources(super.getResources())
    }

    companion object {
    }
}
