// Stand-in for Google Mobile Ads, which no registry serves here: an empty ad request.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
