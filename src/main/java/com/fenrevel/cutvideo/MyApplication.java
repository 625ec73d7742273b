/*
 * Application class that loads native OpenCV and FFmpeg-device libraries at start and sets a
 * StrictMode VM policy on newer Android releases.
 */
package com.fenrevel.cutvideo;

import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {


    @Override
    public void onCreate() {


        /****************Load native libs****************************/
       try
       {
           // Release strings other than "4.4" trigger the loads; any Exception or Error thrown
           // while loading is swallowed so the app still starts.
           String release = Build.VERSION.RELEASE;
           if (release.equals("4.4")) {

           }else{

               System.loadLibrary("jniopencv_core");
               System.loadLibrary("opencv_core");
               System.loadLibrary("jniopencv_imgproc");
               System.loadLibrary("opencv_imgproc");
               System.loadLibrary("jniavdevice");
               System.loadLibrary("avdevice");
           }

       }catch (Exception e){}
       catch (Error e){}

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

}
