// Stand-in for Google Mobile Ads (an ad service, not rebuilt): called members only; no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {
}
