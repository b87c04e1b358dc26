package com.valnolio.inthegametv.flexi.utils

import android.content.Context
import com.valnolio.inthegametv.di.LibraryModule

internal object ExtensionUtils {

    /**
     * Attempts to instantiate [fqcn].
     *
     * @param context The context to be passed to the constructor
     * @param expectedType optional marker/interface you expect it to implement
     * @param classLoader the loader that knows the class (defaults to the thread's context ClassLoader)
     * @return instance or null if class not found / construction failed
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T : Any> instantiateIfExists(
        fqcn: String,
        context: Context,
        expectedType: Class<T>? = null,
        classLoader: ClassLoader = Thread.currentThread().contextClassLoader ?: ClassLoader.getSystemClassLoader()
    ): T? {
        // 1) Resolve the Class
        val cls: Class<*> = try {
            // initialize=false keeps static initializers from running during lookup. They run only
            // when an instance is constructed.
            Class.forName(fqcn, /*initialize=*/false, classLoader)
        } catch (e: ClassNotFoundException) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            return null
        }

        // 2) Optional type check
        if (expectedType != null && !expectedType.isAssignableFrom(cls)) {
            return null
        }

        val instance: T? = try {
            // The (Context) constructor is preferred. Any failure there, including an exception
            // thrown by that constructor itself, falls back to the no-arg constructor.
            val ctor = cls.getDeclaredConstructor(Context::class.java)
            ctor.isAccessible = true        // allow even non-public
            ctor.newInstance(context) as T
        } catch (e: Exception) {
            try {
                val defaultCtor = cls.getDeclaredConstructor()
                defaultCtor.isAccessible = true
                defaultCtor.newInstance() as T
            } catch (e: NoSuchMethodException) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
                null
            } catch (e: ReflectiveOperationException) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
                null
            }
        }

        return instance
    }

}
