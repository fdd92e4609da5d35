// Stand-in for the uni-app SDK's component base (io.dcloud, not served): it builds the host view
// from the page's Context when the host first asks for it, as the host does when it places the component.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent {
    private final UniSDKInstance mInstance;
    private View mHost;

    /**
     * The parent and component data are dropped here, unlike uni-app, which keeps the parent.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract View initComponentHostView(Context context);

    public Context getContext() {
        return mInstance.getContext();
    }

    public View getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }
}
