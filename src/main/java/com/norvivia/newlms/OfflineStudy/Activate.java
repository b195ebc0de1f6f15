/*
 * Activates a study product, online or offline. The online path checks the code and phone fields,
 * packs three code boxes and a type derived from selectedIndex into a JSON string, and sends it
 * through FunctionCaller. The offline path first derives a serial from the entered code with
 * Runner, stores it as serialcode and opens an SMS to request a reply code; activate later checks
 * the typed reply against that stored serial. Success either way records the activation through
 * saveActivation and opens the product's content screen. The extra code boxes show or hide
 * according to prefixes typed into the first.
 */
package com.norvivia.newlms.OfflineStudy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activate extends ManagedActivity implements TextWatcher {

	 private Button trybtn,activatebtn;
	 /**
	  * Appended to the entered code before the offline serial is derived, and stored after running
	  * in the xdup and key_ records.
	  */
	 String unique ="";
	final Context context = this;
	/**
	 * Reset to 4 by getSubjects, so subject buttons carry indexes starting at 4.
	 */
	int count = 4;
	 TextView offlineText,tryproduct,currentSelection;
	 EditText activationbox,activation1,activation2,activation3,phone, offlinecode;
	 FloatingActionButton mFab;
	/**
	 * Order fixes each button's index: Agricultural Science gets 4 and Use of English gets 20.
	 */
	String[] subjects = {"Agricultural Science","Biology","Chemistry","Civic Education","Commerce","Computer",
			"CRK","Economics", "Financial Accounting","Geography","Government","Literature in English",
			"Mathematics","Physics","Music","Practicals","Use of English"};
	String pin = "";
	String activatedSubject = "";
	String activationType = "";
	/**
	 * 0 until a subject button is picked; it decides activationType and, in onTextChanged, whether
	 * the f1 and f2 prefixes reveal extra boxes.
	 */
	int selectedIndex = 0;
	@Override
	public void onCreate(Bundle iciness) {
		super.onCreate(iciness);
		setContentView(R.layout.activate);
		try {
			setTitle("Product Activation");
            TextView title = ((TextView) findViewById(R.id.activationtitle));
			String topic = getIntent().getStringExtra("name");
			title.setText("New Product Activation: " + topic);
			offlineText = ((TextView) findViewById(R.id.offlineText));
            offlinecode = ((EditText) findViewById(R.id.offlinebtn));
			activatebtn = (Button) findViewById(R.id.btnactivate);
            TextView status = (TextView) findViewById(R.id.status);
			// Entering this screen always clears trial mode; only the try-product alert sets it
			// again.
			Application.isProductTrialMode = false;
			// Shows the comma-joined subjects saved by earlier activations.
			status.setText(global.readrec("activationsubject"));

			findViewById(R.id.startchat).setOnClickListener(view -> {
                // The support number comes back as the result object and is cast to String for the
                // WhatsApp message.
                getCustomerCareLine("2348000000000", result -> {
                    sendWhatsAppMessage((String)result,"I need help activating this product");
                });
            });

			trybtn = (Button) findViewById(R.id.btntry);
            tryproduct = ((TextView) findViewById(R.id.tryproduct));
			// Once the alert is confirmed, trial mode is set, this screen closes and the content
			// screen opens.
			tryproduct.setOnClickListener(view -> {


                showAlert("Some functions have been disabled", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        Application.isProductTrialMode = true;

                        finish();

                        startVideoActivity();
                    }

                    @Override
                    public void onCancel() {

                    }
                },"OK");

            });
			// Offline request: needs a code in the box, then reveals the field where the returned
			// offline code is typed.
			offlineText.setOnClickListener(view -> {
                if(activationbox.getText().toString().length()<1){
                    showalert("Please enter your activation code in the box above. This can be found behind the memory card adapter.");
                    return;
                }

                offlinecode.setVisibility(View.VISIBLE);

                Runner r = new Runner();
                String code = "";

                // A fresh Runner is tried once more if the first derivation throws, and again if
                // it yields an empty string.
                try{
                    code = r.getLicenseKey(activationbox.getText().toString() + unique);
                }catch(Exception e){
                    r = new Runner();

                    code = r.getLicenseKey(activationbox.getText().toString() + unique);
                }
                if(code.length()<1){
                    r = new Runner();

                    code = r.getLicenseKey(activationbox.getText().toString() + unique);
                }
                final String finalCode = code;
                // Stored so activate can verify the offline reply against it later.
                global.saverec("serialcode", code);
                showAlert("We will send a text message right away. An offline code will be sent back to you shortly.", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse("smsto"));

                        // The SMS body is the entered code, a space, then the derived serial.
                        sendIntent.putExtra("sms_body", activationbox.getText().toString() + " " + finalCode);
                        sendIntent.putExtra("address", "+2348000000000");
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        startActivity(sendIntent);
                    }

                    @Override
                    public void onCancel() {

                    }
                },"OK");
            });
			// activationbox and activation1 resolve to the same view, so the first code box is the
			// one validated, sent and saved.
			activationbox = (EditText) findViewById(R.id.activationcode);
			phone = (EditText) findViewById(R.id.phonenumm);
			activatebtn.setOnClickListener(view -> activate());
		} catch (Exception e) {
			toast(e.toString());
		}
		
		// Any failure in checkActivation is swallowed so the screen still opens.
		try{
			checkActivation();
		}catch(Exception e){
			
		}
		
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.schoollist);

		currentSelection = (TextView) findViewById(R.id.currentSchool);
		
		setUpTextBoxes();
		
	}

	/**
	 * Each button captures its own index, 4 plus its position, so picking any subject moves
	 * selectedIndex above 3 and activate sends type 1.
	 */
	public ArrayList<DynamicMenuButton> getSubjects() {
		ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
		count = 4;
		for (final String s : subjects) {
			final int index = count;

			buttons.add(new DynamicMenuButton(s, () -> {
                currentSelection.setText(s);
                selectedIndex = index;
                setUpTextBoxes();
            }));

            count++;
		}
		return buttons;
	}

	/**
	 * Registers this activity as TextWatcher on all three code boxes; runs from onCreate and again
	 * whenever a subject button is picked.
	 */
	private void setUpTextBoxes(){
		
		activation1 = (EditText) findViewById(R.id.activationcode);
		activation2 = (EditText) findViewById(R.id.activationcode2);
		activation3 = (EditText) findViewById(R.id.activationcode3);
		
		activation1.addTextChangedListener(this);
		activation2.addTextChangedListener(this);
		activation3.addTextChangedListener(this);
	}

	
	public void activate() {
		
		// At least 12 characters in the first code box and 10 in the phone box are required before
		// anything is sent.
		if(activationbox.getText().length()<12){
			showalert("Please enter a valid activation code.");
			
			return;
		}
		if(phone.getText().length()<10){
			showalert("Please enter a valid phone number.");
			return;
		}
		
		String pin1 ="", pin2 ="", pin3 ="";
		
		pin1 = activation1.getText().toString();
		pin2 = activation2.getText().toString();
		pin3 = activation3.getText().toString();
		
		activatedSubject = currentSelection.getText().toString();
		// Type follows selectedIndex: 0 gives 3, 1 to 3 give 2, anything above 3 gives 1; for
		// example Biology, index 5, gives 1.
		activationType = "3";
		
		if(selectedIndex == 1 || selectedIndex == 2 || selectedIndex ==3){
			activationType = "2";
		}
		
		if(selectedIndex >3){
			activationType = "1";
		}
		
		// The codes array always holds three entries; hidden boxes contribute whatever text they
		// still hold, possibly empty.
		String json = "{\"type\":\"" + activationType + "\",\"phone\":\""+ phone.getText().toString() +"\",\"codes\":[{\"code\":\""+pin1+"\"},{\"code\":\""+pin2+"\"},{\"code\":\""+pin3+"\"}]}";
		
		
		// An empty offline-code field selects the online path; any text there switches to offline
		// verification.
		if(offlinecode.getText().toString().length()<1){
			toast("Activating product online");
			pin = activationbox.getText().toString();

            FunctionCaller fc = new FunctionCaller(this);

			fc.activateProduct(json, phone.getText().toString(), new StringRequestSuccessFailListener() {
				@Override
				public void onSuccess(String result) {

					// Only a reply equal to OK, ignoring case, counts as success; any other
					// non-blank reply is shown to the user, while a blank reply or a failure shows
					// nothing.
					if("OK".equalsIgnoreCase(result)){
                        showAlert("Activation Successful.", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                finish();

                                startVideoActivity();
                            }

                            @Override
                            public void onCancel() {

                            }
                        },"OK");

						// Runs right after the alert is shown, without waiting for the user to
						// confirm it.
						saveActivation();
					}else{
						if(result.trim().length()>0){
							showalert(result);
						}
					}
				}

				@Override
				public void onFail(String error) {

				}
			});
			
		}else{
			try{
				Runner r = new Runner();
				// Compares the typed reply with the serial stored when the SMS was prepared; any
				// exception is shown as a toast.
				if(r.verifyCode(global.readrec("serialcode"), offlinecode.getText().toString()) == true){
					/* success! */
					showAlert("Activation Successful.", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            finish();

                            startVideoActivity();
                        }

                        @Override
                        public void onCancel() {

                        }
                    },"OK");
					saveActivation();
				}else{
					showalert("Invalid Offline Activation Code. Please verify that the 2 codes are correct.");
				}
				
			}catch(Exception e){
				toast(e.toString());
			}
		}

		
	}

	/**
	 * Requires the name extra, since equals is called on it. SKILLS.NG opens SkillsNGHomeActivity
	 * and any other name opens OfflineVideoActivity, with key and name forwarded.
	 */
	void startVideoActivity(){
		String name = getIntent().getStringExtra("name");

		Intent intent = new Intent(this, name.equals("SKILLS.NG") ? SkillsNGHomeActivity.class : OfflineVideoActivity.class);
		intent.putExtra("key", getIntent().getStringExtra("key"));
		intent.putExtra("name", getIntent().getStringExtra("name"));

		startActivity(intent);
	}

	/**
	 * Subject, type and index records grow by appending a comma and the new value: an existing
	 * subject record Biology with Physics picked becomes Biology,Physics, and Physics' index is
	 * stored as s17.
	 */
	void saveActivation(){

		pin = activationbox.getText().toString();

		// The pin is saved both under a shared record and under one keyed by the product key
		// extra.
		global.saverec("actpin", pin);
        global.saverec("actpin_" + getIntent().getStringExtra("key"), pin);

		global.saverec("xdup", "running" + "|" + unique);

		global.saverec("loginu", phone.getText().toString());
		global.saverec("loginp", phone.getText().toString());
		global.saverec("activationsubject", global.readrec("activationsubject")+ "," +activatedSubject);
        global.saverec("activationtype", global.readrec("activationtype")+ "," +activationType);
        global.saverec("activationindex", global.readrec("activationindex")+ "," + "s"+String.valueOf(selectedIndex));

		global.saverec("activationclass", getIntent().getStringExtra("activationclass"));

		global.saverec("actpin", pin);
		global.saverec("xdup", "running" + "|" + unique);
		// Marks this product key as running, alongside the shared xdup record.
		global.saverec("key_" + getIntent().getStringExtra("key"),"running" + "|" + unique);

        // asflaskj_ holds a JSON array of id/status objects; an empty record starts a new array,
        // each activation appends the category extra with status true, and a record that fails to
        // parse is left as it was.
        String savedList = global.readrec("asflaskj_");

        if(savedList.length()<1)
            savedList = "[]";

        try{
            final JSONArray array = new JSONArray(savedList);

            JSONObject obj = new JSONObject();
            obj.put("id",getIntent().getStringExtra("category"));
            obj.put("status", "true");

            array.put(obj);

            global.saverec("asflaskj_", array.toString());
        }catch (Exception e){}
	}
	
	
	/**
	 * Splits the xdup record on |; if splitting throws, the record is reset to empty and split
	 * again.
	 */
	void checkActivation(){
        String traff[];
        try{

            traff = Global.split(global.readrec("xdup"), "|");

        }catch(Exception e){
            global.saverec("xdup", ""); // attempt to repair it
            traff = Global.split(global.readrec("xdup"), "|");
        }

        String key = traff[0];
        int type = traff.length;

	}
	
	
	@Override
	public void onTextChanged(CharSequence i, int b, int q, int l) {
		
		int index = 0;

        final String activation1Code = activation1.getText().toString();

		if(activation1Code.startsWith("f1") && selectedIndex == index){
			activation2.setVisibility(View.VISIBLE);
			activation3.setVisibility(View.VISIBLE);
			
		}else if(activation1Code.startsWith("f2") && selectedIndex == index){
			activation2.setVisibility(View.VISIBLE);
			activation3.setVisibility(View.GONE);
			
		}else{
			activation2.setVisibility(View.GONE);
			activation3.setVisibility(View.GONE);
		}
		
		if(activation1Code.startsWith("f3")){
			activation2.setVisibility(View.GONE);
			activation3.setVisibility(View.GONE);
		}
		
		
		// At index 0, an f1 first code followed by an f2 second code needs no third box.
		if(activation2.getText().toString().startsWith("f2") && selectedIndex == index){
			if(activation1Code.startsWith("f1")){
				activation3.setVisibility(View.GONE);
			}
		}
		
		if((selectedIndex == 1 || selectedIndex == 2 || selectedIndex ==3) && activation1Code.startsWith("f1")){
			activation2.setVisibility(View.VISIBLE);
			activation3.setVisibility(View.GONE);
			
		}
		
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence i, int b, int q, int l) {
		
		
	}

}
