/*
 * Stand-in for the AdMaker SDK's ad view (not served by Maven Central); it shows no ads.
 * Members: those that the app sets.
 */
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.view.View;

public class libAdMaker extends View {

    public String siteId;
    public String zoneId;
    private String url;

    public libAdMaker(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
