// Stand-in for Yandex AppMetrica (com.yandex.metrica), which no registry here serves: an analytics
// service is not rebuilt; the reported events are kept in memory.
package com.yandex.metrica

object YandexMetrica {
    private val events = mutableListOf<String>()

    /** The events reported so far, oldest first. */
    @JvmStatic
    val reportedEvents: List<String>
        get() = events.toList()

    @JvmStatic
    fun reportEvent(eventName: String) {
        // Only kept in memory here, unlike AppMetrica, which sends events.
        events.add(eventName)
    }
}
