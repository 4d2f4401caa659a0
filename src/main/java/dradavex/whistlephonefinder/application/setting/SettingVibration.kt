/*
 * Holds the selected vibration pattern as a list-backed live setting, alongside a boolean switch
 * setting, and plays that pattern through the system Vibrator. Each item keeps its unlock state in
 * a mutable premium field. setPremium clears that field and records the current time under a
 * CRC32-derived key. The init block clears it again for items whose recorded time is still inside
 * the window.
 */
package dradavex.whistlephonefinder.application.setting

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.extensions.android.livedata.BooleanMutableLiveDataSetting
import dradavex.whistlephonefinder.extensions.android.livedata.ItemsMutableLiveDataSetting
import java.util.zip.CRC32

class SettingVibration(
    override val items: List<Item>,
    override val setting: SettingContract,
    private val mPremium: SettingPremium,
    private val mCrc32: CRC32,
    defaultSwitch: Boolean = false,
    override val key: String = "vibration",
    keySwitch: String = "vswitch"
) : ItemsMutableLiveDataSetting<SettingVibration.Item>(items){
    /**
     * Fetched on the first vibration call and reused after that.
     */
    private var vibrator: Vibrator? = null

    // Items unlocked less than 7 days ago stay unlocked
    init {
        // Only items that mPremium.isPremium rejects are checked. The key is the CRC32 of the
        // class name plus the item name, written as a decimal string. The value stored under it is
        // a millisecond timestamp.
        for(item in items.filter { !mPremium.isPremium(it.premium) }) {
            // CRC32 accumulates across updates, so without this reset each key would depend on the
            // items hashed before it.
            mCrc32.reset()
            mCrc32.update("${javaClass.name}.Item[${item.name}]".toByteArray())
            setting.get(key = mCrc32.value.toString())?.toLong()?.also { time ->
                val now = System.currentTimeMillis()
                // A timestamp in the future is ignored. For example, with a stored time of 1000, a
                // current time of 1000 + 604799999 clears premium, but 1000 + 604800000 does not.
                if (now > time && now - time < 604800000L)
                    item.premium = Premium.NOT
            }
        }
    }

    val switch = BooleanMutableLiveDataSetting(setting = setting, key = keySwitch, default = defaultSwitch)

    override fun getValue(): Item? = super.getValue()

    override fun setValue(value: Item) {
        // If isItem returns null, the value is dropped and observers are not notified.
        super.setValue(isItem(item = value) ?: return)
    }

    override fun postValue(value: Item) {
        super.postValue(isItem(item = value) ?: return)
    }

    /**
     * True when the switch is on and the item equals the current value (premium is part of that
     * comparison), or when mPremium accepts the item's premium level.
     */
    fun isPremium(item: Item = get()): Boolean = (switch.value == true && item == get()) || mPremium.isPremium(checkValue = item.premium)

    fun isPremium(name: String): Boolean  = isItem(name = name)?.let { isPremium(item = it) } ?: false

    fun setPremium(item: Item =  get()): Boolean {
        item.premium = Premium.NOT
        mCrc32.reset()
        mCrc32.update("${javaClass.name}.Item[${item.name}]".toByteArray())
        // Writing this time lets the init block restore the unlock the next time the class is
        // constructed.
        setting.set(key = mCrc32.value.toString(), value = System.currentTimeMillis().toString())
        return mPremium.isPremium(checkValue = item.premium)
    }

    fun setPremium(name: String): Boolean  = isItem(name = name)?.let { setPremium(item = it) } ?: false

    fun vibration(context: Context): Vibrator?{
        cancel()

        if(vibrator == null) vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        vibrator?.apply {
            if(hasVibrator()){
                val item = get()
                // A repeat index of -1 plays the pattern once. createWaveform needs timings and
                // amplitudes of equal length, while the older call ignores amplitude.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrate(VibrationEffect.createWaveform(item.timeInMillis, item.amplitude, -1))
                else vibrate(item.timeInMillis, -1)
            }
        }

        return vibrator
    }

    fun cancel(){ vibrator?.cancel() }

    data class Item(
        val uniqueName: String,
        val iconRes: Int,
        val timeInMillis: LongArray,
        val amplitude: IntArray,
        var premium: Premium = Premium.NOT
    ): ItemsMutableLiveDataSetting.Item {
        override val name get() = uniqueName

        /**
         * Arrays are compared by content here, because the data class defaults would compare array
         * references. hashCode uses the same fields, so equal items hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Item

            if (name != other.name) return false
            if (iconRes != other.iconRes) return false
            if (!timeInMillis.contentEquals(other.timeInMillis)) return false
            if (!amplitude.contentEquals(other.amplitude)) return false
            return premium == other.premium
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + iconRes
            result = 31 * result + timeInMillis.contentHashCode()
            result = 31 * result + amplitude.contentHashCode()
            result = 31 * result + premium.v
            return result
        }
    }

    interface VibrationContract{
        fun toggleVibration()
        fun switchVibration(value: Boolean)
        fun setVibration(key: String)
        fun setVibration(item: Item)
        fun isPremiumVibration(name: String): Boolean
        fun isPremiumVibration(item: Item? = null): Boolean
    }
}
