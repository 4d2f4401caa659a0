package dradavex.whistlephonefinder

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.navigation.fragment.NavHostFragment
import dradavex.whistlephonefinder.application.App
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A test of the running app: Robolectric creates App from the manifest, and Koin stops after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app get() = RuntimeEnvironment.getApplication()

    protected inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** The activities that [start] set up; each test ends them as Android does, so no timer of theirs outlives it. */
    private val started = mutableListOf<ActivityController<*>>()

    /**
     * Android creates the manifest's providers at the process start, before any activity;
     * Robolectric only when one is asked for. ProcessLifecycleOwner's provider starts the process
     * lifecycle. That owner is one object for the whole run here, so its activity counts start
     * again, as in a new process.
     */
    @Before
    fun startProviders() {
        val owner = ProcessLifecycleOwner.get()
        listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "dradavex.whistlephonefinder.lifecycle-process")
    }

    @After
    fun stopApp() {
        try {
            started.forEach { it.pause().stop().destroy() }
            (app as App).appOpenManager?.destroy()
        } finally {
            stopKoin()
        }
    }

    protected fun <T : Activity> start(controller: ActivityController<T>): T = controller.setup().get().also { started.add(controller) }

    /** Runs the main looper for [millis] of its clock, and what real time the app's threads need. */
    protected fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits up to 5 s, running the main looper, until [done]. */
    protected fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle(20)
        }
        return done()
    }

    /** Launches the launcher activity as the system does and lets the load screen end. */
    protected fun launchMain(intent: Intent? = null): MainActivity =
        start(Robolectric.buildActivity(MainActivity::class.java, intent)).also { idle(5000) }

    protected val MainActivity.currentDestination
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination?.id
}
