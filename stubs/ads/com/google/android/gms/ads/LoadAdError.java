// Stand-in for the Google Mobile Ads load error (AdMob), which no registry here serves.
package com.google.android.gms.ads;

public class LoadAdError {
    public LoadAdError(String message) {
    }
}
