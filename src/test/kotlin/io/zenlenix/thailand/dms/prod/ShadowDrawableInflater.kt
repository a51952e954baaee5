package io.zenlenix.thailand.dms.prod

import android.content.res.Resources
import android.graphics.drawable.DrawableInflater
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's part (registered in robolectric.properties): a Resources built with the public
 * constructor, as the screens' locale wrapper does, inflates framework drawable classes through the
 * system class loader. On a device that loader holds the framework; under Robolectric it holds the
 * plain android-all jar of the class path, whose classes are not the sandbox's (ProgressBar's
 * indeterminate drawable then fails with "Class is not a Drawable"). Drawables are inflated through
 * the sandbox's loader instead.
 */
@Implements(DrawableInflater::class, isInAndroidSdk = false)
class ShadowDrawableInflater {
    @RealObject
    private lateinit var real: DrawableInflater

    @Implementation
    protected fun __constructor__(res: Resources, classLoader: ClassLoader) {
        Shadow.invokeConstructor(
            DrawableInflater::class.java, real,
            ClassParameter.from(Resources::class.java, res),
            ClassParameter.from(ClassLoader::class.java, DrawableInflater::class.java.classLoader)
        )
    }
}
