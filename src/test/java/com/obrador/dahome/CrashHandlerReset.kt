/*
 * Puts the JVM's default crash handler back before every test.
 */
package com.obrador.dahome

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * AppBase hands a crash on to the handler that was there before it. On a device that is the
 * system's; here every test makes an AppBase, so each test starts again from the JVM's own.
 */
class CrashHandlerReset : RunListener() {
    /**
     * Read once when the listener is made, before any test's AppBase replaces it.
     */
    private val system = Thread.getDefaultUncaughtExceptionHandler()

    override fun testStarted(description: Description) = Thread.setDefaultUncaughtExceptionHandler(system)
}
