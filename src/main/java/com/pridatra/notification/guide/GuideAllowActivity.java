/*
 * An activity with no behaviour of its own beyond the Activity defaults.
 */
package com.pridatra.notification.guide;

import android.app.Activity;

public class GuideAllowActivity extends Activity {

}
