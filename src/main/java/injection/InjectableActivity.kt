/*
 * An abstract BaseActivity that adds no members of its own.
 */
package injection

import base.BaseActivity

abstract class InjectableActivity : BaseActivity()
