/*
 * Shows a read-only system-information dialog with the process code and state, five temperatures
 * with their maxima, the maximum output current and the connection in use. onCreateDialog scales
 * the layout, looks up the views and queues requests through MainActivity.toStackValue. It then
 * calls onActivityResult itself with the hosting activity's Intent, which fills the fields and
 * redraws them through ControlValue. Temperatures and current are held as integer tenths. Refresh
 * repeats the requests, the second button calls MainActivity.clearCash, and OK and Cancel only
 * close the dialog.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialogSystemInfo extends DialogFragment implements DialogInterface.OnClickListener {
	private View form = null;
	public interface OnLinkItemSelectedListener {
		void onItemSelected(String link);
	}

	public String NameParam;
	String Value;
	EditText ValueBox;
	TextView textCodeProc;
	TextView textStateProc;
	TextView textTypeConnection;
	Button btnRefresh;
	Button buttonClearCash;


	
	TextView textTemp1;
	TextView textTemp2;
	TextView textTemp3;
	TextView textTemp4;
	TextView textTemp5;
	
	TextView textMaxTemp1;
	TextView textMaxTemp2;
	TextView textMaxTemp3;
	TextView textMaxTemp4;
	TextView textMaxTemp5;
	TextView textMaxIOut;
	
	
	
	double ValueVal;
	public int StateMachine;
	public int IspReg;

	double ValueMax=0;
	double ValueMin=0;
	double ValueAdd;
	double ValueDivide;
	String myTag;
	/**
	 * Tenths of a unit; ControlValue divides by 10.0 for display.
	 */
	public int temps1=0;
	public int temps2=0;
	public int temps3=0;
	public int temps4=0;
	public int temps5=0;
	public int UstPower=0;
	public int U_MPX5010=0;
	public int U_VODA=0;
	public int U_UROVEN=0;
	public int U_GLV=0;
	public int Seconds=0;
	public int nPopr=0;
	public int DispDopInfo;
	public int countStack;
	
	String LocalIP;
	/**
	 * Boxed and null until onActivityResult sets it; getTypeConnection unboxes it and would throw
	 * before then.
	 */
	Integer LocalPort;
	String RemoteIP;
	Integer RemotePort;
	String LanIP;
	public String IDDevice;
	public String BluetoothName;
	
	public int AndroidInit;
	public int AndroidKey=0;
	public int AndroidValue=0;
	public int Maxtemps1=0;
	public int Maxtemps2=0;
	public int Maxtemps3=0;
	public int Maxtemps4=0;
	public int Maxtemps5=0;
	public int MaxIOut=0;

	public int UseLocal;

	/**
	 * Comma or dot input is accepted, "12,5" gives 12.5, and text that fails both parses gives 0.
	 */
	public double MyValue(String text){
		double result=0;
		try {

			result=Double.valueOf(text.replace(",","."));
		} catch (Exception ex) {
			try {
				result=Double.valueOf(text.replace(".",","));
			}catch (Exception ex1){
				ex.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Tenths get one decimal: temps1 235 shows "23.5" and MaxIOut 123 shows "12.3A". Every view is
	 * dereferenced, so the lookups in onCreateDialog must come first.
	 */
	public void ControlValue(){
		textCodeProc.setText(IspReg+"");
		textStateProc.setText(StateMachine+"");
		textMaxIOut.setText(MyFormat(MaxIOut/10.0,1) +"A");
		textTemp1.setText(MyFormat(temps1/10.0,1));
		textTemp2.setText(MyFormat(temps2/10.0,1));
		textTemp3.setText(MyFormat(temps3/10.0,1));
		textTemp4.setText(MyFormat(temps4/10.0,1));
		textTemp5.setText(MyFormat(temps5/10.0,1));
		
		textMaxTemp1.setText(MyFormat(Maxtemps1/10.0,1));
		textMaxTemp2.setText(MyFormat(Maxtemps2/10.0,1));
		textMaxTemp3.setText(MyFormat(Maxtemps3/10.0,1));
		textMaxTemp4.setText(MyFormat(Maxtemps4/10.0,1));
		textMaxTemp5.setText(MyFormat(Maxtemps5/10.0,1));

	}
	/**
	 * Uses the default locale's decimal separator; qt other than 0, 1 or 2 yields "0".
	 */
	public String MyFormat(Double value, int qt){
		String result="0";
		try {
			if (qt == 0) {
				result = String.format("%.0f", value);
			}
			if (qt == 1) {
				result = String.format("%.1f", value);
			}
			if (qt == 2) {
				result = String.format("%.2f", value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends an address and a closing ")" to a resource prefix. UseLocal 0 uses LocalIP with
	 * LocalPort, 1 uses RemoteIP with RemotePort, 2 uses LanIP with LocalPort and 3 uses
	 * BluetoothName; any other value leaves the text unchanged, and a missing address string shows
	 * as "null".
	 */
	public void getTypeConnection(){
		if(textTypeConnection!=null) {
			if (UseLocal == 0) {
				textTypeConnection.setText( getString(R.string.textImmConnection)+ LocalIP + ":" + Integer.toString(LocalPort) + ")");
			}
			if (UseLocal == 1) {
				textTypeConnection.setText( getString(R.string.textRemoteConnection)+ RemoteIP + ":" + Integer.toString(RemotePort) + ")");
			}
			if (UseLocal == 2) {
				textTypeConnection.setText( getString(R.string.textLanConnection)+ LanIP + ":" + Integer.toString(LocalPort) + ")");
			}
			if (UseLocal == 3) {
				textTypeConnection.setText( getString(R.string.textBluetoothConnection)+ BluetoothName + ")");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data must be non-null; absent extras fall back to 0, or to 20123 and 20124 for the
		// ports.
		UseLocal=data.getIntExtra("UseLocal",0);
		LocalIP=data.getStringExtra("LocalIP");
		LanIP=data.getStringExtra("LanIP");
		LocalPort=data.getIntExtra("LocalPort",20123);
		RemoteIP=data.getStringExtra("RemoteIP");
		RemotePort=data.getIntExtra("RemotePort",20124);
		IDDevice=data.getStringExtra("IDDevice");
		BluetoothName=data.getStringExtra("BluetoothName");
		IspReg=data.getIntExtra("IspReg",0);
		StateMachine=data.getIntExtra("StateMachine",0);
		
		temps1=data.getIntExtra("temps1",0);
		temps2=data.getIntExtra("temps2",0);
		temps3=data.getIntExtra("temps3",0);
		temps4=data.getIntExtra("temps4",0);
		temps5=data.getIntExtra("temps5",0);
		Maxtemps1=data.getIntExtra("Maxtemps1",0);
		Maxtemps2=data.getIntExtra("Maxtemps2",0);
		Maxtemps3=data.getIntExtra("Maxtemps3",0);
		Maxtemps4=data.getIntExtra("Maxtemps4",0);
		Maxtemps5=data.getIntExtra("Maxtemps5",0);
		MaxIOut=data.getIntExtra("MaxIOut",0);
		
		// Redraws at once, so the views must already be looked up.
		ControlValue();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		form = getActivity().getLayoutInflater().inflate(R.layout.systeminfo,null);
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.systeminfo,null,false);

		// Defaults of 100 give a scale factor of 1.
		int fontProc=getActivity().getIntent().getIntExtra("fontProc",100);
		int wOriginal=getActivity().getIntent().getIntExtra("wOriginal",100);
		int wPixels=getActivity().getIntent().getIntExtra("wPixels",100);

		// Scale child positions, sizes and fonts from the original layout size to the screen
		int cViewGroup = view.getChildCount();
		// The same scaling as the sound dialog: non-TextView children throw and are skipped, and
		// positive margins and sizes are multiplied by wPixels / wOriginal with integer
		// truncation.
		for (int i = 0; i < cViewGroup; i++) {
			try {
				TextView TView = (TextView)view.getChildAt(i);
				RelativeLayout.LayoutParams lParams=(RelativeLayout.LayoutParams)TView.getLayoutParams();
				if(lParams.leftMargin > 0) {
					lParams.leftMargin = lParams.leftMargin * wPixels / wOriginal;
				}
				if(lParams.topMargin > 0) {
					lParams.topMargin = lParams.topMargin * wPixels / wOriginal;
				}

				if(lParams.width > 0) {
					lParams.width = lParams.width * wPixels / wOriginal;
				}
				if(lParams.height > 0) {
					lParams.height = lParams.height * wPixels / wOriginal;
				}
				double fSize= TView.getTextSize();
				if(fSize > 0) {
					fSize = (int)(fSize * wPixels * fontProc / (100 * wOriginal));
					TView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)fSize);
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		form = view;
		try {
			textCodeProc = (TextView) form.findViewById(R.id.textCodeProc);

			textStateProc = (TextView) form.findViewById(R.id.textStateProc);
			textTypeConnection = (TextView) form.findViewById(R.id.textTypeConnection);
			
			textTemp1 = (TextView) form.findViewById(R.id.textTemp1);
			textTemp2 = (TextView) form.findViewById(R.id.textTemp2);
			textTemp3 = (TextView) form.findViewById(R.id.textTemp3);
			textTemp4 = (TextView) form.findViewById(R.id.textTemp4);
			textTemp5 = (TextView) form.findViewById(R.id.textTemp5);
			
			textMaxTemp1 = (TextView) form.findViewById(R.id.textMaxTemp1);
			textMaxTemp2 = (TextView) form.findViewById(R.id.textMaxTemp2);
			textMaxTemp3 = (TextView) form.findViewById(R.id.textMaxTemp3);
			textMaxTemp4 = (TextView) form.findViewById(R.id.textMaxTemp4);
			textMaxTemp5 = (TextView) form.findViewById(R.id.textMaxTemp5);
			
			textMaxIOut = (TextView) form.findViewById(R.id.textMaxIOut);

			btnRefresh = (Button) form.findViewById(R.id.buttonRefresh);
			buttonClearCash = (Button) form.findViewById(R.id.buttonClearCash);

			// ControlValue first shows the fields as they stand (zeros on a fresh fragment), and
			// refreshData then queues new requests.
			ControlValue();
			refreshData();

			Button.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {

					switch (v.getId()) {
						case R.id.buttonRefresh: {
							refreshData();
						}
						break;
						case R.id.buttonClearCash: {
							((MainActivity) getActivity()).clearCash();
						}
						break;
					}
				}
			};

			btnRefresh.setOnClickListener(listener);
			buttonClearCash.setOnClickListener(listener);
			// Passes the activity's own Intent as if it were a result, loading its extras into the
			// fields and redrawing. getTypeConnection must come after this because it reads
			// UseLocal and the boxed ports set here.
			onActivityResult(0, 0,  getActivity().getIntent());
			getTypeConnection();

		}catch (Exception ex) {
			// Failures are only printed, so the dialog still opens with whatever was filled in.
			ex.printStackTrace();
		}
		return ad.setTitle(NameParam)
				.setView(form)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
	/**
	 * Queues six MainActivity.toStackValue calls: one with third argument 424 and five with 437,
	 * whose second argument runs from 0 to 4. Each goes through getActivity(), so the fragment
	 * must be attached.
	 */
	public void refreshData(){
		((MainActivity)getActivity()).toStackValue(0,0,424,0,3);
		((MainActivity)getActivity()).toStackValue(0,0,437,0,3);
		((MainActivity)getActivity()).toStackValue(0,1,437,0,3);
		((MainActivity)getActivity()).toStackValue(0,2,437,0,3);
		((MainActivity)getActivity()).toStackValue(0,3,437,0,3);
		((MainActivity)getActivity()).toStackValue(0,4,437,0,3);
	}

	/**
	 * OK has no action of its own; the dialog just closes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}	
}
