/*
 * Renders rows for a list of objects of any class by calling public no-argument getters, named at
 * construction, through reflection for the title, subtitle and image name. setUpView fills each
 * report_card_dialog row, and isFiltered matches a keyword against the same title and subtitle
 * getters. The circle image shows the row number when enumerate is set. Otherwise it shows a text
 * bitmap built from the title, or a web image once setLoadWebImage(true) has been called.
 */
package com.norvivia.newlms.Utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ObjectListAdapter extends DynamicListAdapter {

    ArrayList<?> objects;
    ManagedActivity activity;
    /**
     * These three names are looked up with getClass().getMethod, which only finds public methods,
     * and the results are cast to String.
     */
    String titleMethodName;
    String subtitleMethodName;
    String imageMethodName;
    /**
     * When true, the circle image shows the one-based position instead of a title or web image.
     */
    boolean enumerate = false;
    /**
     * Defaults to false and changes only through setLoadWebImage, which must run before rows are
     * bound to take effect.
     */
    private boolean loadWebImage =  false;

    public ObjectListAdapter(ArrayList<?> objects, ManagedActivity activity, String titleMethodName, String subtitleMethodName, String imageMethodName, boolean enumerate) {
        super(objects, activity);
        this.objects = objects;
        this.activity = activity;
        this.titleMethodName = titleMethodName;
        this.subtitleMethodName = subtitleMethodName;
        this.imageMethodName = imageMethodName;
        this.enumerate = enumerate;
    }

    @Override
    public int getView(int position, Object object) {
        // Every row uses the same layout, whatever its position or object.
        return R.layout.report_card_dialog;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    @Override
    public View setUpView(View view, Object object, int position) {

        TextView textView = (TextView) view.findViewById(R.id.text1);
        TextView subtitleText = (TextView) view.findViewById(R.id.subtitle);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.imageView);
        LinearLayout counterLayout = view.findViewById(R.id.counterLayout);

        // INVISIBLE keeps the counter's space in the layout, unlike GONE.
        counterLayout.setVisibility(View.INVISIBLE);

        String itemName = "";
        try {

            // A missing getter or a non-String result leaves the title empty.
            itemName = (String)object.getClass().getMethod(titleMethodName).invoke(object);
        } catch (Exception e) {
        }

        textView.setText(itemName);
        String groupNamabla = "";
        try {

            // If the subtitle getter cannot be found or invoked, the catch below hides the
            // subtitle view entirely.
            groupNamabla = (String)object.getClass().getMethod(subtitleMethodName).invoke(object);
            // fall back to the e-mail when no state is set
            if(subtitleMethodName.equals("getState") && groupNamabla.length() < 1){
                try {
                    // If the e-mail getter fails, the subtitle keeps the empty state value.
                    groupNamabla = (String)object.getClass().getMethod("getEmail").invoke(object);
                } catch (Exception e) {
                }
            }
            subtitleText.setText(groupNamabla);
        } catch (Exception e) {
            subtitleText.setVisibility(View.GONE);
        }

        String imageName = "";
        try {

            // On failure imageName stays empty, and that empty name is what reaches loadWebImage.
            imageName = (String)object.getClass().getMethod(imageMethodName).invoke(object);
        } catch (Exception e) {
        }

        try {

            if(enumerate){
                // Positions 0 to 8 give one-digit labels "1" to "9" through getFirstTextDrawable,
                // and position 9 gives "10" through getDoubleTextDrawable.
                imageView.setImageBitmap(position < 9 ? Global.getFirstTextDrawable(String.valueOf(position + 1)) : Global.getDoubleTextDrawable(String.valueOf(position + 1)));
            }else {
                if (!loadWebImage()) {
                    // Reads back the text set above, so a failed title getter yields a bitmap
                    // built from an empty string.
                    imageView.setImageBitmap(Global.getFirstTextDrawable(textView.getText().toString()));
                } else {
                    activity.global.loadWebImage(imageView, imageName, activity, R.drawable.one_direction_blur, 50);
                }
            }
        } catch (Exception e) {
            // Image failures are only logged; the row is still returned with its texts set.
            e.printStackTrace();
        }

        return view;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    @Override
    public boolean isFiltered(Object object, String keyword) {
        try {
            String title = (String)object.getClass().getMethod(titleMethodName).invoke(object);

            // Only the item text is lowercased, so a keyword with capitals never matches; the
            // title is checked first, and any later reflection failure means not matched.
            if (title.toLowerCase().contains(keyword)) {
                return true;
            }
            // Reached only when the title does not match, and a null title throws above, so the
            // subtitle is never tried for it.
            String subtitle = (String)object.getClass().getMethod(subtitleMethodName).invoke(object);
            return subtitle.toLowerCase().indexOf(keyword) > -1;

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ObjectListAdapter setLoadWebImage(boolean loadWebImage) {
        this.loadWebImage = loadWebImage;
        return this;
    }

    private boolean loadWebImage() {
        return this.loadWebImage;
    }
}
