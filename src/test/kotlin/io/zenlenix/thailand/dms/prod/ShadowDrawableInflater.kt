package io.zenlenix.thailand.dms.prod

import android.content.res.Resources
import android.graphics.drawable.DrawableInflater
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Host fix (named in robolectric.properties): Resources built with the public constructor, as
 * BaseActivity.getResources does, load drawable classes through the JVM's system class loader; on
 * this test class path that loader holds a second, un-sandboxed copy of the framework, so a
 * framework drawable class (the progress bar's) is "not a Drawable". The inflater loads them
 * through the sandbox instead, as the device's boot class path would.
 */
@Implements(DrawableInflater::class)
class ShadowDrawableInflater {

    @RealObject
    private lateinit var realObject: DrawableInflater

    @Implementation
    protected fun __constructor__(res: Resources, classLoader: ClassLoader) {
        val loader = if (classLoader === ClassLoader.getSystemClassLoader()) DrawableInflater::class.java.classLoader else classLoader
        Shadow.invokeConstructor(
            DrawableInflater::class.java, realObject,
            ClassParameter.from(Resources::class.java, res),
            ClassParameter.from(ClassLoader::class.java, loader)
        )
    }
}
