/*
 * Single-instance function object that takes a PermissionRequest and calls close on it.
 */
package app.chat

import kotlin.jvm.internal.Lambda
import app.permission.PermissionRequest

internal object CloseHandler : Lambda<Unit>(1), Function1<PermissionRequest, Unit> {
    override operator fun invoke(request: PermissionRequest) {
        request.close()
    }
}
