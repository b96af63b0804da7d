/*
 * Supplies BaseAboutActivity with two drawables: the QR code from this app's R and the launcher
 * icon from the hyphotoview R.
 */
package com.torrelia.indergarten.teacher;

import com.torrelia.core.activity.BaseAboutActivity;
import com.torrelia.mj.kindergarten.R;

public class AboutActivity extends BaseAboutActivity {



    @Override
    protected int getResQrCode() {
        return R.drawable.qrcode;
    }

    @Override
    protected int getResAppICON() {
        return com.torrelia.hyphotoview.R.drawable.ic_launcher;
    }
}
