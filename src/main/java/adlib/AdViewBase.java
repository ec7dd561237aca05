/*
 * Base for banner views of one ad network, fixed by name at construction. Subclasses supply the
 * platform view and forward unit id, size, listener, load, visibility and lifecycle calls to it.
 */
package adlib;

import adapi.AdEventListener;
import adapi.AdRequestHolder;
import adapi.AdSizeHolder;
import android.content.Context;
import android.view.View;

/**
 * A banner view of one ad network.
 */
public abstract class AdViewBase {
    private final String network;
    private int adType;

    public AdViewBase(String network) {
        this.network = network;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * Reads the context from the subclass's view, so that view must already exist.
     */
    public Context getContext() {
        return getView().getContext();
    }

    /**
     * The kind of ad the view shows; 1 is a banner.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * The mediation adapter that served the ad; null where the network does not tell.
     */
    public String mediationAdapter() {
        // Subclasses that know the serving adapter override this.
        return null;
    }

    public abstract View getView();

    public abstract void setAdUnitId(String id);

    public abstract void setAdSize(AdSizeHolder size);

    public abstract void setAdListener(AdEventListener listener);

    public abstract void loadAd(AdRequestHolder request);

    public abstract void setVisible(boolean visible);

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();
}
