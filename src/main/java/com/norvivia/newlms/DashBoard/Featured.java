/*
 * Declares the tag strings a featured home section can carry, plus a title and data type for each
 * section; HomeFragment matches getDataType exactly against QUESTION, COURSE and SCHOOL, so a
 * tag's case must match.
 */
package com.norvivia.newlms.DashBoard;

public interface Featured {
     String SLIDER= "slider";
     String ANNOUNCEMENT = "announcement";
     String ADVERT = "advert";
     String NEWS = "news";
     String SCHOOL = "school";
     String CATEGORY = "category";
     String QUESTION = "question";
     String EVENT = "events";
     String DEPARTMENTS = "departments";
     String PAYMENT_BOX = "paymentbox";

     String STUDYPLAN = "studyplan";
     String COURSE = "course";
     String LARGE_COURSE = "large_course";
     String ADVERT_FULL = "advert_full";

     String UNREAD_MESSAGES = "messagecount";

     String ASKME = "askme";
     String HORIZONTAL_NEWS= "h_post";
     String PERFORMANCE = "PERFORMANCE";
     String CHANNEL_LIST = "channel_list";
     String FEATURED_CHANNEL_LIST = "featured_channel_list";
     String getDataType();

     String getTitle();
}
