/*
 * Models one image with its path, like and comment counts, liked flag and attached comments, built
 * from server JSON, and turns stored paths into full URLs. Parsing is lenient: id and image are
 * required, the rest is optional, and a failure leaves the remaining fields at defaults. The URL
 * helpers use a path that already carries a scheme as it is and prefix anything else with an
 * InternetReader base directory.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Image {
	String path = "";
	String name = "";
	int likes = 0;
	String id = "";
	boolean isLiked = false;
	/**
	 * Count as reported in the JSON; it is separate from commentArrayList, whose size is what
	 * getCount and getCommentCount return.
	 */
	int comments = 0; 
	int positionInArray = 0;
	private String text = "";

	
	private ArrayList<Comment> commentArrayList = new ArrayList<Comment>(); 
	
	
	public Image(){}
	
	/**
	 * A missing id or image stops parsing and leaves all later fields at defaults. text, likes and
	 * comments are each optional, so likes "12" gives 12 and a non-number leaves 0. isLiked is
	 * true only for "1", and a missing key leaves it false.
	 */
	public Image (JSONObject json){
		try {
			this.setId(json.getString("id"));
			this.setPath(json.getString("image"));
	
			try {
				this.setText(json.getString("text"));
			} catch (Exception e) {
			}
			try {
				this.setLikes(Integer.parseInt(json.getString("likes")));
			} catch (Exception e) {
			}
			try {
				this.setComments(Integer.parseInt(json.getString("comments")));
			} catch (Exception e) {
			}
			
			
			if (json.getString("isLiked").equalsIgnoreCase("1")){
				this.setIsLiked(true);
			}
			else
				this.setIsLiked(false);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Stops at the first entry that is not a JSON object and returns the images parsed before it;
	 * a null array yields an empty list.
	 */
	public static  ArrayList<Image> parse(JSONArray images){
		ArrayList<Image> arrayList = new ArrayList<Image>();
		
		try {
			for (int i = 0; i< images.length(); i++){
				JSONObject image = images.getJSONObject(i);
				Image image2 = new Image(image);
				arrayList.add(image2);
			}
		} catch (Exception e) {
		}
		return arrayList;
	}
	/**
	 * Case-insensitive extension check: PHOTO.JPG passes and photo.gif does not.
	 */
	public static boolean isValidUrl(String Url){
		return (Url.toLowerCase().endsWith(".jpg") || Url.toLowerCase().endsWith(".jpeg") || Url.toLowerCase().endsWith(".png"));
	}

	public String getPath() {
		return path;
	}
    
	/**
	 * Always prefixes the blog image directory, even when path already holds a full URL, unlike
	 * getImageURL.
	 */
	public String getUrl(){
		  
		return  InternetReader.blogimagedir + path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	/**
	 * A bad index throws IndexOutOfBoundsException, unlike Gallery.getImage.
	 */
	public Comment getComment(int count){
		return commentArrayList.get(count);
	}
	public int getCommentCount(){
		return commentArrayList.size();
	}
	public void addComment(Comment comment){
		commentArrayList.add(comment);
	}

	public void deleteComment(int position){
		commentArrayList.remove(position);
	}

	public int getCount(){
		return commentArrayList.size();
	}

	public String getId() {
		return id;
	}

	/**
	 * Id 42 gives image_42.
	 */
	public String getBlogId(){
		return "image_"+id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isLiked() {
		return isLiked;
	}

	public void setIsLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}


	public ArrayList<Comment> getCommentArrayList() {
		return commentArrayList;
	}

	public void setCommentArrayList(ArrayList<Comment> commentArrayList) {
		this.commentArrayList = commentArrayList;
	}

	public int getPositionInArray() {
		return positionInArray;
	}

	public void setPositionInArray(int posit) {
		this.positionInArray = posit;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * Any path containing http (case-sensitive) counts as a full URL; otherwise the default image
	 * directory is prepended, so uploads/a.png becomes defimagedir followed by uploads/a.png.
	 */
	public String getImageURL(){
		if (getPath().contains("http")){
			return getPath();
		}
		else
		return InternetReader.defimagedir +getPath();
	}

	public String getFullPathUrl(){
		return checkHttp(getPath());
	}

	public static boolean isFullUrlPath(String url){
		return url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://");
	}
	public static String checkHttp(String url){
		if (!url.toLowerCase().contains("facebook") && !url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://"))
			return InternetReader.defimagedir +url;
		else return url;
	}
}
