/*
 * Builds a settings dialog for picking the connection mode (local, remote, LAN or Bluetooth) and
 * for opening sub-dialogs for sound, sensor polling order, pump control, password and save/load
 * slots. The fragment tag is a semicolon-separated string that seeds the fields when the dialog is
 * created. onResume then reloads the connection values from the default SharedPreferences and
 * relabels the radio buttons through ControlInterface. Button clicks queue values on the host
 * MainActivity through toStackValue, and OK hands the chosen mode and beep flags to
 * okClickedNastr. The host's flOpen flag is cleared on resume and set again on dismiss or cancel,
 * and every cast assumes the host activity is MainActivity.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialogEditNastr extends DialogFragment implements DialogInterface.OnClickListener {
	
	/**
	 * Inflated layout, kept so that views can be looked up and the same view passed to the
	 * AlertDialog builder.
	 */
	private View form=null;
	Button buttonSave;
	Button buttonLoad;
	SharedPreferences sp;
	public String NameParam;
	/**
	 * Current save/load slot, starting at 1; it is placed in the load and save dialog tags and
	 * replaced by a RESULT_SAVED result.
	 */
	int NumSave=1;
	int NumStr;
	String myTag;
	String WiFiAP;
	String WiFiPass;
	String idDevice;
	public final int MAX_DS18B20 = 5; // количество датчиков температуры
	public int[] ds1820_nums = new int [MAX_DS18B20]; // порядковые номера опроса
	/**
	 * Beep flags and the pump setting come from tag fields 5–7 and 14, are sent to sub-dialogs,
	 * and are updated by results in onActivityResult.
	 */
	public int BeepStateProcess=0;
	public int BeepEndProcess=0;
	public int BeepKeyPress=0;
	public int UprNasosNBK = 0;
	int UseLocal;
	String LocalIP;
	String LanIP;
	Integer LocalPort;
	String RemoteIP;
	Integer RemotePort;
	String BluetoothName;
	/**
	 * Taken from tag field 8; zero disables the device-command buttons, and 433 or above widens
	 * the Wi-Fi name and password transfer to 18 characters.
	 */
	int AndroidVersion;
	
	
	RadioButton radioLocal;
	RadioButton radioRemote;
	RadioButton radioLan;
	RadioButton radioBlueTooth;
	Button buttonNastr;
	Button buttonSound;
	Button buttonSendNastr;
	Button buttonTempsNum;
	Button buttonTempFound;
	Button buttonRefrDisplay;
	Button buttonPVK;
	Button buttonPassword;
	Button buttonRCBO;
	TextView textStop;
	
	EditText Stab;
	EditText ReStab;
	double tempStab;
	double tempReStab;
    String Password;

	DialogFragment dlgeditSound; 
	DialogFragment dlgeditTempsNum; 
	DialogFragment dlgeditPVK; 
	DialogFragment dlg1;
	DialogFragment dlgChangePassword;
	
    /**
     * Parses a number with either decimal separator: commas are first turned into dots, and if
     * that fails, dots are turned into commas. If both attempts fail, the result is 0. For
     * example, "1,5" gives 1.5 and "abc" gives 0. Callers cast the result to int, which truncates,
     * so "20123.9" becomes 20123.
     */
    public double MyValue (String s){
    	double tempStr;
    	try{
    		tempStr=Double.valueOf(s.replace(",", "."));
    		}
    	catch(Exception e){
    		try{
    			tempStr=Double.valueOf(s.replace(".", ","));	
    			}
    		catch(Exception l){
        		e.printStackTrace();
        		tempStr=0;	
    			}	
    		}
    	return tempStr;
    }


 	
	/**
	 * Labels each connection radio with its prefix text, host, port and a closing parenthesis; the
	 * LAN label reuses LocalPort. LocalPort and RemotePort are Integer objects, so both must be
	 * set before this runs, because unboxing a null throws.
	 */
	public void ControlValue (){	
		radioLocal.setText(getString(R.string.textImmConnection)+LocalIP+":"+Integer.toString(LocalPort)+")");
		radioRemote.setText(getString(R.string.textRemoteConnection)+RemoteIP+":"+Integer.toString(RemotePort)+")");
		radioLan.setText(getString(R.string.textLanConnection)+LanIP+":"+Integer.toString(LocalPort)+")");
		radioBlueTooth.setText(getString(R.string.textBluetoothConnection)+BluetoothName+")");
	}

	
	/**
	 * Runs after every click in the dialog and on resume, so the labels follow the latest
	 * connection values.
	 */
	public void ControlInterface(){
		ControlValue ();
		} 

	
	/**
	 * Only n of 0, 1 or 2 is formatted, for example (3.14159, 1) gives "3.1". Any other n, or an
	 * exception while formatting, returns "0". String.format uses the default locale, so the
	 * decimal separator may be a comma.
	 */
	public String MyFormat(Double V, int n){
		try{
			if (n==0){
				return String.format("%.0f", V);
			}	
			if (n==1){
				return String.format("%.1f", V);
			}	
			if (n==2){
				return String.format("%.2f", V);
			}	
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "0";
	}

	
	@Override	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());			
				LayoutInflater inflater = getActivity().getLayoutInflater();				
				RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.input_edit_nastr, null, false);
				// The host activity's intent supplies the scale: wPixels/wOriginal for sizes and
				// fontProc as a percent for text. Each defaults to 100, so without extras the
				// ratio is 1 and nothing changes.
				int fontProc=getActivity().getIntent().getIntExtra("fontProc", 100);
				int wOriginal=getActivity().getIntent().getIntExtra("wOriginal", 100);
				int wPixels=getActivity().getIntent().getIntExtra("wPixels", 100);

	            // scale margins, sizes and fonts of the children to the screen width
	            for (int i = 0; i < rl.getChildCount(); i++) {									
					// Children that are not TextViews fail the cast with ClassCastException, and
					// the catch skips them so the loop goes on to the next child.
					try{
						TextView tv = (TextView) rl.getChildAt(i);
						    RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		                    int v=buttonLayoutParams.leftMargin;
		                    // Only positive values are scaled, so MATCH_PARENT (-1), WRAP_CONTENT
		                    // (-2) and zero stay as they are. Example: a margin of 20 with wPixels
		                    // 1080 and wOriginal 720 gives 20*1080/720 = 30, with integer division
		                    // truncating.
		                    if(v>0){
		                    	buttonLayoutParams.leftMargin=v*wPixels/wOriginal;	
		                    }
		                    v=buttonLayoutParams.topMargin;
		                    if(v>0){
		                    	buttonLayoutParams.topMargin=v*wPixels/wOriginal;	
		                    }
		                    v=buttonLayoutParams.width;
		                    if(v>0){
		                    	buttonLayoutParams.width=v*wPixels/wOriginal;	
		                    }
		                    v=buttonLayoutParams.height;
		                    if(v>0){
		                    	buttonLayoutParams.height=v*wPixels/wOriginal;	
		                    }		                        
		            		double tempSize = tv.getTextSize();
		            		if (tempSize>0) {
		            			// getTextSize returns pixels, and the product is computed in
		            			// double before truncation. Example: 30 px with 1080/720 and
		            			// fontProc 100 gives 30*1080*100/720/100 = 45 px.
		            			tempSize=(int) (tempSize*wPixels*fontProc/wOriginal/100);
		            			try{		            			
		            				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)tempSize);		            			
		            			}
		            			catch(Exception g){
		            				g.printStackTrace();
		            			}
		            		}                    
					}
					catch(Exception u){
						u.printStackTrace();
						}
	            }

				View v = rl;
				form=v;
		   	  	try {
		   	  		sp = PreferenceManager.getDefaultSharedPreferences( getActivity() );
					
		   	  		NameParam=getString(R.string.textNastrDostup);
			   	  	myTag = getTag();
			   	  	// Six "0" fields are appended so that a tag of nine fields still reaches index
			   	  	// 14, with sensor numbers and pump setting defaulting to 0. A tag with fewer
			   	  	// than nine fields throws here, the outer catch skips the rest of the block,
			   	  	// and the buttons are left without listeners.
			   	  	myTag=myTag+";"+"0"+";"+"0"+";"+"0"+";"+"0"+";"+"0"+";"+"0";
			   	  	String[] strings = myTag.split(";");	    
			   	  	UseLocal=(int) MyValue(strings[0]);
			   	  	LocalIP=strings[1];
			   	  	LocalPort=(int) MyValue(strings[2]);
			   	  	RemoteIP=strings[3];
			   	  	RemotePort=(int) MyValue(strings[4]);
			   	  	BeepStateProcess = (int) MyValue(strings[5]);
					BeepEndProcess = (int) MyValue(strings[6]);
					BeepKeyPress = (int) MyValue(strings[7]);
					AndroidVersion=(int) MyValue(strings[8]);
					ds1820_nums[0]=(int) MyValue(strings[9]);
					ds1820_nums[1]=(int) MyValue(strings[10]);
					ds1820_nums[2]=(int) MyValue(strings[11]);
					ds1820_nums[3]=(int) MyValue(strings[12]);
					ds1820_nums[4]=(int) MyValue(strings[13]);
					UprNasosNBK = (int) MyValue(strings[14]);
					// The Bluetooth name comes from preferences, not from the tag, with
					// "H-DISTILL" as the default.
					BluetoothName = sp.getString("BluetoothName", "H-DISTILL");
			      	
			    	buttonNastr = (Button) form.findViewById(R.id.buttonNastr);	     	    	
			    	buttonSendNastr = (Button) form.findViewById(R.id.buttonSendNastr);
			    	buttonSound = (Button) form.findViewById(R.id.buttonSound);
			    	buttonPVK = (Button) form.findViewById(R.id.buttonPVK);
			    	buttonTempsNum = (Button) form.findViewById(R.id.buttonTempNum);
			    	buttonTempFound = (Button) form.findViewById(R.id.buttonTempFound);
			    	buttonRefrDisplay = (Button) form.findViewById(R.id.buttonRefrDisplay);
			    	buttonPassword = (Button) form.findViewById(R.id.buttonPassword);
			    	buttonRCBO = (Button) form.findViewById(R.id.buttonRCBO);
			    			    				   
			    		radioLocal = (RadioButton) form.findViewById(R.id.radioLocal);
			    		radioRemote = (RadioButton) form.findViewById(R.id.radioRemote);
			    		radioLan = (RadioButton) form.findViewById(R.id.radioLan);
			    		radioBlueTooth = (RadioButton) form.findViewById(R.id.radioBluetooth);
	    		    
			    		buttonSave=(Button) form.findViewById(R.id.btnSave);
			    		buttonLoad=(Button) form.findViewById(R.id.btnLoad);
			    		
			    		// UseLocal maps 0 to local, 1 to remote, 2 to LAN and 3 to Bluetooth; any
			    		// other value leaves every radio unchecked.
			    		if (UseLocal==0){
							radioLocal.setChecked(true);				
							}
						if (UseLocal==1){
							radioRemote.setChecked(true);				
							}
						if (UseLocal==2){
							radioLan.setChecked(true);				
							}
						if (UseLocal==3){
							radioBlueTooth.setChecked(true);				
							}						

						// Only the device-command buttons depend on AndroidVersion; settings,
						// load, save and the radios stay enabled either way.
						if (AndroidVersion==0){
				    		buttonSendNastr.setEnabled(false);
				    		buttonSound.setEnabled(false);
				    		buttonTempsNum.setEnabled(false);
				    		buttonTempFound.setEnabled(false);
				    		buttonRefrDisplay.setEnabled(false);
				    		buttonPVK.setEnabled(false);
				    		buttonPassword.setEnabled(false);
				    		buttonRCBO.setEnabled(false);
						}
						else{
				    		buttonSendNastr.setEnabled(true);
				    		buttonSound.setEnabled(true);
				    		buttonTempsNum.setEnabled(true);
				    		buttonTempFound.setEnabled(true);
				    		buttonRefrDisplay.setEnabled(true);
				    		buttonPVK.setEnabled(true);
				    		buttonPassword.setEnabled(true);
				    		buttonRCBO.setEnabled(true);
						}

		    			// New sub-dialog instances are created each time this dialog builds its
		    			// view.
		    			dlgeditSound = new CustomDialogSound();
		    			dlgeditTempsNum = new CustomDialogEditTempsNum();
		    			dlgeditPVK = new CustomDialogEditPVK();
		    			dlg1 = new CustomDialogFragment();
		    			dlgChangePassword = new CustomDialogEditPassword(); 
				 
		    	        // One listener serves every button and radio, switching on the view id,
		    	        // and it relabels the radios after each branch.
		    	        final View.OnClickListener listener = new View.OnClickListener() {			
		    				@Override
		    				public void onClick(View v) {
		    					switch (v.getId()) {
	    					
		    							case R.id.buttonPassword:
						    				// The stored password, or an empty string if none is
						    				// stored, becomes the tag of the change-password
						    				// dialog.
						    				Password=sp.getString("Password", "");					        			
						    				dlgChangePassword.show(getFragmentManager(), Password);				        			
											break;

		    							case R.id.buttonRefrDisplay:
		    								((MainActivity)getActivity()).toStackValue(0, 0, 984, 305, 3);
											break;

		    							case R.id.buttonTempFound:
		    								((MainActivity)getActivity()).toStackValue(0, 0, 985, 105, 3);
											break;

		    							case R.id.buttonPVK:
					    					openPVK();
											break;

		    							case R.id.radioBluetooth:
		    								// Clearing the other three radios leaves only the
		    								// clicked connection radio checked.
		    								radioLocal.setChecked(false);
		    								radioLan.setChecked(false);
		    								radioRemote.setChecked(false);
											break;
		    							case R.id.radioLan:
		    								radioLocal.setChecked(false);
		    								radioRemote.setChecked(false);
		    								radioBlueTooth.setChecked(false);
											break;
		    							case R.id.radioLocal:
		    								radioLan.setChecked(false);
		    								radioRemote.setChecked(false);
		    								radioBlueTooth.setChecked(false);
											break;
		    							case R.id.radioRemote:
		    								radioLocal.setChecked(false);
		    								radioLan.setChecked(false);
		    								radioBlueTooth.setChecked(false);
											break;
		    							case R.id.buttonSound:
		    								openSound();
											break;

		    							case R.id.buttonSendNastr:
		    								((MainActivity)getActivity()).toStackValue(1, 0, 230, (int)MyValue(sp.getString("sync_frequency_remote","60")), 3);
		    						       if (UseLocal==2) {
		    						    	   // Commas are turned into dots, then dots into
		    						    	   // semicolons, before splitting. The appended
		    						    	   // ".0.0.0.0.0" guarantees at least four fields even
		    						    	   // for a short or empty value, so words[0] to
		    						    	   // words[3] exist. Example: "10,0.5" gives the octets
		    						    	   // 10, 0, 5, 0.
		    						    	   RemoteIP = sp.getString("RemoteIP","0.0.0.0").trim()+".0.0.0.0.0";
		    						    	   RemoteIP=RemoteIP.replace(",", ".");
		    						    	   RemoteIP=RemoteIP.replace(".", ";");
		    						    	   RemotePort = (int)MyValue(sp.getString("RemotePort","20124"));
		    						    		String[] words = RemoteIP.split(";");
		    						   			((MainActivity)getActivity()).toStackValue(1, 0, 303, (int)MyValue(words[0]), 3);
		    						   			((MainActivity)getActivity()).toStackValue(1, 1, 303, (int)MyValue(words[1]), 3);
		    						   			((MainActivity)getActivity()).toStackValue(1, 2, 303, (int)MyValue(words[2]), 3);
		    						   			((MainActivity)getActivity()).toStackValue(1, 3, 303, (int)MyValue(words[3]), 3);
		    						       }
		    						       // Local and Bluetooth modes send the same four address
		    						       // octets as LAN mode and then also send the Wi-Fi name
		    						       // and password.
		    						       if ((UseLocal==0)||(UseLocal==3)) {
		    						    	   RemoteIP = sp.getString("RemoteIP","0.0.0.0").trim()+".0.0.0.0.0";
		    						    	   RemoteIP=RemoteIP.replace(",", ".");
		    						    	   RemoteIP=RemoteIP.replace(".", ";");
		    						    	   RemotePort = (int)MyValue(sp.getString("RemotePort","20124"));
		    						    		String[] words = RemoteIP.split(";");
		    						   			((MainActivity)getActivity()).toStackValue(1, 0, 303, (int)MyValue(words[0]), 3);
		    						   			((MainActivity)getActivity()).toStackValue(1, 1, 303, (int)MyValue(words[1]), 3);
		    						   			((MainActivity)getActivity()).toStackValue(1, 2, 303, (int)MyValue(words[2]), 3);
		    						   			((MainActivity)getActivity()).toStackValue(1, 3, 303, (int)MyValue(words[3]), 3);
		    								    WiFiAP=sp.getString("WiFiAP","A2345678901").trim();
		    								    WiFiPass=sp.getString("WiFiPass","12345678901").trim();
		    								    idDevice=sp.getString("IDDevice", "0123456789").trim();
		    								    // Each of the first 11 positions sends the character
		    								    // code at that index, or 0 past the end of the
		    								    // string. For example, "Home" is sent as H, o, m, e
		    								    // followed by seven zeros, and longer values are cut
		    								    // at 11 characters.
		    								    int max=11;
		    				    				for(int i=0;i<max;i++) {
		    				    					if (i<WiFiAP.length()){
		    				    					((MainActivity)getActivity()).toStackValue(1, i, 310, WiFiAP.charAt(i), 3);
		    										}
		    				    					else{
		    				    						((MainActivity)getActivity()).toStackValue(1, i, 310, 0, 3);
		    				    					}		    				
		    				    					if (i<WiFiPass.length()){
		    				    					((MainActivity)getActivity()).toStackValue(1, i, 311, WiFiPass.charAt(i), 3);
		    										}
		    				    					else{
		    				    						((MainActivity)getActivity()).toStackValue(1, i, 311, 0, 3);
		    				    					}		    				
		    				    				}
		    				    				int max_=18;
		    				    				// Positions 11 to 17 are sent only for
		    				    				// AndroidVersion 433 or above, which allows up to 18
		    				    				// characters.
		    				    				if (AndroidVersion>=433){	    				
		    				    					for(int i=max;i<max_;i++) {
		    				    						if (i<WiFiAP.length()){
		    				    						((MainActivity)getActivity()).toStackValue(1, i, 310, WiFiAP.charAt(i), 3);
		    												}
		    						    				else{
		    						    						((MainActivity)getActivity()).toStackValue(1, i, 310, 0, 3);
		    						    					}
		    						    				if (i<WiFiPass.length()){
		    						    					((MainActivity)getActivity()).toStackValue(1, i, 311, WiFiPass.charAt(i), 3);
		    						    					}
		    						    				else{
		    						    						((MainActivity)getActivity()).toStackValue(1, i, 311, 0, 3);
		    						    					}		    				
		    				    					}
		    				    	    			}
		    						       }
											break;

		    							case R.id.btnLoad:
		    								// The load and save dialogs get a tag carrying the
		    								// current slot number NumSave, which result code RESULT_SAVED
		    								// updates.
		    								dlg1.show(getFragmentManager(), getString(R.string.textNumLoad)+Integer.toString(NumSave)+";"+"1"+";"+"1"+";"+"0"+";"+"254");
		    								break;
		    							case R.id.btnSave:
		    								// Identical to the load tag except for the fourth
		    								// field, which is 1 here and 0 for load.
		    								dlg1.show(getFragmentManager(), getString(R.string.textNumSave)+Integer.toString(NumSave)+";"+"1"+";"+"1"+";"+"1"+";"+"254");					    					
		    								break;
		    							case R.id.buttonTempNum:
		    								openTempsNum();
		    						    	break;

		    							case R.id.buttonNastr:
			        						// Values edited in SettingsActivity are read back when
			        						// this dialog's onResume runs again.
			        						Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
			        						startActivity(settingsIntent); 
					    					break;

		    							default:
		    								break;
		    							}
									ControlInterface();
		    					}
		    	        	};

		    			buttonNastr.setOnClickListener(listener);
		    			buttonSendNastr.setOnClickListener(listener);
		    			buttonSound.setOnClickListener(listener);
		    			buttonTempsNum.setOnClickListener(listener);
		    			buttonTempFound.setOnClickListener(listener);
		    			buttonRefrDisplay.setOnClickListener(listener);
		    			buttonPVK.setOnClickListener(listener);
		    			buttonLoad.setOnClickListener(listener);
		    			buttonSave.setOnClickListener(listener);
		    			buttonPassword.setOnClickListener(listener);
		    			radioLocal.setOnClickListener(listener);
		    			radioBlueTooth.setOnClickListener(listener);
		    			radioLan.setOnClickListener(listener);
		    			radioRemote.setOnClickListener(listener);
		    			
		    			// Sets the initial radio labels from the values parsed out of the tag.
		    			ControlInterface();
		   	  	} 
		    	catch (Exception e) {
		    			e.printStackTrace();	
		    			}
			    	// The dialog is built even if the setup above threw. OK calls this fragment's
			    	// onClick, and cancel has no button listener but reaches the onCancel
			    	// override.
			    	return adb.setView(form)
			    			.setPositiveButton(android.R.string.ok, this)
							.setNegativeButton(android.R.string.cancel, null)
							.create();
					}

	
    /**
     * Joins the three beep flags with semicolons as the sub-dialog tag, for example "1;0;1".
     * Setting this fragment as target lets the sub-dialog reach it through getTargetFragment.
     */
    public void openSound (){
		String Par1_Str = Integer.toString(BeepStateProcess); 
		String Par2_Str = Integer.toString(BeepEndProcess); 
		String Par3_Str = Integer.toString(BeepKeyPress); 
		String ParStr = Par1_Str+";"+Par2_Str+";"+Par3_Str;
		dlgeditSound.setTargetFragment(this, 1);
		dlgeditSound.show(getFragmentManager(), ParStr);
    }	

	
	/**
	 * Passes the five polling numbers as a semicolon tag, for example "1;2;3;0;0".
	 */
	public void openTempsNum (){
		String ParStr = Integer.toString(ds1820_nums[0])+";"+Integer.toString(ds1820_nums[1])+";"+Integer.toString(ds1820_nums[2])+";"+Integer.toString(ds1820_nums[3])+";"+Integer.toString(ds1820_nums[4]);
		dlgeditTempsNum.setTargetFragment(this, 1);
		dlgeditTempsNum.show(getFragmentManager(), ParStr);
    }	

	
	/**
	 * Passes the pump setting alone as the tag, for example "1".
	 */
	public void openPVK (){
		String ParStr = Integer.toString(UprNasosNBK); 
		dlgeditPVK.setTargetFragment(this, 1);
		dlgeditPVK.show(getFragmentManager(), ParStr);
    }	

	
	/**
	 * Dispatches on requestCode. For -1 it reads the five tempNum extras, for RESULT_PVK the beep
	 * flags and pump setting, and for RESULT_SAVED the slot number. A missing extra gives 0, or 1
	 * for NumSave.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==-1){
			for (int i=0;i<MAX_DS18B20;i++){		
				ds1820_nums[i] = data.getIntExtra ("tempNum"+Integer.toString(i), 0); // порядковые номера опроса
				}
		}
		if (requestCode==MainActivity.RESULT_PVK){
			BeepStateProcess = data.getIntExtra("BeepStateProsess", 0);
			BeepEndProcess = data.getIntExtra("BeepEndProcess", 0);
			BeepKeyPress = data.getIntExtra("BeepKeyPress", 0);
			UprNasosNBK = data.getIntExtra("UprNasosNBK", 0);
		}
		if (requestCode==MainActivity.RESULT_SAVED){
			NumSave = data.getIntExtra("NumSave",1);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Integer.valueOf throws NumberFormatException for a non-integer UseLocal string, unlike
		// the MyValue parsing used for the ports.
		UseLocal = Integer.valueOf(sp.getString("UseLocal", "0"));
		LocalIP=sp.getString("LocalIP", "192.168.4.1");
		LanIP=sp.getString("LanIP", "192.168.1.2");
		LocalPort=(int) MyValue(sp.getString("LocalPort","20123"));
		RemoteIP=sp.getString("RemoteIP", "0.0.0.0");
		RemotePort=(int) MyValue(sp.getString("RemotePort","20124"));
		BluetoothName=sp.getString("BluetoothName", "H-DISTILL");
	    ControlInterface();
   	 	((MainActivity)getActivity()).flOpen=false;
	}
	
	
	/**
	 * Reads the checked radio back into UseLocal; if several are checked, the last test wins, and
	 * if none is checked the earlier value stays. Addresses and ports are the ones loaded by the
	 * latest onResume.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	if (radioLocal.isChecked()){
    		UseLocal=0;
    	}
    	if (radioRemote.isChecked()){
    		UseLocal=1;
    	}
    	if (radioLan.isChecked()){
    		UseLocal=2;
    	}
    	if (radioBlueTooth.isChecked()){
    		UseLocal=3;
    	}
    	((MainActivity)getActivity()).okClickedNastr(UseLocal, LocalIP, LocalPort, RemoteIP, RemotePort, BeepStateProcess, BeepEndProcess, BeepKeyPress);
	}


	/**
	 * Sets the host's flOpen flag back to true, undoing the false set in onResume; onCancel below
	 * does the same.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
	    super.onDismiss(dialog);
	    ((MainActivity)getActivity()).flOpen=true;
	}
	
	
	@Override
	public void onCancel(final DialogInterface dialog) {
	    super.onCancel(dialog);
	    ((MainActivity)getActivity()).flOpen=true;
	}


	public interface OnLinkItemSelectedListener {
		void onItemSelected(String s);
	}

}
