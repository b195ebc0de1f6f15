/*
 * Shows a round main picture with a badge image, picking which layout to inflate from a size
 * attribute and exposing the badge so callers can hide, show or swap it. Progress levels run from
 * 0 to 7. The static helpers map each level to a badge drawable, a colour resource and a display
 * name, and getLevelsAsArray combines the name and drawable lookups into a list of StarLevel
 * entries. Both view fields are filled by init from the inflated layout, so every instance method
 * relies on that layout containing the star and mainImage ids.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProgressImageView extends RelativeLayout{
    /**
     * Circular image found under R.id.mainImage after inflation; callers reach it through
     * getMainImageView and set the picture themselves.
     */
    CircleImageView mainImageView;
    /**
     * Badge image found under R.id.star; every show, hide and level setter acts on this view.
     */
    ImageView progressImageView;

    public ProgressImageView(Context context) {
        super(context);
        init(context,null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    public static ArrayList<StarLevel> getLevelsAsArray(){
        ArrayList<StarLevel> levels = new ArrayList<>();
        // Builds entries for levels 0 to 7, each with the level number as its string id; level 3,
        // for example, gives "3", "Enthusiast" and R.drawable.enthusiast.
        for(int i = 0; i < 8; i++){
            levels.add(new StarLevel(String.valueOf(i),
                    getLevelAsString(i),
                    getImage(i)
            ));
        }
        return levels;
    }

    public static void formatTextView(ManagedActivity managedActivity, TextView growthLevelTextView, int progress) {
        // Levels below 1, including 0 and negative values, get black text; level 1 and above get
        // the level's colour resource, resolved through getRealColor.
        if(progress < 1){
            growthLevelTextView.setTextColor(managedActivity.getRealColor(R.color.black));
        }else{
            growthLevelTextView.setTextColor(managedActivity.getRealColor(ProgressImageView.getColor(progress)));
        }
    }

    void init(Context context, AttributeSet attrs){
        // Reads the custom ProgressImageView attributes from the XML, with no default style.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressImageView, 0, 0);
        try {
            // index 2 of the ProgressImageView styleable holds the size variant
            String size = a.getString(2);
            // A missing size attribute makes getString return null, so equals throws and the catch
            // below falls back to the default layout, just as an unknown value does.
            if (size.equals("mini")){
                inflate(context, R.layout.growth_image_view_small, this);
            }else if (size.equals("maxi")){
                inflate(context, R.layout.growth_image_view_large, this);
            }else if(size.equals("normal")){
                inflate(context, R.layout.growth_image_view_normal, this);
            }else {
                inflate(context, R.layout.growth_image_view, this);
            }
        }catch (Exception ex){
            inflate(context, R.layout.growth_image_view, this);
        }

        // These lookups run after inflation, so both fields refer to views of whichever layout was
        // chosen.
        progressImageView = findViewById(R.id.star);
        mainImageView = findViewById(R.id.mainImage);
    }

    public CircleImageView getMainImageView() {
        return mainImageView;
    }

    public void hideProgressImage(){
        progressImageView.setVisibility(GONE);
    }

    public void showProgressImage(){
        progressImageView.setVisibility(VISIBLE);    
    }

    /**
     * Combines the two methods above in one call; false uses GONE, so the hidden badge also stops
     * taking layout space.
     */
    public void setProgressVisible(boolean visible){
        progressImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNovice(){
        progressImageView.setImageResource(R.drawable.novice);
    }

    public void setAmateur(){
        progressImageView.setImageResource(R.drawable.amateur);
    }

    public void setSenior(){
        progressImageView.setImageResource(R.drawable.senior);
    }

    public void setEnthusiast(){
        progressImageView.setImageResource(R.drawable.enthusiast);
    }

    public void setProfessional(){
        progressImageView.setImageResource(R.drawable.professional);
    }

    public void setExpert(){
        progressImageView.setImageResource(R.drawable.expert);
    }

    public void setLeader(){
        progressImageView.setImageResource(R.drawable.leader);
    }

    public void setVeteran(){
        progressImageView.setImageResource(R.drawable.veteran);
    }

    public void setProgress(int progress){
        // Values outside 0 to 7 match no case and leave the current badge image unchanged.
        switch (progress){
            case 0:
                setNovice();
                break;
            case 1:
                setAmateur();
                break;
            case 2:
                setSenior();
                break;
            case 3:
                setEnthusiast();
                break;
            case 4:
                setProfessional();
                break;
            case 5:
                setExpert();
                break;
            case 6:
                setLeader();
                break;
            case 7:
                setVeteran();
                break;
        }
    }

    public static int getColor(int progress){
        // Returns a colour resource id, not a colour value, so callers must resolve it, as
        // formatTextView does; a level outside 0 to 7 yields 0.
        switch (progress){
            case 0:
                return R.color.novice;
            case 1:
                return R.color.amateur;
            case 2:
                return R.color.senior;
            case 3:
                return R.color.enthusiast;
            case 4:
                return R.color.professional;
            case 5:
                return R.color.expert;
            case 6:
                return R.color.leader;
            case 7:
                return R.color.veteran;
            default:
                return 0;
        }
    }


    public static int getImage(int progress){
        switch (progress){
            // Any level outside 1 to 7, including negatives, falls through to the novice drawable,
            // so this always returns a drawable id, unlike getColor.
            case 0:
            default:
                return R.drawable.novice;
            case 1:
                return R.drawable.amateur;
            case 2:
                return R.drawable.senior;
            case 3:
                return R.drawable.enthusiast;
            case 4:
                return R.drawable.professional;
            case 5:
                return R.drawable.expert;
            case 6:
                return R.drawable.leader;
            case 7:
                return R.drawable.veteran;
        }
    }

    public static String getLevelAsString(int progress){
        // The names follow the same level order as getImage and setProgress; any other value gives
        // "Unknown".
        switch (progress){
            case 0:
                return "Novice";
            case 1:
                return "Amateur";
            case 2:
                return "Senior";
            case 3:
                return "Enthusiast";
            case 4:
                return "Professional";
            case 5:
                return "Expert";
            case 6:
                return "Leader";
            case 7:
                return "Veteran";
            default:
                return "Unknown";
        }
    }
}
