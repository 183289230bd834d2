/*
 * Shows the lyt_disc layout as a screen and does nothing beyond inflating it.
 */
package com.pelterio.mp3musicdownload;

import android.app.Activity;
import android.os.Bundle;

public class DiscInfo extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_disc);
    }
}
