package com.norvivia.newlms.Exams;

import com.norvivia.newlms.Objects.Image;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A serializable exam subject made up of an id, a subject name, its years, a description and an
 * image given as a URL or a local drawable. It can report what percentage of its years have
 * progress.
 */
public class Exam implements Serializable {

    /**
     * Both default to empty strings, so the getters never return null unless a setter is passed
     * null.
     */
    String id = "", subject = "";
    ArrayList<ExamYear> examYearArrayList = new ArrayList<>();
    private String description = "";
    private String imageUrl = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns this for chaining, unlike the other setters.
     */
    public Exam setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ArrayList<ExamYear> getYears() {
        return examYearArrayList;
    }

    public void setYears(ArrayList<ExamYear> examYearArrayList) {
        this.examYearArrayList = examYearArrayList;
    }

    public void addYear(ExamYear examYear) {
        examYearArrayList.add(examYear);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The raw value is stored as given, and Image.checkHttp is applied each time it is read.
     */
    public String getImageUrl() {
        return Image.checkHttp(imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Zero means no local drawable, which is the test hasDrawable uses.
     */
    private int drawable = 0;

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }

    public boolean hasDrawable() {
        return getDrawable() != 0;
    }

    /**
     * Returns a whole-number percentage. With 3 of 4 years progressed it gives 300 / 4 = "75", and
     * multiplying first makes 1 of 3 give "33" rather than 0. An empty year list divides by zero,
     * which is caught and gives "0".
     */
    public String getTotalProgress() {
        try {
            int progressedYearCount = 0;
            for (ExamYear examYear : examYearArrayList) {
                if (examYear.hasProgressed())
                    progressedYearCount++;
            }
            return "" + progressedYearCount * 100 / examYearArrayList.size();
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    public String toString() {

        return super.toString();
    }


    public boolean isSpecialImage(){
        if(imageUrl.contains("http://") || imageUrl.contains("https://"))
            return false;
        if(imageUrl.length() > 0)
            return true;
        return false;
    }

}
