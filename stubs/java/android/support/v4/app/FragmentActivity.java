/*
 * Stand-in for the Android support library's FragmentActivity: it hands on to the framework's own
 * Activity, whose fragment manager hosts the framework fragments of the other stand-ins.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
