/*
 * Edits one entry of the host NewUserActivity's users list, chosen by the "pos" argument, through
 * a form of text fields and spinners. loadActivity binds the views, hides student-only fields when
 * the intent type is "TEACHER", fills the spinners, copies the user's values in with loadUser and
 * only then attaches listeners. Each later edit calls a setter on the user, and updateUser writes
 * the user back into the list at the same position. Spinner choices are stored as their position
 * strings, and position 0 is treated as a header and never saved.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.ImageLoadingUtils;
import com.norvivia.newlms.Utils.User;

public class NewAccountFragment extends Fragment {

   public ViewGroup root;
    User user;
    /**
     * This is the index of this form's user in activity.users, and updateUser writes back to it.
     */
    int position;
    NewUserActivity activity;

    EditText firstName,lastname,address,phone,pass1,pass2,useremail,admissionnum,parent_name,parent_phone,parent_email,dateOfBirth;

    LinearLayout extras;
    Spinner religion,tribe,cClass,subClass,state,sex;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root= (ViewGroup) inflater.inflate(R.layout.new_account_fragment, container, false);
        activity= (NewUserActivity) getActivity();
        position=getArguments().getInt("pos");
        try{user=activity.users.get(position);}catch (Exception e){}
        loadActivity(root);
        return root;
    }

    void loadActivity(ViewGroup v){
        TextView textView4=v.findViewById(R.id.textView4);
        textView4.setText(user.getAccountCreationStatusText());
        textView4.setTextColor(ActivityCompat.getColor(activity,user.getAccountCreationStatusColor()));

        extras=v.findViewById(R.id.extras);
        firstName=v.findViewById(R.id.firstname);
        lastname=v.findViewById(R.id.lastname);
        address=v.findViewById(R.id.address);
        phone=v.findViewById(R.id.phone);
        useremail=v.findViewById(R.id.useremail);
        admissionnum=v.findViewById(R.id.admissionnumber);
        parent_name=v.findViewById(R.id.parentname);
        parent_email=v.findViewById(R.id.email);
        parent_phone=v.findViewById(R.id.pphone);
        dateOfBirth=v.findViewById(R.id.dateofbirth);
        pass1 =v.findViewById(R.id.pass1);
        pass2 =v.findViewById(R.id.pass2);
        religion=v.findViewById(R.id.religion);
        tribe=v.findViewById(R.id.tribe);
        cClass=v.findViewById(R.id.cclass);
        subClass=v.findViewById(R.id.subclass);
        sex=v.findViewById(R.id.sex);
        state=v.findViewById(R.id.state);
        imageView=v.findViewById(R.id.imageView);
        CardView imagecard=v.findViewById(R.id.image);



        // The account type comes from the activity's intent, not from the fragment arguments.
        final String type=activity.getIntent().getStringExtra("type");


        //if accounts is for teacher, dont show student specific details

        if(type.equalsIgnoreCase("TEACHER")){
            parent_name.setVisibility(View.GONE);
            parent_email.setVisibility(View.GONE);
            parent_phone.setVisibility(View.GONE);
            admissionnum.setVisibility(View.GONE);
            subClass.setVisibility(View.GONE);
            cClass.setVisibility(View.GONE);



        }

        // The picker's month is zero-based, hence the +1, and the parts are not zero-padded, so
        // the fifth of March in year Y becomes "Y-3-5". Setting the text fires the dateOfBirth
        // text watcher, which stores the value on the user.
        dateOfBirth.setOnClickListener(v1 -> activity.selectDate((view, year, monthOfYear, dayOfMonth) -> {
            String s=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
            dateOfBirth.setText(s);
        }));

        imagecard.setOnClickListener(view -> {
            // More than one entry in users means bulk mode, where photo capture is refused.
            if(activity.users.size()>1){
                activity.showalert("Image upload not allowed in bulk mode. Add student images after creating the accounts");
                return;
            }
            activity.openMyCamera(false, ((file, bitmap, base64) -> {

                // Views are only touched on the UI thread, so the camera result is applied there.
                // The same base64 string is stored as both the image and the base64 image.
                activity.runOnUiThread(()->{
                    imageView.setImageBitmap(bitmap);
                    imageView.setImageBitmap(bitmap);
                    user.setImage(base64);
                    user.setBase64Image(base64);


                });



            }),true);
        });

        activity.addItemsOnSpinner(religion, User.religionArray);
        activity.addItemsOnSpinner(state,new ActionUtil(activity).getStates(true));
        activity.addItemsOnSpinner(sex, User.sexArray);
        activity.addItemsOnSpinner(cClass, activity.getCurrentSchoolSingleton().getSchoolClassList(true));
        cClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        activity.addItemsOnSpinner(subClass, activity.getCurrentSchoolSingleton().getSchoolArmsList(true));

        // loadUser runs before setUpListeners, so filling the text fields does not call the
        // setters or updateUser.
        loadUser();
        setUpListeners();
    }



    private void loadUser() {
        firstName.setText(user.getFirstname());
        lastname.setText(user.getLastname());
        phone.setText(user.getPhone());
        address.setText(user.getAddress());
        dateOfBirth.setText(user.getDateOfBirth());
        parent_name.setText(user.getParentName());
        parent_phone.setText(user.getParentPhone());
        parent_email.setText(user.getParentEmail());
        useremail.setText(user.getEmail());
        admissionnum.setText(user.getCurrentSchoolSettings().getMatricNumber());
        // State, sex and religion are stored as spinner position strings, passed through
        // Application.getIntegerValue for setSelection. If the conversion or selection fails, the
        // spinner stays as it is.
        try{state.setSelection(Application.getIntegerValue( user.getState()));}catch (Exception e){}
        try{sex.setSelection(Application.getIntegerValue( user.getSex()));}catch (Exception e){}
        try{religion.setSelection(Application.getIntegerValue( user.getReligion()));}catch (Exception e){}
        // The +1 skips the header at position 0, which the spinner listener never saves.
        try{cClass.setSelection(1+activity.getCurrentSchoolSingleton().getClassIndexInArray(user.getCurrentSchoolSettings().getCurrentClass()));}catch (Exception e){}
        int armIndex= activity.getCurrentSchoolSingleton().getArmIndexInArray(user.getCurrentSchoolSettings().getArm());
        try{subClass.setSelection(1+armIndex);}catch (Exception e){}
     try{
         Log.d("ggggg",String.valueOf(user.getBase64Image()));
          // A base64 image on the user takes priority. Otherwise an image name longer than five
          // characters is loaded from its URL, with the default user drawable as placeholder. Any
          // error leaves the image view unchanged.
          if(user.getBase64Image()!=null){
              imageView.setImageBitmap(ImageLoadingUtils.getBitmapFromString(user.getBase64Image()));

          }else if(user.getImage().length()>5) {

              activity.global.loadWebImage(imageView,user.getImageUrl(), R.drawable.user,activity);

          }
      }catch (Exception e){}
    }

    /**
     * Each field maps to one setter. Class, arm and admission number go to the user's current
     * school settings rather than to the user itself.
     */
    void setUpListeners(){

        addListener(firstName, s -> {
            user.setFirstName(s);
            updateUser();
        });
        addListener(lastname, s -> {
            user.setLastname(s);
            updateUser();
        });
        addListener(phone, s -> {
            user.setPhone(s);
            updateUser();
        });
        addListener(address, s -> {
            user.setAddress(s);
            updateUser();

        });addListener(dateOfBirth, s -> {
            user.setDateOfBirth(s);
            updateUser();
        });
        addListener(parent_name, s -> {
            user.setParentName(s);
            updateUser();

        });
        addListener(parent_phone, s -> {
            user.setParentPhone(s);
            updateUser();
        });
        addListener(parent_email, s -> {
            user.setParentEmail(s);
            updateUser();
        });
        addListener(admissionnum, s -> {
            user.getCurrentSchoolSettings().setMatricNumber(s);
            updateUser();
        });
        addListener(state, s -> {
            user.setState(s);
            updateUser();

        });
        addListener(useremail, s -> {
            user.setEmail(s);
            updateUser();
        });
        addListener(sex, s -> {
            user.setSex(s);
            updateUser();
        });
        addListener(religion, s -> {
            user.setReligion(s);
            updateUser();

        });
        addListener(cClass, s -> {
            user.getCurrentSchoolSettings().setCurrentClass(s);
            updateUser();
        });
        addListener(subClass, s -> {
            user.getCurrentSchoolSettings().setArm(s);
            updateUser();
        });
    }
    /**
     * Stores the edited user back at position, so the activity's list holds the current values.
     */
    void updateUser(){
        activity.users.set(position,user);
    }
    void addListener(EditText txt,StringChangeListener onStringChangeListener){
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is trimmed before it is passed on, so leading and trailing spaces are
                // never saved.
                String val=String.valueOf(charSequence).trim();
                onStringChangeListener.OnChange(val);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    void addListener(Spinner txt, StringChangeListener onStringChangeListener){
        txt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                //exclude header line
                if (position==0){
                    return;
                }
                // The position itself is saved as a string: the third option after the header
                // (position 3) becomes "3", which loadUser later turns back into a selection.
                onStringChangeListener.OnChange(String.valueOf(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

}
