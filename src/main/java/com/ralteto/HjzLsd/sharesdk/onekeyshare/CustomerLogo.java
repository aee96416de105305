/*
 * Plain holder of two bitmaps, a label and a click listener, with no logic.
 */
package com.ralteto.HjzLsd.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

    public Bitmap enableLogo;
    public Bitmap disableLogo;
    public String label;
    public View.OnClickListener listener;

}
