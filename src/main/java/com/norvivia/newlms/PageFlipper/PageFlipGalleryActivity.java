/*
 * Shows the downloaded pages of a post as a swipeable book. onCreate reads the post from the
 * "data" extra and keeps only those attachment files that already exist in parentFile, in
 * attachment order. It hands that list to a ViewPager adapter that decodes one image for each page
 * when the pager asks for it. A page-change listener and one explicit first call keep the counter
 * text in step with the page on screen.
 */
package com.norvivia.newlms.PageFlipper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;

import java.io.File;
import java.util.ArrayList;

/**
 * A notebook (a post's photos) shown page by page: ActionUtil.viewNotebookGallery downloads the
 * post's images into parentFile and opens this screen with the post in the "data" extra. Swiping
 * turns the pages; the counter shows the page number.
 */
public class PageFlipGalleryActivity extends ManagedActivity {
    /**
     * Where the notebook pages are kept (a .NOMEDIA file keeps them out of the phone's gallery).
     */
    public static File parentFile = new File(Global.getAppDownloadPath(), "Notebooks");

    static {
        // Runs once when the class loads, so the folder exists before anything is saved into it; a
        // failure is swallowed, and later file checks then find nothing.
        try {
            parentFile.mkdirs();
        } catch (Exception ignored) {
        }
    }

    final ArrayList<File> pages = new ArrayList<>();
    TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_flip_gallery);
        News news = News.fromJSONObject(getIntent().getStringExtra("data"));
        setTitle(news.getTitle() == null || news.getTitle().length() == 0 ? "Notebook" : news.getTitle());
        for (Attachment attachment : news.getAttachmentArrayList()) {
            File page = new File(parentFile, attachment.getExtractedFileName());
            // Attachments whose file is not on disk are skipped, so the page count can be lower
            // than the number of attachments and page numbers count only the files found.
            if (page.exists()) {
                pages.add(page);
            }
        }
        counter = findViewById(R.id.page_counter);
        ViewPager pager = findViewById(R.id.page_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a new ImageView that also serves as the page's key object;
                // isViewFromObject compares by identity and destroyItem removes that same view.
                ImageView page = new ImageView(PageFlipGalleryActivity.this);
                page.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Bitmap bitmap = BitmapFactory.decodeFile(pages.get(position).getAbsolutePath());
                // A file that cannot be decoded leaves a blank page instead of failing.
                if (bitmap != null) {
                    page.setImageBitmap(bitmap);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        // The listener fires only on later page changes, so the first page's counter is set here;
        // with no pages it shows the empty message.
        showCounter(0);
    }

    void showCounter(int position) {
        counter.setText(pages.isEmpty() ? "This notebook has no pages" : "Page " + (position + 1) + " of " + pages.size());
    }
}
