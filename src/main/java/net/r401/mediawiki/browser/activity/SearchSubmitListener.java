package net.r401.mediawiki.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

/**
 * Runs web searches: action 2009 on submit, 2010 on live text changes.
 */
class SearchSubmitListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    SearchSubmitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // called when the user submits the query.
        // This could be due to a key press on the keyboard
        // or due to pressing a submit button.
        // The listener can override the standard behavior
        // by returning true to indicate that it has handled the submit request.
        // Otherwise return false to let the SearchView handle the
        // submission by launching any associated intent.

        String filter = (!TextUtils.isEmpty(query)) ? query : null;

        // An empty or null query is ignored.
        if (filter != null) {
            activity.webSearchView.clearFocus();
            // Recording the submitted query stops the text change it triggers from firing a second
            // 2010 search.
            activity.pendingQuery = query;
            Bundle activityExtra = new Bundle();
            // The platform search is started as well as the in-app 2009 search.
            activity.startSearch(filter, true, activityExtra, false);
            activity.startSearch(2009, filter);
            activity.webSearchView.setIconified(true);
            activity.webSearchView.onActionViewCollapsed();
        }
        return false;
    }

    /**
     * Called when the query text is changed by the user.
     *
     * @param newText the new content of the query text field.
     * @return false if the SearchView should perform the default action of showing any
     * suggestions if available, true if the action was handled by the listener.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        String filter = (!TextUtils.isEmpty(newText)) ? newText : null;
        boolean handled = false;
        // Text equal to the last submitted query is skipped.
        if ((filter != null) && !(newText.equals(activity.pendingQuery))) {
            activity.startSearch(2010, filter);
            handled = true;
        }
        return handled;
    }
}
