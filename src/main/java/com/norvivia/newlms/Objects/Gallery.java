/*
 * Holds an ordered list of Image objects together with a name, id, text and an ownership flag, and
 * converts them for display. It can be built from attachments, keeping only image ones. Its
 * lookups return a blank Image instead of failing. It also offers HTML-decoded text, a
 * 150-character preview, and a conversion of its images to Item rows.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.Attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Gallery {
	
	
	ArrayList<Image> imageArrayList = new ArrayList<Image>();
	String name = "";
	String id = "";
	String text = "";

	boolean isMine = false;
	public Gallery(){}
	
	
	/**
	 * Only attachments whose type equals "IMAGE" exactly are kept. Each becomes an Image from JSON
	 * holding just id and image, so its text, likes and comments stay at defaults, and isLiked
	 * stays false because that key is missing.
	 */
	public Gallery(ArrayList<Attachment> attachmentArrayList){
		for (Attachment attachment : attachmentArrayList){
			if (attachment.getType().equals("IMAGE"))
			{
				JSONObject image = new JSONObject();
				try {
					image.put("id",attachment.getId());
					image.put("image",attachment.getImageUrl());

				} catch (JSONException e) {
				}
				addImage(new Image(image));
				
				
			}
		}
	}


	public boolean isMine() {
		return isMine;
	}

	public void setIsMine(boolean isMine) {
		this.isMine = isMine;
	}


	/**
	 * An out-of-range or negative index returns a new blank Image instead of throwing.
	 */
	public Image getImage(int count){
		try{
		return imageArrayList.get(count);
		}
		catch(Exception e){return new Image();}
	}

	/**
	 * Seeded with the current time; on an empty list nextInt(0) throws, and a blank Image is
	 * returned.
	 */
	public Image getRandomImage(){
		try{
			Random random = new Random(System.currentTimeMillis());
			int position = random.nextInt(imageArrayList.size());
			position = position & Integer.MAX_VALUE;
			return imageArrayList.get(position);
		}
		catch(Exception e){
			return new Image();
		}

	}
	
	public void addImage(Image image){
		imageArrayList.add(image);
	}
	
	public void deleteImage(int position){
		imageArrayList.remove(position);
	}

	public int getCount(){
		return imageArrayList.size();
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
			/**
			 * Decodes three HTML entities and writes the result back into the field, so the stored
			 * text changes on the first read; &amp; is handled first, so &amp;quot; becomes a
			 * double quote in a single call.
			 */
			public String getText() {
		text = text.replace("&amp;","&");
		text = text.replace("&quot;","\"");
		text = text.replace("&apos;","'");
				return text;
			}

			public void setText(String text) {
				this.text = text;
			}
			
			/**
			 * Text longer than 150 characters is cut to its first 150, followed by an ellipsis and
			 * a link; text of 150 or fewer is returned whole.
			 */
			public String getPartialContent(){
				if (getText().length()>150)
					return getText().substring(0, 150)+"...  <a href=''>Continue Reading</a>";	
					else
						return getText();
			}
			
			/**
			 * Each image becomes an online Item built from its name and image URL, tagged with the
			 * gallery's id rather than the image's own id.
			 */
			public List<Item> toListItems(){
				
				List<Item> itemList = new ArrayList<Item>();
				for (int i =0; i< getCount(); i++){
					Item item = new Item(getImage(i).getName(),
							getImage(i).getImageURL(),false);
					item.setImageId(getId());
						itemList.add(item);
				}
				return itemList;
			}


	public ArrayList<Image> getImageArrayList() {
		return imageArrayList;
	}


}
