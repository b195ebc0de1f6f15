/*
 * Represents one list entry that is either a bundled drawable or a file path, with flags for
 * offline, new and uploading state. Lists are written as a JSON array of name/path pairs by
 * toString and read back by toArray, so only those two fields survive the round trip.
 */
package com.norvivia.newlms.Objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Item {
	public int drawableId = 0; 
	public String name ;
	boolean offline = false;
	String path = null;
	boolean isNew = false;
	String base64Image = "";
	String imageId = "";
	boolean uploading = false;
	
	/**
	 * Package-private; marks the item offline and keeps a drawable resource id, which getId
	 * returns.
	 */
	Item(String name, int id){
		this.name = name;
		this.offline = true;
		this.drawableId = id;
		
	}
	public Item(String name, String path , boolean offline){
		this.name = name;
		this.path = path;
		this.offline = offline;
	}
	
	/**
	 * A missing path stops parsing before name, so both stay null; a missing name alone leaves
	 * name null while path is set.
	 */
	public Item(JSONObject json){
		try {
			path = json.getString("path");
			name = json.getString("name");
		} catch (Exception e) {
		}
	}
	public String getName() {
		return name;
	}
	public int getId(){
		return drawableId;
	}
	public boolean isOffline() {
		return offline;
	}

	public String getPath() {
		return path;
	}
	
	public String getPathUrl(){
		return getPath();
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getBase64Image() {
		return base64Image;
	}
	public void setBase64Image(String base64Image) {
		this.base64Image = base64Image;
	}
	public boolean isUploading() {
		return uploading;
	}
	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	
	/**
	 * org.json drops a key whose value is null, so an item with a null path is written without
	 * path and reads back with both fields null.
	 */
	private JSONObject toJSONObject(){
		JSONObject json = new JSONObject();
		try {
			json.put("name", getName());
			json.put("path", getPath());
		} catch (Exception e) {
		}
		return json;
	}
	
	public static String toString(List<Item> itemList){
		JSONArray jsonArray = new JSONArray();
		try {
			for (Item item :itemList){
				jsonArray.put(item.toJSONObject());
			}
		} catch (Exception e) {
		}
		return jsonArray.toString();
	}
	/**
	 * Text that is not a JSON array gives an empty list; a non-object element stops the loop and
	 * keeps the items read before it.
	 */
	public static List<Item> toArray(String string){
		List<Item> arrayList = new ArrayList<Item>();
		
		try {
			JSONArray array = new JSONArray(string);
			for (int i =0; i < array.length(); i++){
					arrayList.add(new Item(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		
		return arrayList;
				
	}

	
}
