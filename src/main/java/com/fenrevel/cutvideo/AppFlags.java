/*
 * Holds static state shared across the app's screens: the running and cancel flags, the progress
 * percent and the input and output paths that ActivityProgressShow polls. Also gives a byte-size
 * formatter and a network check.
 */
package com.fenrevel.cutvideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class AppFlags
{
    //video conversion is running
    public  static  boolean isVideoConversionProgress=false;

    public  static boolean activity=true;

    //conversion was cancelled by the user
    public  static  boolean isVideoDeleteConversionProgress=false;

    //progress value of video conversion
    public static int progressVal=0;

    public static int vidProcess=0;

    //selected video path
    public static String strVidPath="";

    public static String strname = "";

    public static double frameValue = 24;

    public static double originalframeValue = 25;

    int hh;

    public String setBytes(long size)
    {
        DecimalFormat formatter=new DecimalFormat("0.00");

        // Units step at 1024, 1048576 and 1073741824 bytes; exact powers print as "1 KB", "1 MB"
        // or "1 GB", and others with two decimals, so 1536 bytes gives "1.50 KB".
        if(size<1024)
        {
            return (size)+" Byte";
        }
        else if(size<1048576)
        {
            if(size==1024)
            {
                return "1 KB";
            }
            else
            {
                return formatter.format((float)(size/1024.0)) +" KB";
            }
        }
        else if(size<1073741824)
        {

            if(size==1048576)
            {
                return "1 MB";
            }
            else
            {
                return formatter.format((float) (size/(1048576.0)))+" MB";
            }
        }
        else
        {
            if(size==1073741824)
            {
                return "1 GB";
            }
            else
            {
                return formatter.format((float) (size/(1073741824.0)))+" GB";
            }
        }
    }

    public static int ActivityMyCreations_Interstitial=0,ActvityVideoGallery_Interstitial=0, ActivitySelectAudio_Interstitial=0;

    public static boolean isOnline(Context context ) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when no network is active, since getActiveNetworkInfo then gives null.
        return (netInfo != null && netInfo.isConnected());
    }

}
