/*
 * Holds one school image's id, stored path and description. When the description is empty it
 * supplies fallback text: the DESC prompt for editors, or the school's motto for public views.
 */
package com.norvivia.newlms.Objects;

public class SchoolImage {
    public static final String DESC="Add Description";
   String id="",image="",description="";

    public SchoolImage(String id, String image, String description) {
        setId(id);
        setImage(image);
        setDescription(description);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }
    /**
     * Length below one means empty, so even a single space counts as a description and suppresses
     * the fallback.
     */
    public String getDescriptionIfEmpty() {

        return description.length() <1?DESC:description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionIfEmptyForPublic(School school) {
        return description.length() <1?school.getMotto():description;
    }
    public String getImageUrl(){
        return Image.checkHttp(getImage());
    }
}
