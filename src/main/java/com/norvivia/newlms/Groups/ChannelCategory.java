package com.norvivia.newlms.Groups;

/**
 * A category a channel can be filed under (getchannelcategories: id, name, image).
 */
public class ChannelCategory {
    String id = "";
    String name = "";
    String image = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
