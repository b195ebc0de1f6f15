/*
 * Shows a swipeable, zoomable image gallery for a list of items passed in the intent as a
 * serialized string, opened at a given start position. Each item becomes one gallery entry loaded
 * through PicassoImageLoader, in list order, so a gallery position is also an index into itemList.
 * The "more" button opens a bottom sheet whose Save and Share actions read the gallery's current
 * position, look up that item's path, and fetch it as a bitmap with Glide. Once the bitmap is
 * ready it is either written to the device or handed to the share action.
 */
package com.norvivia.newlms.Timeline;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.clans.fab.FloatingActionButton;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Item;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.GlideApp;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

public class NewGalleryActivity extends ManagedActivity {


    private ScrollGalleryView scrollGalleryView;
    /**
     * Its order must match the order of media added to the gallery, because the menu actions index
     * it with the gallery's current position.
     */
    List<Item> itemList=new ArrayList<>();
    /**
     * Index of the entry to show first; it is 0 when the "position" extra is absent.
     */
    int currentPosition=0;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blue_activity_new_gallery);
        FloatingActionButton save = findViewById(R.id.save);
        FloatingActionButton share = findViewById(R.id.share);

        // Replaces the empty initial list with the items parsed from the "data" extra.
        itemList= Item.toArray(getIntent().getStringExtra("data"));
        currentPosition=getIntent().getIntExtra("position",0);

        share.setOnClickListener(v-> {

        });

        save.setOnClickListener(v-> {

        });

        List<MediaInfo> infos = new ArrayList<>();
        for(Item item: itemList){
            Log.d("lkashfkjasf","><><"+item.getPath());
            // One MediaInfo is added per item, in the same order, so gallery position n shows
            // itemList.get(n).
            infos.add(MediaInfo.mediaLoader(new PicassoImageLoader(this,item.getPath())));
        }


         scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
         findViewById(R.id.morebutton).setOnClickListener(v->{
            ArrayList<DynamicMenuButton> bottomSheet=new ArrayList<>();
            bottomSheet.add(new DynamicMenuButton("Save Photo",()->{
                // The gallery index is used directly as the itemList index, which relies on the
                // one-to-one build order above.
                int imagePosition = scrollGalleryView.getCurrentItem();
                String imageUrl = itemList.get(imagePosition).getPath();
                // Glide loads asynchronously, so saving and the toast happen only in
                // onResourceReady. No failure callback is overridden, so a failed load shows no
                // message.
                GlideApp.with(NewGalleryActivity.this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        saveBitmap(resource);
                        toast("Photo saved to device");
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }));

            bottomSheet.add(new DynamicMenuButton("Share Photo",()->{
                int imagePosition = scrollGalleryView.getCurrentItem();
                String imageUrl = itemList.get(imagePosition).getPath();
                // Same lookup as Save; the shared bitmap comes from the same current-position
                // path.
                GlideApp.with(NewGalleryActivity.this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        new ActionUtil(NewGalleryActivity.this).shareEverywhere(resource);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }));

            // The sheet has an empty title and no icon.
            showBottomSheet("",bottomSheet,null);
        });


        // setCurrentItem comes last in the chain, so it moves to the start position after the
        // media have been added.
        scrollGalleryView
                .setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager())
                .addMedia(infos).setCurrentItem(currentPosition);
    }

    /**
     * Delegates to Global.saveBitmap with a completion callback that does nothing.
     */
    void saveBitmap(Bitmap resource){
        Global.saveBitmap(NewGalleryActivity.this,resource,(o)->{});
    }
}
