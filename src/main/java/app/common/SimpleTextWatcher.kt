package app.common

import android.text.Editable
import android.text.TextWatcher

/**
 * Provides default empty implementations for all TextWatcher methods.
 */
interface SimpleTextWatcher : TextWatcher {
    /**
     * Implementers override only the callbacks they need; the others do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
