/*
 * Lists bookmarked posts kept in DatabaseHelper as a grid of square tiles. onCreate wires
 * swipe-to-refresh and posts an initial load. Each load clears bookMarks, refills it from
 * getAllNotes and builds a new DynamicRecyclerAdapter over that list. Each row parses its bookmark
 * note as JSON into a News item and displays it. A tap on a row opens a bottom sheet to view the
 * post or, after a confirming alert, delete the bookmark from both the database and the list.
 */
package com.norvivia.newlms.DashBoard;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BookMark;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedPostsActivity extends ManagedActivity {

    RecyclerView lv;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One list instance is shared by every adapter built in parseData and by the delete handler,
     * which removes entries from it by position.
     */
    final ArrayList<BookMark> bookMarks=new ArrayList<>();
    DynamicRecyclerAdapter adapter;


    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        lv=findViewById(R.id.listView);
        mSwipeRefreshLayout=findViewById(R.id.activity_main_swipe_refresh_layout);
        databaseHelper=new DatabaseHelper(this);
        setTitle("Saved Posts");
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
           loadView();
        });

        // Posting runs the first load once the layout is attached, with the spinner shown as if
        // the user had pulled to refresh.
        mSwipeRefreshLayout.post(()-> {
            mSwipeRefreshLayout.setRefreshing(true);
            loadView();

        });
    }

    void loadView(){
        // If parseData throws, the exception is swallowed and the setRefreshing(false) call below
        // is not reached.
        try{
            bookMarks.clear();
            parseData();
            mSwipeRefreshLayout.setRefreshing(false);
        }catch (Exception e){}
    }



    private void parseData(){
        bookMarks.addAll(databaseHelper.getAllNotes());
        // A new adapter is created on every load and replaces the previous one on the
        // RecyclerView.
        adapter=new DynamicRecyclerAdapter( getInstance(),bookMarks) {
            @Override
            public int getLayout() {
                return News.getViewTypeSmall();
            }

            @Override
            public void getView(int i, Object o, View view) {
                BookMark child=bookMarks.get(i);
                try {
                    // A note that is not valid JSON throws JSONException, caught below, and that
                    // tile is left without its content set up.
                    JSONObject note=new JSONObject(child.getNote());
                    News content=new News(note);
                    // each tile is a square a third of the screen wide
                    View parent=view.findViewById(R.id.parent);
                    // Tile size is a third of getWidth(): for a width of 1080, the parent is 360
                    // by 360 and the image is 360 high.
                    parent.getLayoutParams().width= SavedPostsActivity.this.getWidth()/3;
                    parent.getLayoutParams().height= SavedPostsActivity.this.getWidth()/3;
                    view.findViewById(R.id.image).getLayoutParams().height= SavedPostsActivity.this.getWidth()/3;
                    content.setUpSmallView(ManagedActivity.getInstance(),view,(v)->{
                        ArrayList<DynamicMenuButton> menuButtons=new ArrayList<>();
                        menuButtons.add(new DynamicMenuButton("View Post",()->{
                            content.viewContent(ManagedActivity.getInstance());
                        }));
                        menuButtons.add(new DynamicMenuButton("Delete Bookmark",()->{
                            showAlert("Click Delete to remove bookmark", "Delete", "Cancel", new OnAlertButtonClickListener(){

                                @Override
                                public void onSelect() {
                                    // Uses the position i captured when this row was bound.
                                    // notifyDataSetChanged rebinds every row afterwards, so later
                                    // deletes see positions shifted by the removal.
                                    databaseHelper.deleteNote(bookMarks.get(i));
                                    bookMarks.remove(i);
                                    adapter.notifyDataSetChanged();
                                    toast("Bookmark removed");

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }));
                        SavedPostsActivity.this.showBottomSheet("Select action",menuButtons,null);
                    });

                }catch (JSONException e){

                }

            }

            @Override
            public boolean isFiltered(Object o, String s) {
                return false;
            }
        };
        lv.setAdapter(adapter);
        lv.setLayoutManager(adapter.getDynamicGridLayoutManager(new int[]{3,3}));

    }

}
