/*
 * Runs an OfflineCacheLoader while showing fragment_init, and reports the loader's completion as a
 * status broadcast. onAttach keeps the host activity. onActivityCreated builds a StatusBroadcaster
 * on action WV_LOADER with extra LOADING and then starts loader 0. onStart and onStop register and
 * unregister the receiver on that same action. When the loader finishes, handleLoadResult sends
 * 100 on WV_LOADER, so the fragment's own receiver hears it, along with any other sender on that
 * action.
 */
package net.r401.mediawiki.browser.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.r401.android.common.AppLog;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.database.StatusBroadcaster;
import net.r401.mediawiki.browser.parser.OfflineCacheLoader;

public class InitFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * The arguments are an empty Bundle, which onActivityCreated passes on as the loader's args in
     * onCreateLoader.
     */
    public static InitFragment newInstance() {

        InitFragment fragment = new InitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG = InitFragment.class.getSimpleName();

    ItemCallback listener;
    private Activity activity;
    private StatusBroadcaster broadcaster;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts reach it only between those
     * two points.
     */
    private BroadcastReceiver receiver = new InitLoadingReceiver(this);

    public InitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug(TAG, "onActivity");
        // Built here, after onAttach has set activity and before onStart registers the receiver
        // through it.
        broadcaster = new StatusBroadcaster(activity.getApplicationContext(), "WV_LOADER", "LOADING");
        Bundle bundle = getArguments();
        // Uses loader id 0; on recreation, initLoader reconnects to an existing loader with this
        // id rather than creating a new one.
        getLoaderManager().initLoader(0, bundle, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host must implement ActivityProvider, or attaching throws IllegalArgumentException.
        if (!(this.activity instanceof ActivityProvider)) {
            throw new IllegalArgumentException();
        } else {
            listener = (ItemCallback) this.activity;
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new OfflineCacheLoader(getActivity(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_init, container, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        handleLoadResult(loader, (String) result);
    }

    /**
     * The loaded string and the loader are ignored; only completion matters, and it is reported as
     * progress 100.
     */
    public void handleLoadResult(final Loader<String> loader, String result) {
        broadcaster.sendStatus(100);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onStart() {
        // Registered before the loader starts, and again on each return to the app.
        broadcaster.register(receiver);
        super.onStart();
    }

    @Override
    public void onStop() {
        if (broadcaster != null) {
            broadcaster.unregister(receiver);
        }
        super.onStop();
    }


}
