/*
 * Declares an activity that inherits all behavior from AbsWXCallbackActivity unchanged.
 */
package uni.UNID680B25.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
