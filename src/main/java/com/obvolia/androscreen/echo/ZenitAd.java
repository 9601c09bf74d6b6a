/*
 * Holder for one ad's click URL plus three strings named for load, show and hide, all set by the
 * constructor.
 */
package com.obvolia.androscreen.echo;

public class ZenitAd {
    public ZenitAd(String url, String ad_load, String ad_show, String ad_hide){
        click_url = url;
        this.ad_hide = ad_hide;
        this.ad_show = ad_show;
        this.ad_load = ad_load;
    }

    String ad_hide;
    String ad_show;
    String ad_load;
    String click_url;
}
