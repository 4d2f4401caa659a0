package dradavex.whistlephonefinder.application.setting

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import androidx.annotation.DrawableRes
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.extensions.android.livedata.BooleanMutableLiveDataSetting
import dradavex.whistlephonefinder.extensions.android.livedata.ItemsMutableLiveDataSetting
import java.util.zip.CRC32
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class SettingFlashlight(
    override val items: List<Item>,
    /**
     * Settings access.
     * */
    override val setting: SettingContract,
    /**
     * Check is item premium.
     * */
    private val mPremium: SettingPremium,
    /**
     * Checksum used to build the keys of unlocked items.
     * */
    private val mCrc32: CRC32,
    defaultSwitch: Boolean = false,
    override val key: String = "flashlight",
    keySwitch: String = "fswitch"
) : ItemsMutableLiveDataSetting<SettingFlashlight.Item>(items) {
    init {
        // Items unlocked less than a week (604800000 ms) ago are free to use.
        items.filter { !mPremium.isPremium(it.premium) }.forEach { item ->
            mCrc32.reset()
            // The key is the CRC32 of "<class name>.Item[<item name>]", and setPremium builds the
            // same string, so renaming the class or an item drops every saved unlock.
            mCrc32.update("${javaClass.name}.Item[${item.name}]".toByteArray())
            // Items with no saved unlock time keep the premium flag they were given.
            val saved = setting.get(mCrc32.value.toString()) ?: return@forEach
            val now = System.currentTimeMillis()
            val unlocked = saved.toLong()
            // The first check rejects unlock times in the future, such as after the clock is set
            // back; the window is 604800000 ms = 7 × 24 × 3600 × 1000, one week.
            if (now > unlocked && now - unlocked < 604800000L)
                item.premium = Premium.NOT
        }
    }

    /**
     * Main thread value access.
     * */
    override fun setValue(value: Item) {
        // Values that are not among the items are ignored and the current value stays.
        super.setValue(isItem(value) ?: return)
    }

    override fun postValue(value: Item) {
        super.postValue(isItem(value) ?: return)
    }

    /**
     * Is premium.
     *
     * @param item - The flashlight item to check.
     *
     * @return - Is [item] premium.
     * */
    fun isPremium(item: Item = get()): Boolean {
        // While the switch is on, the selected item always counts as premium, whatever its own
        // premium flag says.
        if (switch.value == true && item == get())
            return true
        return mPremium.isPremium(item.premium)
    }

    /**
     * Is premium.
     *
     * @param name - The flashlight item name to check.
     *
     * @return - Is flashlight items with [name] premium.
     * */
    fun isPremium(name: String): Boolean {
        // An unknown name counts as not premium.
        val item = isItem(name) ?: return false
        return isPremium(item)
    }

    /**
     * Set premium to use item.
     *
     * @param item - Item to set premium to use.
     *
     * @return - Is [item] premium after set.
     * */
    fun setPremium(item: Item = get()): Boolean {
        item.premium = Premium.NOT
        mCrc32.reset()
        mCrc32.update("${javaClass.name}.Item[${item.name}]".toByteArray())
        // Stores the unlock time as a millisecond string; init compares it with the clock on the
        // next construction to decide whether the item stays unlocked.
        setting[mCrc32.value.toString()] = System.currentTimeMillis().toString()
        return mPremium.isPremium(item.premium)
    }

    /**
     * Set premium to use flashlight.
     *
     * @param name - Name of item to set premium to use.
     *
     * @return - Is [name] of item premium after set.
     * */
    fun setPremium(name: String): Boolean {
        // An unknown name changes nothing and reports false.
        val item = isItem(name) ?: return false
        return setPremium(item)
    }

    /**
     * Contain system switch between show and hide flashlight.
     * */
    val switch: BooleanMutableLiveDataSetting = BooleanMutableLiveDataSetting(
        setting, keySwitch, defaultSwitch)

    /**
     * Current flashlight blinking job.
     * */
    private var blinking: Job? = null

    /**
     * Camera that holds the torch on below M.
     * */
    private var camera: Camera? = null

    /**
     * Turn on and off flashlight.
     * */
    fun flashlight(context: Context): Job? {
        // Cancels any earlier blink job first, so two jobs never toggle the torch at once.
        cancel(context)
        blinking = GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, ex ->
            switch.postValue(false)
            ex.printStackTrace()
        }) {
            var on = false
            get().timeInMillis.forEach {
                // The switch is read before each step, so turning it off skips the remaining
                // delays and the loop falls through to turn the light off.
                if (switch.value == true) {
                    delay(it)
                    // The first delay is followed by turning on, so even pattern entries are
                    // off-durations and odd ones are on-durations; for [100, 200] the light waits
                    // 100 ms, turns on, waits 200 ms, turns off.
                    on = !on
                    flashlightToggle(context, on)
                }
            }
            flashlightOff(context)
        }
        // launch already starts the job by default, so this call does nothing further here.
        blinking?.start()
        return blinking
    }

    /**
     * Turn off flashlight.
     * */
    fun cancel(context: Context)  {
        blinking?.cancel()
        // Turning the light off may throw, for example below Lollipop, so cancel never propagates
        // camera failures.
        try {
            flashlightOff(context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Turn on flashlight.
     *
     * @throws RuntimeException - When unable to connect to the camera.
     * */
    fun flashlightOn(context: Context) {
        flashlightToggle(context, true)
    }

    /**
     * Turn off flashlight.
     *
     * @throws RuntimeException - When unable to connect to the camera.
     * */
    fun flashlightOff(context: Context) {
        flashlightToggle(context, false)
    }

    /**
     * Toggle flashlight.
     *
     * @throws RuntimeException - When unable to connect to the camera.
     * */
    private fun flashlightToggle(context: Context, state: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Always uses the first camera id, assumed to be the one with the torch; an empty list
            // throws here.
            val cameraId: String = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId, state)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The camera opened for the torch is kept until the torch goes off.
            val camera = this.camera ?: Camera.open().also { this.camera = it }
            // getParameters() returns a copy, so it has to be written back.
            val parameters = camera.parameters
            if (state) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                camera.parameters = parameters
                camera.startPreview()
            } else {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                camera.parameters = parameters
                camera.stopPreview()
                camera.release()
                this.camera = null
            }
        } else
            throw RuntimeException("Fail to connect to camera service")
    }

    /**
     * Manage the flashlight switch and items, check whether items are premium.
     * */
    interface FlashlightContract {
        /**
         * Is flashlight item premium.
         * */
        fun isPremiumFlashlight(item: Item? = null): Boolean
        /**
         * Is flashlight item with [name] premium.
         * */
        fun isPremiumFlashlight(name: String): Boolean
        /**
         * Set current flashlight item.
         * */
        fun setFlashlight(key: String)
        /**
         * Set current flashlight item.
         * */
        fun setFlashlight(item: Item)
        /**
         * Switch on or off current flashlight mode.
         * */
        fun switchFlashlight(state: Boolean)
        /**
         * Switch between on and off current flashlight mode.
         * */
        fun toggleFlashlight()
    }

    /**
     * Flashlight item. Keep name, icon resource Id and blinking pattern.
     * */
    data class Item(
        val uniqueName: String,
        @DrawableRes val iconRes: Int,
        val timeInMillis: LongArray,
        var premium: Premium = Premium.NOT
    ) : ItemsMutableLiveDataSetting.Item {
        override val name get() = uniqueName

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Item
            if (name != other.name) return false
            if (iconRes != other.iconRes) return false
            // LongArray compares by identity by default, so the pattern is compared by content;
            // hashCode uses contentHashCode to stay consistent with this.
            if (!timeInMillis.contentEquals(other.timeInMillis)) return false
            return premium == other.premium
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + iconRes
            result = 31 * result + timeInMillis.contentHashCode()
            // Premium contributes its v field, matching the premium comparison in equals.
            result = 31 * result + premium.v
            return result
        }
    }
}
