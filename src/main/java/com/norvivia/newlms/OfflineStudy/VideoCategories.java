package com.norvivia.newlms.OfflineStudy;

/**
 * The subject categories of the offline video library (Global.subjectCategory). Nothing in the app
 * fills or reads it yet.
 */
public class VideoCategories {
}
