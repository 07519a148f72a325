/*
 * Finishes the activity hosting the given fragment when the fragment's view is clicked.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

class AppImageFragmentClickListener implements View.OnClickListener {
    final AppImageFragment fragment;

    AppImageFragmentClickListener(final AppImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getActivity().finish();
    }
}
