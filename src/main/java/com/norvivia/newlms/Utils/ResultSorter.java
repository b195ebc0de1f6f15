/*
 * Comparator over users that looks only at the total score in each user's current school settings.
 */
package com.norvivia.newlms.Utils;

import java.util.Comparator;

public class ResultSorter implements Comparator<User>
{
	/*
		Order the students by total score, highest first.
	 */
	@Override
	public int compare(User left, User right) {
		// With totals 80 and 65, the left user gets -1 and sorts first; equal totals return 0.
		if(left.getCurrentSchoolSettings().getScores().getTotalScore() > right.getCurrentSchoolSettings().getScores().getTotalScore()){
			return -1;
		}else if(left.getCurrentSchoolSettings().getScores().getTotalScore() < right.getCurrentSchoolSettings().getScores().getTotalScore()){
			return 1;
		}else{
			return 0;
		}
	}
}
