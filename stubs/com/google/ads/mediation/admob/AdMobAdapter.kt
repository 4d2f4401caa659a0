// Stand-in for the AdMob mediation adapter (see com/google/android/gms/ads/MobileAds.kt): the key
// of the network extras that carry the consent ("npa").
package com.google.ads.mediation.admob

class AdMobAdapter
