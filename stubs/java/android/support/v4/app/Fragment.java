/*
 * Stand-in for the Android support library's Fragment: no served support-v4 has the members this
 * app calls (getChildFragmentManager), so it hands on to the framework's own android.app.Fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
