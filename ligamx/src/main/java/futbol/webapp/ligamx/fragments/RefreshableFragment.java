/*
 * Base fragment that makes subclasses implement a no-argument refresh method.
 */
package futbol.webapp.ligamx.fragments;

import android.support.v4.app.Fragment;

public abstract class RefreshableFragment extends Fragment {

    public abstract void onRefreshFragment();
}
