/*
 * Forwards font-size seek bar moves to the DesignFragment's settings listener as code 2003, with
 * progress plus fontSizeOffset. On release it resends the last value, first as 2003 and then as
 * 2004.
 */
package net.r401.mediawiki.browser.activity;

import android.widget.SeekBar;

class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final DesignFragment fragment;
    /**
     * Last position seen; it stays 0 until a change arrives.
     */
    private int progress;

    FontSizeSeekListener(DesignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        fragment.settingsListener.onProgress(2003, this.progress + DesignFragment.fontSizeOffset);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.settingsListener.onProgress(2003, this.progress + DesignFragment.fontSizeOffset);
        fragment.settingsListener.onProgress(2004, this.progress + DesignFragment.fontSizeOffset);
    }
}
