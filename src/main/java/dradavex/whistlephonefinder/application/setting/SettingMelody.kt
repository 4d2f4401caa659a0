/*
 * Keeps the selected melody as a live setting over a fixed list of items, stores per-item unlock
 * times in the setting store, and plays the selected raw resource through an ExoPlayer. At
 * construction, unlocks younger than seven days lower matching items to Premium.NOT. setValue and
 * postValue accept only listed items; each accepted item is unlocked before it is published. play
 * prepares the player, registers this object as listener and clears statePlayer. When playback
 * ends, a one-second timer sets statePlayer back, and cancel stops, unregisters and releases the
 * player.
 */
package dradavex.whistlephonefinder.application.setting

import android.content.Context
import android.os.CountDownTimer

import androidx.annotation.RawRes

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource

import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.extensions.android.livedata.FloatMutableLiveDataSetting
import dradavex.whistlephonefinder.extensions.android.livedata.ItemsMutableLiveDataSetting

import java.util.zip.CRC32

class SettingMelody(
    override val items: List<Item>,
    override val setting: SettingContract,
    private val mPremium: SettingPremium,
    private val mCrc32: CRC32,
    defaultVol: Float = .5f,
    override val key: String = "melody",
    keyVol: String = "volume"
) : ItemsMutableLiveDataSetting<SettingMelody.Item>(items),
    Player.Listener
{

    // Only items the current premium level does not already cover are checked, and an item with no
    // stored time is skipped.
    init {
        // Unlocked melodies are stored under a CRC32 of the item key and stay unlocked for seven days
        items
            .filter { !mPremium.isPremium(it.premium) }
            .forEach { melody ->
                mCrc32.reset()
                // The shared CRC32 is reset first so the value depends only on this string, which
                // must match the one setPremium builds for the same item.
                mCrc32.update("${this@SettingMelody.javaClass.name}.Item[${melody.name}]".toByteArray())
                val time = setting[mCrc32.value.toString()]
                    ?: return@forEach

                val cur = System.currentTimeMillis()
                // A stored value that is not a whole number makes toLong throw here.
                val ago = time.toLong()
                // 604800000 ms is 7 × 24 × 3600 × 1000; a time stored one day ago differs by
                // 86400000 and passes, while a stored time not earlier than now does not.
                if (cur > ago && cur - ago < 604800000L) {
                    melody.premium = Premium.NOT
                }
            }
    }

    interface MelodyContract{
        fun setMelody(item: Item)
        fun setMelody(key: String)
        fun isPremiumMelody(item: Item? = null): Boolean
        fun isPremiumMelody(name: String): Boolean
        fun setVolume(volume: Float)
        /**
         * Whole percentages are scaled to a fraction, so 50 becomes 0.5f.
         */
        fun setVolume(volume: Int) {
            setVolume(volume / 100f)
        }
    }

    data class Item(
        val uniqueName: String,
        val iconRes: Int,
        val rawRes: Int,
        val basicUniqueName: String? = null,
        var premium: Premium = Premium.NOT,
    ) : ItemsMutableLiveDataSetting.Item {
        /**
         * Unlock keys are therefore built from uniqueName.
         */
        override val name get() = uniqueName
    }

    // False while play has started a melody; true initially and again about one second after
    // playback ends.
    var statePlayer: Boolean = true

    // Volume is kept in the same setting store under keyVol, defaulting to 0.5.
    val volume = FloatMutableLiveDataSetting(setting, keyVol, defaultVol)


    fun isPremium(item: Item = get()): Boolean {
        return mPremium.isPremium(item.premium)
    }

    fun isPremium(name: String): Boolean {
        // A name that matches no item yields false.
        return isPremium(isItem(name) ?: return false)
    }

    // Lowers the item to NOT and stores the current time under its key, restarting its seven-day
    // window; the result is the premium check on the lowered level.
    fun setPremium(item: Item = get()): Boolean {
        item.premium = Premium.NOT
        mCrc32.reset()
        mCrc32.update("${javaClass.name}.Item[${item.name}]".toByteArray())
        setting[mCrc32.value.toString()] = System.currentTimeMillis().toString()

        return mPremium.isPremium(item.premium)

    }

    fun setPremium(name: String): Boolean {
        // An unknown name returns false without writing anything.
        return setPremium(isItem(name) ?: return false)

    }

    override fun getValue(): Item? {
        return super.getValue()
    }

    // Values not found among the items are dropped silently; every accepted selection refreshes
    // that item's unlock time.
    override fun setValue(value: Item) {
        isMelody(value)?.let {
            setPremium(it)
            super.setValue(it)
        }
    }

    // Same checks as setValue, but the item is published through postValue; the unlock write still
    // runs on the caller's thread.
    override fun postValue(value: Item) {
        isMelody(value)?.let {
            setPremium(it)
            super.postValue(it)
        }
    }

    fun isMelody(value: Item): Item?{
        return isItem(value)
    }

    fun isMelody(value: String): Item?{
        return isItem(value)
    }

    fun play(context: Context, exoPlayer: ExoPlayer): ExoPlayer {
        // The source is set and prepared before play, and the listener is added so the end of
        // playback is seen.
        preparePlayer(context, exoPlayer)
        exoPlayer.addListener(this)
        statePlayer = false
        exoPlayer.play()
        return exoPlayer
    }

    // A null player is ignored; a released player cannot be reused, so the next play needs a new
    // instance.
    fun cancel(exoPlayer: ExoPlayer?) {
        exoPlayer?.run {
            stop()
            removeListener(this@SettingMelody)
            release()
        }
    }

    /**
     * Prepare the player by setting the media source and prepare the player
     *
     * @param context
     * @param exoPlayer
     * @param idRes
     * @param volume
     */
    fun preparePlayer(
        context: Context,
        exoPlayer: ExoPlayer,
        idRes: Int = get().rawRes,
        volume: Float = this.volume.get(),
    ) {
        // If no source can be built, the player is left unprepared and its volume unchanged.
        buildRawMediaSource(context, idRes)?.let {
            exoPlayer.run {
                setMediaSource(it)
                prepare()
                setVolume(volume)
            }
        }
    }

    /**
     * Build a media source from a raw resource
     *
     * @param context
     * @param idRes
     */
    private fun buildRawMediaSource(context: Context, @RawRes idRes: Int): MediaSource? {
        return RawResourceDataSource(context)
            .run {
                // The resource is opened only to resolve its uri; close runs whether or not a uri
                // came back, and a null uri gives a null source.
                open(DataSpec(RawResourceDataSource.buildRawResourceUri(idRes)))
                uri?.let(MediaItem::fromUri).also { close() }
                    ?.let {
                        // The factory hands out the data source above, which the player opens again
                        ProgressiveMediaSource.Factory { this@run }
                            .createMediaSource(it)
                    }
            }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Only onFinish does work, so statePlayer becomes true about one second after STATE_ENDED.
        if (playbackState == Player.STATE_ENDED)
            object : CountDownTimer(1000, 1000) {
                override fun onFinish() {
                    statePlayer = true
                }

                override fun onTick(millisUntilFinished: Long) {

                }
            }.start()
    }


}
