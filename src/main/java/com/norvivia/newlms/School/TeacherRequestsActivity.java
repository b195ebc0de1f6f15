/*
 * Shows the server's pending tutor requests in a pull-to-refresh list and lets the user approve or
 * delete each one. joinRequestArrayList is the one shared store: loadRequests and parseData refill
 * it, and each row's buttons remove their own entry once the server call succeeds. Every change is
 * followed by notifyDataSetChanged so the adapter redraws from that list. Row actions first pass
 * through ProcessAfterLoginOrCreateAccount, and deletion also needs a confirmation.
 */
package com.norvivia.newlms.School;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherRequestsActivity extends ManagedActivity {
	SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Final because the adapter gets this exact list once in onCreate; loads clear and refill it
     * instead of replacing it.
     */
    final ArrayList<TeacherRequests> joinRequestArrayList = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_join_request);
		 swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
		 ListView listView = findViewById(R.id.listView);
		 setTitle("Tutor Requests");
		 listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(joinRequestArrayList, this) {
			 @Override
			 public boolean isFiltered(Object item, String keyword) {
				 return false;
			 }
			 @Override
			 public View setUpView(View view, Object object, int position) {
				// The adapter hands each row over as Object, so it is cast back to the
				// TeacherRequests stored in the list.
				final TeacherRequests teacherRequests = ((TeacherRequests) object);
				  TextView title = view.findViewById(R.id.title);
				  TextView sender_time = view.findViewById(R.id.sender_time);
				  TextView course = view.findViewById(R.id.course);
				 title.setText(teacherRequests.getUser().getFullName());
				 // Joins four fields into one line: institution "X", faculty "Y", course "Z" and
				 // level 2 give "X | Y | Z | Level: 2".
				 course.setText(teacherRequests.getInstitution()+" | "+teacherRequests.getFaculty()+" | "+teacherRequests.getCourse()+" | Level: "+teacherRequests.getLevel());
				 sender_time.setText(Application.formatDate(teacherRequests.getDate()));
				 // Both buttons capture this row's object, so a later removal drops exactly that
				 // entry. The action runs from the callback passed to
				 // ProcessAfterLoginOrCreateAccount.
				 view.findViewById(R.id.remove).setOnClickListener(v -> ProcessAfterLoginOrCreateAccount(result -> removeRequest(teacherRequests)));
				  view.findViewById(R.id.add).setOnClickListener(v -> ProcessAfterLoginOrCreateAccount(result -> addUserToGroup(teacherRequests)));
				  CircleImageView senderImage = view.findViewById(R.id.senderImage);
				 global.loadWebImageWithPlaceholder(senderImage, teacherRequests.getUser().getImageUrl(), TeacherRequestsActivity.this, R.drawable.user);
				 return view;
			 }
			 @Override
			 public int getView(int position, Object item) {
				 return R.layout.teacher_request_item;
			 }
		 });
		 // Posting defers the first load and the spinner until the main thread runs the task,
		 // after onCreate has returned.
		 swipeRefreshLayout.post(() -> {
			 loadRequests();
			 swipeRefreshLayout.setRefreshing(true);
		 });
		 // A manual pull reloads. The layout shows its own spinner, and loadRequests' listeners
		 // clear it.
		 swipeRefreshLayout.setOnRefreshListener(() -> loadRequests());
	}
	private void removeRequest(TeacherRequests joinRequest) {
		// Nothing is sent unless the user picks DELETE, and CANCEL changes nothing.
		showAlert("This action cannot be undone", new OnAlertButtonClickListener() {
			@Override
			public void onSelect() {
				final  InternetReader internetReader = new InternetReader(TeacherRequestsActivity.this);
				internetReader.setUrl("functions.php?removeteacherrequest=true");
							  internetReader.addParams("userid",joinRequest.getUser().getId());
							  internetReader.addParams("id", joinRequest.getId());
				internetReader.setShowProgress(true);
				internetReader.setProgressMessage("Deleting request");
				internetReader.setOnInternetCompleteListener(response -> {
					// The row is dropped locally only after the call completes, and the response
					// body is not checked.
					joinRequestArrayList.remove(joinRequest);
					dynamicListAdapter.notifyDataSetChanged();
				});
				internetReader.setOnErrorListener(error -> toast("Could not connect."));
				  internetReader.start();
			}
			@Override
			public void onCancel() {
			}
		},"DELETE","CANCEL");
	}
	private void addUserToGroup(TeacherRequests teacherRequests) {
		final  InternetReader internetReader = new InternetReader(TeacherRequestsActivity.this);
		internetReader.setUrl("functions.php?approveteacherrequest=true");
				  internetReader.addParams("userid",teacherRequests.getUser().getId());
				  internetReader.addParams("id", teacherRequests.getId());
		internetReader.setShowProgress(true);
		internetReader.setProgressMessage("Approving request");
		// As with deletion, the request leaves the list only on a completed call; on error it
		// stays in the list.
		internetReader.setOnInternetCompleteListener(response -> {
			joinRequestArrayList.remove(teacherRequests);
			dynamicListAdapter.notifyDataSetChanged();
		});
		internetReader.setOnErrorListener(error -> toast("Could not connect."));
		  internetReader.start();
	}
	private void loadRequests() {
		 InternetReader internetReader = new InternetReader(this);
		 internetReader.setUrl("functions.php?getpendingagreements=true");
		 internetReader.addParams("myid",getMyAccountSingleton().getId());
		 // The swipe spinner marks this load instead of a dialog, and both listeners below clear
		 // it.
		 internetReader.setShowProgress(false);
		 internetReader.setProgressMessage("Sending request to Channel Admin");
		 internetReader.setOnInternetCompleteListener(response -> {
			parseData(response);
			dynamicListAdapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
		});
		 internetReader.setOnErrorListener(error -> {
			toast("Could not connect");
			swipeRefreshLayout.setRefreshing(false);
		});
		 internetReader.start();
	 }
	 void parseData(String response) {
		 try {
			 JSONArray  jsonArray = new JSONArray(response);
			 // Clearing happens only after the body parses as a JSON array, so an unparsable
			 // response keeps the old entries. A failure on a later element keeps the entries
			 // added before it.
			 joinRequestArrayList.clear();
			 for (int i = 0; i < jsonArray.length(); i ++) {
				 JSONObject jsonObject = jsonArray.getJSONObject(i);
				 joinRequestArrayList.add(new TeacherRequests(jsonObject));
			 }
		 }catch (Exception ignored) {}
	 }
}
