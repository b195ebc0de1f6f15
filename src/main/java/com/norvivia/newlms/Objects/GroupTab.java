/*
 * Describes one tab of a group (id, name, level) and launches the screens that add content to it.
 * Each launcher passes the tab id to the started activity as the tabid extra. Adding a
 * presentation needs both file and audio-recording permission first.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.SmartLesson.VoicePresentationActivity;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;

public class GroupTab {
	private String name = "";
	private String id = "";
	private String level = "";
	
	public GroupTab(){}

	public GroupTab(String id,String name, String level){
		setName(name);
		setId(id);
		setLevel(level);
		
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}


	/**
	 * Uses request code 2250, so the result comes back to the activity's onActivityResult under
	 * that code; the group is serialized for the current account and sent under both groupdata and
	 * data.
	 */
	public void addPost(ManagedActivity activity, Group group, String type) {
		Intent intent = new Intent(activity,NewStatusUpdateActivity.class);
		intent.putExtra("group", group.getName());
		intent.putExtra("id", group.getId());
		intent.putExtra("groupdata",group.toString(activity.getMyAccountSingleton()));
		intent.putExtra("data",group.toString(activity.getMyAccountSingleton()));
		intent.putExtra("tabname", getName());
		intent.putExtra("tabid",getId());
		intent.putExtra("isnew",true);
		intent.putExtra("type",type);
		activity.startActivityForResult(intent, 2250);
	}

	public void addAssignment(ManagedActivity activity,OnActionCompleteListener onActionCompleteListener) {
		addAssignment(activity,false,onActionCompleteListener);
	}
	
	/**
	 * Request code 32321 with fixed extras, and onlyPoll sent as ispoll (false from the
	 * two-argument overload). onComplete("") fires right after launch, because
	 * startActivityForResult does not wait for the other screen to finish.
	 */
	public void addAssignment(ManagedActivity activity,boolean onlyPoll ,OnActionCompleteListener onActionCompleteListener) {
		Intent intent = new Intent(activity,QuestionManagerActivity.class);
		
		intent.putExtra("topic", "");
		intent.putExtra("shareable", false);
		intent.putExtra("strict", true);
		intent.putExtra("class", "");
		intent.putExtra("subject", "");
		
		intent.putExtra("term", "");
		intent.putExtra("return", true);
		
		intent.putExtra("tabid", getId());
		intent.putExtra("ispoll", onlyPoll);

		intent.putExtra("monitored", true);
		activity.startActivityForResult(intent,32321);
		onActionCompleteListener.onComplete("");
	}

	/**
	 * An empty id or the id "0" marks a discussion tab.
	 */
	public boolean isDiscussion(){
		return getId().isEmpty() || getId().equalsIgnoreCase("0");

	}

	/**
	 * File permission is asked first, then audio recording; the presentation screen opens only
	 * when both are granted, and either denial does nothing.
	 */
	public void addPresentation(String groupid,ManagedActivity  managedActivity) {
		managedActivity.getFilePickerPermission(new PermissionRequestListener() {
			@Override
			public void onGranted() {
				managedActivity.getAudioRecordingPermission(new PermissionRequestListener() {
					@Override
					public void onGranted() {
						Intent intent = new Intent(managedActivity, VoicePresentationActivity.class);
						intent.putExtra("groupid",groupid);
						intent.putExtra("tabid",getId());
						managedActivity.startActivity(intent);
					}

					@Override
					public void onDenied() {

					}
				});
			}

			@Override
			public void onDenied() {

			}
		});

	}

	public String getSubtitle() {
		return "Tap to select";
	}
}
