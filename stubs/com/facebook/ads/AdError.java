// Stand-in for Facebook Audience Network (an ad service, not rebuilt): called members only; no ad ever loads.
package com.facebook.ads;

public class AdError {
}
