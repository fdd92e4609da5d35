// Stand-in for the uni-app host's WeChat sign-in callback (io.dcloud, not served): WeChat starts the app's entry
// activity with its callback intent; no sign-in service is rebuilt here, so the activity takes the intent and finishes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
