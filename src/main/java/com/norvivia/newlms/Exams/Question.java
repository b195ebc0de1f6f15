/*
 * The question model that the quiz screens pass around. It is built from one JSON object, or from
 * an array through parse, and turned back into JSON with the same lowercase keys, so a question
 * keeps every field through a round trip; ExamPreviewActivity relies on this when it re-serialises
 * its random pick. Answers are option letters. isCorrect trims the stored answer but not the
 * selection, and it ignores case. getSelection and getCorrectAnswer turn letters into "B. text"
 * strings.
 */
package com.norvivia.newlms.Exams;

import androidx.annotation.NonNull;

import com.norvivia.newlms.Objects.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One multiple-choice question as the quiz endpoints and MCQ posts carry it: id, question,
 * optiona to optione, answer (the letter of the right option), explanation, image, and for
 * corrections audio (a spoken explanation) and imageexplanation; time is where a video quiz
 * pauses the video ("m:s" or "h:m:s"). toString gives the same JSON back.
 */
public class Question {
    /**
     * Every field starts as "", so the getters return null only after a setter was given null.
     */
    String id = "";
    String question = "";
    String optionA = "";
    String optionB = "";
    String optionC = "";
    String optionD = "";
    String optionE = "";
    String answer = "";
    String explanation = "";
    String image = "";
    String audio = "";
    String imageExplanation = "";
    String time = "";

    public Question() {
    }

    /**
     * Text that is not a JSON object gives an empty question.
     */
    public Question(String json) {
        // A parse failure leaves every field empty. Reading itself cannot fail part-way, because
        // read uses only optString.
        try {
            read(new JSONObject(json));
        } catch (Exception ignored) {

        }
    }

    public Question(JSONObject jsonObject) {
        read(jsonObject);
    }

    /**
     * Missing keys keep their empty defaults; optione is often absent for four-option questions.
     */
    private void read(JSONObject jsonObject) {
        // optString gives "" for a missing key and turns non-string values into text, so a numeric
        // id 12 reads as "12".
        setId(jsonObject.optString("id"));
        setQuestion(jsonObject.optString("question"));
        setOptionA(jsonObject.optString("optiona"));
        setOptionB(jsonObject.optString("optionb"));
        setOptionC(jsonObject.optString("optionc"));
        setOptionD(jsonObject.optString("optiond"));
        setOptionE(jsonObject.optString("optione"));
        setAnswer(jsonObject.optString("answer"));
        setExplanation(jsonObject.optString("explanation"));
        setImage(jsonObject.optString("image"));
        setAudio(jsonObject.optString("audio"));
        setImageExplanation(jsonObject.optString("imageexplanation"));
        setTime(jsonObject.optString("time"));
    }

    /**
     * Questions of a JSON array; anything else gives an empty list.
     */
    public static ArrayList<Question> parse(String data) {
        // Stops at the first element that is not an object. The questions before it are kept and
        // the rest are dropped.
        ArrayList<Question> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Question(jsonArray.getJSONObject(i)));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Writes the same keys that read takes, which is what lets toString and ExamPreviewActivity
     * hand questions on unchanged.
     */
    public JSONObject getContentAsJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", getId());
        jsonObject.put("question", getQuestion());
        jsonObject.put("optiona", getOptionA());
        jsonObject.put("optionb", getOptionB());
        jsonObject.put("optionc", getOptionC());
        jsonObject.put("optiond", getOptionD());
        jsonObject.put("optione", getOptionE());
        jsonObject.put("answer", getAnswer());
        jsonObject.put("explanation", getExplanation());
        jsonObject.put("image", getImage());
        jsonObject.put("audio", getAudio());
        jsonObject.put("imageexplanation", getImageExplanation());
        jsonObject.put("time", getTime());
        return jsonObject;
    }

    /**
     * A question needs its text, options A to D and an answer that is one of the options it has
     * (E only when option E is filled in).
     */
    public boolean isComplete() {
        // Whitespace-only text counts as missing. An answer of " e " is complete only when option
        // E has text, while "F" or a blank answer is never complete.
        if (getQuestion().trim().isEmpty()) return false;
        if (getOptionA().trim().isEmpty() || getOptionB().trim().isEmpty()
                || getOptionC().trim().isEmpty() || getOptionD().trim().isEmpty()) return false;
        String letter = getAnswer().trim().toUpperCase();
        if (letter.equals("E")) return !getOptionE().trim().isEmpty();
        return letter.equals("A") || letter.equals("B") || letter.equals("C") || letter.equals("D");
    }

    public boolean isCorrect(String selection) {
        // An empty selection is never correct, even when the answer is empty. A selection of "b"
        // matches an answer of " B ", but " b" does not, because the selection is not trimmed.
        return selection.length() > 0 && selection.equalsIgnoreCase(getAnswer().trim());
    }

    /**
     * The text of the option with the given letter, "" for any other letter.
     */
    public String getOption(String letter) {
        // The letter is trimmed and uppercased, so " c" gives option C.
        switch (letter.trim().toUpperCase()) {
            case "A":
                return getOptionA();
            case "B":
                return getOptionB();
            case "C":
                return getOptionC();
            case "D":
                return getOptionD();
            case "E":
                return getOptionE();
            default:
                return "";
        }
    }

    /**
     * What was chosen, as "B. text", or "Not answered" when nothing was.
     */
    public String getSelection(String selection) {
        // Example: " b" with option B "Paris" gives "B. Paris".
        if (selection.trim().isEmpty()) return "Not answered";
        return selection.trim().toUpperCase() + ". " + getOption(selection);
    }

    /**
     * The right option, as "Answer: C. text".
     */
    public String getCorrectAnswer() {
        // With a blank or unknown answer, the result is "Answer: . " with no option text.
        return "Answer: " + getAnswer().trim().toUpperCase() + ". " + getOption(getAnswer());
    }

    public boolean hasAudio() {
        return getAudio().trim().length() > 0;
    }

    public String getAudioUrl() {
        return Image.checkHttp(getAudio());
    }

    public boolean hasImageExplanation() {
        return getImageExplanation().trim().length() > 0;
    }

    public String getImageExplanationUrl() {
        return Image.checkHttp(getImageExplanation());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getImageExplanation() {
        return imageExplanation;
    }

    public void setImageExplanation(String imageExplanation) {
        this.imageExplanation = imageExplanation;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @NonNull
    @Override
    public String toString() {
        // Gives the same JSON text that getContentAsJsonObject builds, or "{}" when building it
        // fails.
        try {
            return getContentAsJsonObject().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
