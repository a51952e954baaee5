/*
 * Shows a dialog-styled activity whose title, message and up to three buttons come from string
 * extras. Each button finishes the activity and then calls the matching method of a listener held
 * in the companion object, so callers must set that listener before starting the activity.
 * onCreate remembers which listener it started with. onDestroy clears the shared slot only when
 * this dialog is finishing and the slot still holds that same listener, so a listener already set
 * for another dialog is kept. The dialog also closes itself when it is resumed after a pause.
 */
package com.zenlenix.hcs.view.activity

import android.os.Bundle
import android.util.Log
import app.network.UserPrefs
import app.ui.ext.makeVisible
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import injection.InjectableActivity
import kotlinx.android.synthetic.main.activity_layout_dialog.*

class DialogActivity : InjectableActivity() {
    @Inject
    lateinit var userManager: UserPrefs

    // onPause sets this and onResume checks it, so any return to this activity after a pause
    // finishes it.
    private var paused = false

    interface DialogClickListener {
        fun onPositiveClick()
        fun onNegativeClick()
        fun onNeutralClick()
    }

    companion object DialogCompanion {
        /**
         * Held statically, so it is shared by every DialogActivity and is cleared once the dialog
         * that it was set for finishes. Set it before starting the activity.
         */
        private var clickListener: DialogClickListener? = null

        /**
         * Overwrites any listener already held, so only the most recently set listener receives
         * clicks.
         */
        fun setClickListener(clickListener: DialogClickListener){
            this.clickListener = clickListener
        }
    }

    private var ownClickListener: DialogClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout_dialog)
        // Kept only for the identity check in onDestroy.
        ownClickListener = clickListener
        userManager.setNotifications(true)
        // Taps outside the window do not finish the dialog.
        setFinishOnTouchOutside(false)

        Log.d("dialog_activity", "onCreate: extTitle $dialogTitle")

        // Each view gets its text and makeVisible only when its extra is present and non-empty.
        // Otherwise it keeps its state from the layout.
        dialogTitle?.let {
            if(it.isNotEmpty()) {
                Log.d("dialog_activity", "onCreate: extTitle $dialogTitle")
                dialog_title.makeVisible()
                dialog_title.text = dialogTitle
            }
        }
        message?.let {
            if(it.isNotEmpty()){
                dialog_message.makeVisible()
                dialog_message.text = message
            }
        }
        positiveButtonText?.let {
            if (it.isNotEmpty()){
                dialog_pos_btn.makeVisible()
                dialog_pos_btn.text = positiveButtonText
            }
        }
        negativeButtonText?.let {
            if(it.isNotEmpty()){
                dialog_neg_btn.makeVisible()
                dialog_neg_btn.text = negativeButtonText
            }
        }
        neutralButtonText?.let {
            if (it.isNotEmpty()) {
                dialog_neu_btn.makeVisible()
                dialog_neu_btn.text = neutralButtonText
            }
        }

        //click handling
        dialog_pos_btn.setOnClickListener {
            // The static listener is read at click time, not ownClickListener. finish() only
            // schedules destruction, so onDestroy has not yet cleared the listener when it is
            // called here.
            finish(); clickListener?.onPositiveClick()
        }
        dialog_neg_btn.setOnClickListener {
            finish(); clickListener?.onNegativeClick()
        }
        dialog_neu_btn.setOnClickListener {
            finish(); clickListener?.onNeutralClick()
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 for both animations turns off the transition animation when the dialog leaves
        // the screen.
        overridePendingTransition(0, 0)
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // For example, if the user switches away and comes back, the dialog closes without calling
        // any listener method.
        if(paused) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        paused = false
        // isFinishing is false when the activity is recreated, so the listener survives that case.
        // The === check compares identity, not equality.
        if (isFinishing && clickListener === ownClickListener) clickListener = null
    }

    //supply extras
    private val message get() = intent.getStringExtra("EXT_MESSAGE")
    private val negativeButtonText get() = intent.getStringExtra("EXT_NEGATIVE_BTN_TEXT")
    // The key is read exactly as spelled here, and callers must use the same spelling.
    private val neutralButtonText get() = intent.getStringExtra("EXT_NEURAL_BTN_TEXT")
    private val positiveButtonText get() = intent.getStringExtra("EXT_POSITIVE_BTN_TEXT")
    private val dialogTitle get() = intent.getStringExtra("EXT_TITLE")
}
