/*
 * Base for fragments whose content the host can ask to reload.
 */
package futbol.webapp.ligachile.fragments;

import android.support.v4.app.Fragment;

public abstract class RefreshableFragment extends Fragment {

    /**
     * Called to reload the fragment's data in place.
     */
    public abstract void onRefreshFragment();
}
