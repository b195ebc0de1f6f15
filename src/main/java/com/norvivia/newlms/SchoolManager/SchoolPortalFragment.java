/*
 * Shows an intro text read from a raw resource, cut to its first 200 characters, with a Read More
 * toggle that swaps between the cut text and the full text. Two buttons open the portal home and
 * the set-up wizard.
 */
package com.norvivia.newlms.SchoolManager;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.yydcdut.rxmarkdown.RxMDTextView;

public class SchoolPortalFragment extends BaseFragment {
    String about;
    /**
     * Whether the full text is shown. It starts false to match the cut text loaded in setUpView.
     */
    boolean longTextShowing = false;

    @Override
    public void setUpView(View view) {
        RxMDTextView aboutText = root.findViewById(R.id.textView);
        about = managedActivity.readFileFromRaw(R.raw.school).trim();
        // Carriage returns become spaces, so CRLF line ends leave only the newlines.
        about = about.replace('\r', ' ');
        root.findViewById(R.id.getstarted).setOnClickListener(view1 -> {
            managedActivity.startActivity(SchoolPortalHomeActivity.class);
        });

        root.findViewById(R.id.joinamen).setOnClickListener(x -> {
            managedActivity.startActivity(SchoolSetUpWizardActivity.class);
        });

        // The trimmed text must hold at least 200 characters, or substring throws.
        aboutText.loadText(managedActivity, about.substring(0, 200));

        TextView readMore = root.findViewById(R.id.readmore);
        readMore.setOnClickListener(view1 -> {
            // The text to load is chosen from the old state before the flag flips, so a tap while
            // cut shows the full text.
            aboutText.loadText(managedActivity, longTextShowing ? about.substring(0, 200) : about);
            longTextShowing = !longTextShowing;
            readMore.requestFocus();
            readMore.setText(longTextShowing ? "See Less" : "Read More");
        });
    }

    @Override
    public int getLayout() {
        return R.layout.school_portal_fragment;
    }

    @Override
    public void refreshFragment() {

    }
}
