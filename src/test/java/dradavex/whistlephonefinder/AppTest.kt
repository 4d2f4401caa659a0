package dradavex.whistlephonefinder

import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** A test of the running app: Robolectric creates App from the manifest, and Koin stops after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun stopApp() {
        stopKoin()
    }
}
