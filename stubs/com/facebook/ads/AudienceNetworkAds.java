// Stand-in for Facebook Audience Network (an ad service, not rebuilt): called members only; no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
