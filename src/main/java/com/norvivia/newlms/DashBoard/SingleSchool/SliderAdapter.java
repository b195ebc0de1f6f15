/*
 * Drives an auto-scrolling image slider from a list of Slider items. Each page shows the item's
 * title and description over a web image, with a blurred copy drawn into a second view. Once an
 * image loads, the slider's page indicator is revealed. Tapping a page runs the item's own action.
 * App managers also get a remove button: after they confirm, the item is deleted on the server,
 * and only when that request succeeds is it dropped from the list and the slider refreshed.
 */
package com.norvivia.newlms.DashBoard.SingleSchool;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Slider;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    /**
     * Every add, delete and server-confirmed removal acts on this one list. renewItems stores the
     * caller's list object itself, so later addItem and deleteItem calls also change the caller's
     * list.
     */
    private List<Slider> mSliderItems = new ArrayList<>();
    private ManagedActivity managedActivity;
    /**
     * Kept only so the page indicator can be revealed after an image has loaded.
     */
    SliderView sliderView;
    public SliderAdapter(ManagedActivity context, SliderView sliderView) {
        this.managedActivity = context;
        this.sliderView = sliderView;
    }

    public void renewItems(ArrayList<Slider> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * The position must be a valid index, or List.remove throws IndexOutOfBoundsException before
     * the slider is notified.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(Slider sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent means the item layout's root layout_ attributes are not
        // applied against the slider container.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {


        Slider sliderItem = mSliderItems.get(position);
        // The item's title goes into the view named textViewDescription, and its description goes
        // into subtitle.
        viewHolder.textViewDescription.setText(sliderItem.getTitle());
        viewHolder.subtitle.setText(sliderItem.getDescription());
        viewHolder.textViewDescription.setTextSize(16);
        viewHolder.textViewDescription.setTextColor(Color.WHITE);
        // Visibility is worked out again on every bind, so only app managers see the remove
        // control.
        viewHolder.remove.setVisibility(managedActivity.getMyAccountSingleton().isAppManager()?View.VISIBLE:View.GONE);
        viewHolder.remove.setOnClickListener(v->removeFeaturedImage(sliderItem));
        // The callback gets the loaded image as an Object and casts it to Bitmap. A blurred copy
        // (radius 2, sampling 2) is drawn into blurView on a background thread. Any exception is
        // swallowed, so a failed cast or blur leaves the indicator as it was.
        managedActivity.global.loadWebImage(viewHolder.imageViewBackground, Image.checkHttp(sliderItem.getImage()), managedActivity, bitmap -> {
            try {
                Blurry.with(managedActivity).radius(2).sampling(2).async().from((Bitmap) bitmap).into(viewHolder.blurView);
                sliderView.getPagerIndicator().setVisibility(View.VISIBLE);
                sliderView.setIndicatorVisibility(true);
            }catch (Exception ignored){}
          });

        // Tapping anywhere on the page hands the action to the Slider item, which receives the
        // activity.
        viewHolder.itemView.setOnClickListener(v->sliderItem.performAction(managedActivity));
    }

    /**
     * Nothing is sent unless the user picks REMOVE. The server gets the item's action as "id" and
     * its type as "type". The local list changes only in the success callback, so after a
     * connection error the item stays on screen.
     */
    private void removeFeaturedImage(Slider sliderItem) {
        managedActivity.showAlert("Sure to remove this item?", "REMOVE", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                InternetReader internetReader = new InternetReader(managedActivity);
                internetReader.setUrl("kente.php?removeslider=true");
                internetReader.addParams("id", sliderItem.getAction());
                internetReader.addParams("type", sliderItem.getType());
                internetReader.setOnInternetCompleteListener(s -> {
                    managedActivity.toast("Item removed");
                    // This removes by object, so the first element equal to sliderItem is dropped,
                    // whatever its current position.
                    mSliderItems.remove(sliderItem);
                    notifyDataSetChanged();
                });
                internetReader.setProgressMessage("Removing item from slider");
                internetReader.setShowProgress(true);
                internetReader.setOnErrorListener(s -> managedActivity.toast("Could not connect"));

                internetReader.start();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    /**
     * Caches the page's child views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        ImageView imageGifContainer;
        ImageView remove;
        TextView textViewDescription;
        ImageView blurView;
        TextView subtitle;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            remove = itemView.findViewById(R.id.remove);
            blurView = itemView.findViewById(R.id.blurView);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            subtitle = itemView.findViewById(R.id.subtitle);
            this.itemView = itemView;
        }

    }

}
