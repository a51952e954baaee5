/*
 * Extends the shared screen base with an injected HcsApi field and an empty view cache, and
 * onCreate only defers to the parent.
 */
package app.base

import api.HcsApi
import android.os.Bundle
import android.view.View
import java.util.LinkedHashMap
import javax.inject.Inject

abstract class BaseActivity : com.zenlenix.hcs.view.activity.BaseActivity() {
    @JvmField
    @Inject
    var appDependencies: HcsApi? = null

    @JvmField
    val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
