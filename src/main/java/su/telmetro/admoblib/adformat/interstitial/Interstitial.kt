package su.telmetro.admoblib.adformat.interstitial

import android.app.Activity
import android.app.Application
import android.os.Build
import android.webkit.WebView

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import su.telmetro.admoblib.AdMobLibContract
import su.telmetro.admoblib.api.DataAdMob

class Interstitial(
    var keyId: String? = null
): DataAdMob(), AdMobLibContract {

    /** ---------------------------------------------------------------------------------------------
     * Объекты interstitial рекламы по идентификаторам блоков.
     ** ---------------------------------------------------------------------------------------------
     **/
    private val mMapInterstitialAd = mutableMapOf<String, InterstitialAd?>()

    /** ---------------------------------------------------------------------------------------------
     * Инициализировать необходимые данные.
     *
     * @param [activity] Инициализировать рекламнй продукт.
     * @param [interstitialId] Идентификатор блока interstitial рекламы.
     * @param [listener] Отлавливать события interstitial рекламы.
     ** ---------------------------------------------------------------------------------------------
     **/
    fun init(
        activity: Activity,
        interstitialId: String,
        listener: FullScreenContentCallback? = null
    ) {

        /* Проверить статус инициализации или повтора */
        if(!isInit() || mMapInterstitialAd.containsKey(interstitialId))
            // Skips when the base is not initialised or the block already has an entry, whether a
            // loaded ad or a null placeholder for a pending load, so one block never has two
            // concurrent loads.
            return

        /* Проверяем доступ WebView к разным директориям */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 a secondary process must give WebView its own data directory suffix;
            // sharing the main process directory fails, so the suffix is the process name.
            val processName = Application.getProcessName()
            if (activity.packageName != processName) {
                // Once a WebView runs in this process the suffix is set and can't be set again.
                try {
                    WebView.setDataDirectorySuffix(processName)
                } catch (e: IllegalStateException) {
                }
            }
        }

        /* Пометить запрос рекламы у данного interstitialId блока */
        mMapInterstitialAd[interstitialId] = null

        /* Загружаем interstitial рекламу блок */
        InterstitialAd.load(activity, interstitialId, mAdRequest!!,
            object : InterstitialAdLoadCallback() {

                /* Событие загрузки рекламы прошло успешно */
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    /* Проверить класс ReloadInterstitialAdListener для запоминания данных */
                    if(listener is ReloadInterstitialAdListener) listener.apply {
                        // Fields already set by the caller are kept; only empty ones are filled,
                        // so the listener can later reload this same block.
                        if(this.interstitialAd == null)
                            this.interstitialAd = this@Interstitial

                        if(this.interstitialId.isEmpty())
                            this.interstitialId = interstitialId
                    }

                    /* Сохраняем Event на системный callback */
                    if(listener != null) {
                        // The listener is attached to the loaded ad here, so callbacks also work
                        // if show() is later called without a listener.
                        interstitialAd.fullScreenContentCallback = listener
                    }

                    /* Сохранить загруженную рекламу в массиве */
                    mMapInterstitialAd[interstitialId] = interstitialAd
                }

                /* Событие произошла ошибка при загрузки рекламы */
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    /* Сохраняем полученную ошибку загрузки */
                    setAdError(adError)
                    /* Удаляем блок ID с массива */
                    mMapInterstitialAd.remove(interstitialId)
                }
            }
        )
    }

    /** ---------------------------------------------------------------------------------------------
     * Инициализировать необходимые данные.
     *
     * @param [activity] Инициализировать рекламнй продукт.
     * @param [formatArgs] Параметры рекламы.
     ** ---------------------------------------------------------------------------------------------
     **/
    override fun init(
        activity: Activity,
        vararg formatArgs: Any?
    ): Boolean {

        /* Проверить на статус инициализации */
        if(!isInit())
            // Nothing is loaded until the base reports initialisation.
            return false

        /* Временные параметры */
        var isFormatArgs: Boolean = false
        // Defaults to keyId when the args contain no marked block id.
        var blockId: String? = keyId
        var callBack: FullScreenContentCallback? = null

        for (arg in formatArgs) {
            when (arg) {
                // The class token Interstitial::class opens a group; following String and callback
                // args apply only while the flag is set, and any other value closes the group. For
                // example (Interstitial::class, "id", cb) selects "id" and cb.
                Interstitial::class -> isFormatArgs = true
                is String -> if(isFormatArgs) blockId = arg
                is FullScreenContentCallback -> if(isFormatArgs) callBack = arg

                else -> isFormatArgs = false
            }
        }

        /* Проверить на ключ блок рекламы */
        if(blockId.isNullOrEmpty() == false) {
            /* Загружаем рекламу previous format */
            init(
                activity,
                blockId!!,
                callBack
            )
            /* Сообщить об успешной операции */
            return true
        }

        // False when no block id came from keyId or the args, so no load is started.
        return false
    }

    /** ---------------------------------------------------------------------------------------------
     * Загружена реклама?
     *
     * * Если блок указан, будет производиться статус загрузки у конкретного блока.
     *   Если блок не указан, то проверка полностью по всем блокам.
     *
     * @param [blockId] Идентификатор блока рекламы.
     *
     * @return [Boolean] true - загружено, иначе false загрузка отсутствует.
     ** ---------------------------------------------------------------------------------------------
     **/
    fun isLoaded(
        blockId: String? = null
    ): Boolean = mMapInterstitialAd.filterKeys {
        (blockId == null || it == blockId) && mMapInterstitialAd[it] == null
    }.isEmpty()

    /** ---------------------------------------------------------------------------------------------
     * Показать рекламу.
     *
     * @param [activity] Показать рекламу относительно контекста (параметры устройства).
     * @param [listener] Отлавливать события interstitial рекламы.
     * @param [blockId] Идентификатор блока interstitial рекламы.
     ** ---------------------------------------------------------------------------------------------
     **/
    fun show(
        activity: Activity,
        listener: FullScreenContentCallback? = null,
        blockId: String? = null
    ) {
        /*
         * Проверить ключ блока на Null для выбора ID от последнего элементарного значения,
         * что в данный момент находиться в кэше системы.
         */
        /** Идентификатор блока interstitial рекламы. */
        val interstitialAdId: String? = blockId ?: mMapInterstitialAd.filterKeys {
            // A key whose value is still null marks a load in flight, so only finished ads
            // qualify; map insertion order makes the last one the most recently requested block.
            mMapInterstitialAd[it] != null
        }.keys.lastOrNull()

        /* Проверить класс ReloadInterstitialAdListener для запоминания данных */
        if(listener is ReloadInterstitialAdListener) listener.apply {
            // Filled here too because show() may run before onAdLoaded set these, letting a
            // dismissed ad reload the shown block.
            if(interstitialAd == null)
                interstitialAd = this@Interstitial

            // An empty interstitialId is only replaced when a block was resolved; otherwise it
            // stays empty.
            if(interstitialId.isEmpty() && interstitialAdId != null)
                interstitialId = interstitialAdId
        }

        /* Условие по Null */
        if(mMapInterstitialAd[interstitialAdId] == null) {
            /* Отсутствует блок ID */
            listener?.onAdFailedToShowFullScreenContent(
                LoadAdError(
                    if(isLoaded(interstitialAdId)) AdMobLibContract.ERROR_CODE_FAILED_TO_LOAD /* Неверный запрос реклам */
                    else AdMobLibContract.ERROR_CODE_LOADING /* Ad Inspector failed to load. */,
                    "Ad inspector failed to load.",
                    interstitialAdId ?: "",
                    null, null /* Игнорируем */
                )
            )
        }

        /* Подключаем блок ID interstitial */
        mMapInterstitialAd[interstitialAdId]?.apply {
            /* Отключаем блок ID */
            mMapInterstitialAd.remove(interstitialAdId)
            /* Подключаем системный event callback load */
            if(listener != null)
                // Replacing the callback here overrides any listener attached at load time.
                fullScreenContentCallback = listener
            /* Показываем interstitial */
            show(activity)
        }
    }

    /** ---------------------------------------------------------------------------------------------
     * Следует скрыть видимость продукта.
     *
     * @param [formatArgs] Параметры для скрытие продукта.
     ** ---------------------------------------------------------------------------------------------
     **/
    override fun hide(vararg formatArgs: Any?) {}

    /** ---------------------------------------------------------------------------------------------
     * Следует восстановить визуализацию продукта.
     *
     * @param [formatArgs] Параметры для восстановление продукта.
     ** ---------------------------------------------------------------------------------------------
     **/
    override fun restore(vararg formatArgs: Any?) {}

    /** ---------------------------------------------------------------------------------------------
     * Следует удалить и обнулить все данные продукта.
     *
     * @param [formatArgs] Параметры для разрушение продукта.
     ** ---------------------------------------------------------------------------------------------
     **/
    override fun destroy(vararg formatArgs: Any?) {
        /* Удалить блок Interstitial */
        if(formatArgs.isNotEmpty()) {
            // Only a single String argument removes one block; any other non-empty args do
            // nothing.
            if(formatArgs.size == 1 && formatArgs[0] is String)
                mMapInterstitialAd.remove(formatArgs[0] as String)
        } else {
            // With no args every block is forgotten, including pending ones, so their late
            // onAdLoaded would store them again.
            mMapInterstitialAd.clear()
        }
    }
}
