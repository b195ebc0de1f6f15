// Stand-in for the daimajia slider library's DescriptionAnimation: fades a slide's description in when
// the slide comes into view.
package com.daimajia.slider.library.Animations;

import android.view.View;

public class DescriptionAnimation {

    /** Called by SliderLayout with the description view of the slide just shown. */
    public void onDescriptionShown(View description) {
        if (description == null) {
            return;
        }
        description.setAlpha(0f);
        description.setVisibility(View.VISIBLE);
        description.animate().alpha(1f).setDuration(400).start();
    }
}
