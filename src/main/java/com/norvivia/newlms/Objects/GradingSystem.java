/*
 * Holds one grade band's name and bounds and answers whether a score lies in it. Scores walks a
 * school's bands in list order and takes the first band whose contains accepts the total.
 */
package com.norvivia.newlms.Objects;

/**
 * One grade band of the school: the grade name and the score range it covers ("grading_system":
 * id, name, minimum, maximum).
 */
public class GradingSystem {
    String id = "";
    String name = "";
    int minumumScore = 0;
    int maximumScore = 0;

    public GradingSystem(String id, String name, int minumumScore, int maximumScore) {
        setId(id);
        setName(name);
        setMinumumScore(minumumScore);
        setMaximumScore(maximumScore);
    }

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

    public int getMinumumScore() {
        return minumumScore;
    }

    public void setMinumumScore(int minumumScore) {
        this.minumumScore = minumumScore;
    }

    public int getMaximumScore() {
        return maximumScore;
    }

    public void setMaximumScore(int maximumScore) {
        this.maximumScore = maximumScore;
    }

    /**
     * A band holds scores from its minimum up to, not including, its maximum, so a boundary score
     * goes to the higher grade; a maximum of 100 or more includes the top score itself.
     */
    public boolean contains(float score) {
        if (score < getMinumumScore()) return false;
        // With bands 50–70 and 70–100, a total of 70 fails the first band (70 < 70 is false) and
        // lands in the second. A total of 100 fits the second band only because its maximum is
        // 100, and 100.5 fits no band.
        return score < getMaximumScore() || (getMaximumScore() >= 100 && score <= getMaximumScore());
    }
}
