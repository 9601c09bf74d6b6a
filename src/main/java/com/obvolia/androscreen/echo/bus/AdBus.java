/*
 * Wraps one AdsActivity reference so it can be passed along as a single message object.
 */
package com.obvolia.androscreen.echo.bus;

import com.obvolia.androscreen.echo.AdsActivity;

public class AdBus {
    private AdsActivity adsActivity;

    public AdBus(AdsActivity adsActivity) {
        this.adsActivity = adsActivity;
    }

    public AdsActivity getActivity() {
        return adsActivity;
    }
}
