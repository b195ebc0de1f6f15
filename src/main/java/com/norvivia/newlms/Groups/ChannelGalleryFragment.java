/*
 * Shows a channel's posts as an image grid. It takes its loading behaviour from
 * ChannelViewFragment and overrides only how each cell is filled, how the adapter is attached, and
 * which item layout is used.
 */
package com.norvivia.newlms.Groups;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;

public class ChannelGalleryFragment extends ChannelViewFragment {

    @Override
    public void setUpView(int pos, Object obj, View v) {
        ImageView imageView = (ImageView) v.findViewById(R.id.imageView21);
        this.managedActivity.resizeImage(imageView, 2, 6);
        Post post = (Post) obj;
        managedActivity.global.loadWebImage(imageView, post.getBestImageUrl(), R.drawable.one_direction_blur, managedActivity);


        TextView title = (TextView) v.findViewById(R.id.title);
        TextView nameText = (TextView) v.findViewById(R.id.name);
        title.setText(post.getTitle());
        nameText.setText("Tap to view");
        v.setOnClickListener(v2 -> new ActionUtil(managedActivity).viewNotebookGallery(post.getId()));
        // A long press on an advert is consumed without any action; on any other post it vibrates
        // and opens the admin options.
        v.setOnLongClickListener(v1 -> {
            if(post.getType().equalsIgnoreCase("advert")){
                return true;
            }
            managedActivity.vibrate();
            showAdminOptions(post);
            return true;
        });
    }

    @Override
    public void loadAdapter() {
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(
                this.dynamicRecyclerAdapter.getDynamicGridLayoutManager(new int[]{3, 3}));

    }

    @Override
    public int getLayoutView() {
        return R.layout.channel_fragment_gallery_item;
    }
}
