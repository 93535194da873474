/*
 * Stand-in for the Android support library's DialogFragment: no served support-v4 has
 * dismissAllowingStateLoss, so it hands on to the framework's own android.app.DialogFragment.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
