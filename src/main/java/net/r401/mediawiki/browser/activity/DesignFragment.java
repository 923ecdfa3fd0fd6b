/*
 * Font-size panel built around a seek bar whose position is the font size minus fontSizeOffset.
 * The host, reached through ActivityProvider, must be a ProgressListener. onAttach stores it, and
 * the click and seek listeners forward changes to it. The view is built in onCreateView, and
 * onActivityCreated then sets the stored position.
 */
package net.r401.mediawiki.browser.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import net.r401.mediawiki.browser.R;

public class DesignFragment extends Fragment {
    private static final String TAG = DesignFragment.class.getSimpleName();
    private SeekBar fontSizeBar;
    ProgressListener settingsListener;
    /**
     * Shared with FontSizeSeekListener, which adds it back, so both conversions use the same
     * value.
     */
    static int fontSizeOffset = 4;

    public static DesignFragment newInstance(Double font) {
        DesignFragment fragment = new DesignFragment();
        Bundle args = new Bundle();
        // intValue truncates, so a size of 16.7 gives progress 12.
        args.putInt("FONT_SIZE", font.intValue() - fontSizeOffset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        int font = args.getInt("FONT_SIZE", 12 + fontSizeOffset);
        // A value different from the bar's current position fires the seek listener, which sends
        // code 2003 before any user touch.
        fontSizeBar.setProgress(font);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ActivityProvider)) {
            throw new IllegalArgumentException();
        }
        // A host that does not implement ProgressListener fails this cast with a
        // ClassCastException.
        ProgressListener webProgress = (ProgressListener) ((ActivityProvider) activity).getHostActivity();
        if (webProgress == null) {
            throw new IllegalArgumentException();
        }
        this.settingsListener = webProgress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_design, container, false);
        fontSizeBar = (SeekBar) view.findViewById(R.id.design_font_size);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.design_outer);
        layout.setOnClickListener(new DesignClickListener(this));

        fontSizeBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this));

        return view;
    }

}
