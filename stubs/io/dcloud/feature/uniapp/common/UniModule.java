// Stand-in for the uni-app SDK's module base (io.dcloud, not served): the host sets the page instance.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mWXSDKInstance;
}
