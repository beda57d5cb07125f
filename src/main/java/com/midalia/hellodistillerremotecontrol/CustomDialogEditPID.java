/*
 * A dialog for editing a set of PID-related values: a power percentage, three signed coefficients,
 * a PID time, a maximum power and one flag bit of a state byte. onCreateDialog reads the starting
 * values from the fragment tag as semicolon-separated fields, puts them on seek bars and a text
 * field, and attaches listeners. Each listener re-reads the power field and then calls
 * ControlInterface, which calls ControlValue, so the labels, the enabled state and the PID-off
 * checkbox follow every change. Tapping a label opens a second numeric-entry dialog whose
 * parameters travel as extras on the host activity's intent. onActivityResult applies a returned
 * value by its NameValue, and the OK button sends all values to the matching host activity's
 * okClickedPID.
 */
package com.midalia.hellodistillerremotecontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Serves as its own OK-button listener through DialogInterface.OnClickListener. The negative
 * button has no listener and only dismisses the dialog.
 */
public class CustomDialogEditPID extends DialogFragment implements
		DialogInterface.OnClickListener {
	/**
	 * Root of the inflated layout. It is stored before any findViewById call that goes through it
	 * and is later handed to the builder's setView.
	 */
	private View form = null;
	/**
	 * Holds the fragment tag with seven "0" fields appended, so the split yields at least seven
	 * entries even when the tag is short. For example, a tag of "50;10" becomes
	 * "50;10;0;0;0;0;0;0;0", and Control[2] through Control[6] read as 0.
	 */
	String myTag; 
	TextView textProc, textKP, textKI, textKD, textTime;
	/**
	 * The KP, KI and KD bars store value + 128, so progress 0 shows -128 and progress 128 shows 0.
	 * The Proc and PIDTime bars store their values directly.
	 */
	SeekBar seekBarProc, seekBarKP, seekBarKI, seekBarKD, seekBarPIDTime;
	CheckBox checkBoxPIDOff, checkBoxRZG;
	EditText EditPower;
	Button btnPlus10Power, btnMinus10Power;
	static int MAX_PWR = 100;
	/**
	 * MaxPower is the working copy of the power field. ControlValue keeps it between 0 and 32000.
	 */
	double MaxPower, TimeVoda;
	/**
	 * Numeric-entry dialog, created in onCreateDialog and shown from the label click handlers.
	 */
	public DialogFragment dlg1;
	public String NameParam;
	int FlAvtonom;
	/**
	 * Bit flags passed back to the host on OK. Only bit 5 (value 32) is changed here, mirroring
	 * checkBoxRZG, and every other bit is returned as it was received.
	 */
	char BeepStateProcess;

	public interface OnLinkItemSelectedListener {
		void onItemSelected(String SelectItem);
	}

	/**
	 * Parses a number that may use a decimal comma: "12,5" first becomes "12.5" and yields 12.5.
	 * If both parse attempts throw, as for "", "abc" or null, the result is 0, so callers never
	 * see an exception.
	 */
	public double MyValue(String str) {
		double ValueReturn = 0;
		try {
			ValueReturn = Double.valueOf(str.replace(",", "."));
		} catch (Exception e) {
			try {
				ValueReturn = Double.valueOf(str.replace(".", ","));
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}

		return ValueReturn;
	}

	/**
	 * Clamps MaxPower and then rewrites every label from the current bar positions, subtracting
	 * the 128 offset for the coefficients. For example, KP progress 138 shows as 10. The clamped
	 * MaxPower is written back into the edit field, so typing 40000 leaves "32000" there and -50
	 * leaves "0".
	 */
	public void ControlValue() {
		// Проверка диапазона
		if (this.MaxPower < 0)
			this.MaxPower = 0;
		if (this.MaxPower > 32000)
			this.MaxPower = 32000;

		textKP.setText(getString(R.string.textEMUPropPID) + MyFormat(this.seekBarKP.getProgress() - 128, 0));
		textKI.setText(getString(R.string.textEMUIntPID) + MyFormat(this.seekBarKI.getProgress() - 128, 0));
		textKD.setText(getString(R.string.textEMUDiffKT) + MyFormat(this.seekBarKD.getProgress() - 128, 0));
		textTime.setText(getString(R.string.textPIDTime) + MyFormat(this.seekBarPIDTime.getProgress(), 0) + getString(R.string.textSecSocr));
		textProc.setText(getString(R.string.textPowerPtt) +  MyFormat(this.seekBarProc.getProgress(),0) + " %");
		this.EditPower.setText(MyFormat(MaxPower , 0));
	}

	/**
	 * A PID time of 0 means PID is off. In that case the coefficient bars and the time bar itself
	 * are disabled and the PID-off box is ticked. While the time bar is disabled, the time can
	 * only change through the checkbox handler, which restores 15, or through the numeric dialog.
	 */
	public void ControlInterface() {
		ControlValue();
		// PID включен или отключен
		if (seekBarPIDTime.getProgress() == 0) {
			seekBarKP.setEnabled(false);
			seekBarKI.setEnabled(false);
			seekBarKD.setEnabled(false);
			seekBarPIDTime.setEnabled(false);
			checkBoxPIDOff.setChecked(true);
		} else {
			seekBarKP.setEnabled(true);
			seekBarKI.setEnabled(true);
			seekBarKD.setEnabled(true);
			seekBarPIDTime.setEnabled(true);
			checkBoxPIDOff.setChecked(false);
		}
	}

	/**
	 * lt selects the number of decimal places (0, 1 or 2). Any other lt, or a formatting
	 * exception, returns "0". Formatting uses the default locale.
	 */
	@SuppressLint("DefaultLocale")
	public String MyFormat(Double s, int lt) {
		try {
			if (lt == 0)
				return String.format("%.0f", s);
			else if (lt == 1)
				return String.format("%.1f", s);
			else if (lt == 2)
				return String.format("%.2f", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * Widens the int to double before formatting, because %f rejects an Integer argument with an
	 * exception. Values are passed in whole, so lt 0 prints 5 as "5" and lt 2 prints it as "5.00".
	 */
	@SuppressLint("DefaultLocale")
	public String MyFormat(int s, int lt) {
		try {
			if (lt == 0)
				return String.format("%.0f", (double) s);
			else if (lt == 1)
				return String.format("%.1f", (double) s);
			else if (lt == 2)
				return String.format("%.2f", (double) s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}


	// Создание диалога
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Builds the dialog: inflate the layout, scale it to the screen, read the initial values
		// from the tag, wire up the listeners, sync the UI, and attach the OK and Cancel buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout mainLayout = (RelativeLayout) inflater.inflate(R.layout.input_edit_pid, null, false);


		// Масштабирование элементов под размер экрана
		int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
		// Scaling inputs come from the host activity's intent. Each defaults to 100, so when the
		// extras are absent the width ratio is 1 and the font factor is 100%.
		int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
		int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);
		TextView view;
		RelativeLayout.LayoutParams lp;
		// Only direct children are scaled. A child that is not a TextView, such as a SeekBar,
		// fails the cast, and the catch skips it with its sizes untouched. Buttons, checkboxes and
		// edit fields are TextViews and are scaled.
		for (int i = 0; i < mainLayout.getChildCount(); i++)
			try {
				view = (TextView) mainLayout.getChildAt(i);
				lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Only positive sizes are scaled, so zero, MATCH_PARENT and WRAP_CONTENT pass
				// through unchanged. Vertical values use the same ratio.
				// Integer division truncates. For example, a margin of 20 with wPixels 1080 and
				// wOriginal 720 becomes 30.
				if (lp.leftMargin > 0)
					lp.leftMargin = lp.leftMargin * wPixels / wOriginal;
				if (lp.topMargin > 0)
					lp.topMargin = lp.topMargin * wPixels / wOriginal;
				if (lp.width > 0)
					lp.width = lp.width * wPixels / wOriginal;
				if (lp.height > 0)
					lp.height = lp.height * wPixels / wOriginal;

				// getTextSize returns pixels and the product is computed in double before
				// truncation. For example, 30 px with wPixels 1080, wOriginal 720 and fontProc 100
				// gives 30*1080*100/72000 = 45 px.
				double textSize = view.getTextSize();
				if (textSize > 0)
				{
					int newSize = (int) (textSize * wPixels * fontProc / (wOriginal * 100));
					try {
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


		// Must be set before the findViewById calls below, which all go through form.
		form = mainLayout;

		// Диалог для ввода числовых значений
		dlg1 = new CustomDialogInputValue();


		// Any exception in this block skips the remaining setup, but ControlInterface and the
		// builder still run afterwards.
		try {
			// Field order after the split: 0 Proc, 1 KP, 2 KI, 3 KD, 4 PIDTime, 5 MaxPower, 6
			// state byte.
			myTag = getTag()+ ";0;0;0;0;0;0;0"; // Proc;KP;KI;KD;PIDTime;MaxPower;BeepStateProcess
			final String[] Control = myTag.split(";");

			this.EditPower = (EditText)form.findViewById(R.id.editPower);
			btnPlus10Power = (Button) form.findViewById(R.id.buttonPlus10Power);
			btnMinus10Power = (Button) form.findViewById(R.id.buttonMinus10Power);

			checkBoxPIDOff = (CheckBox) form.findViewById(R.id.checkBoxPIDOff);
			checkBoxRZG = (CheckBox) form.findViewById(R.id.checkBoxRZG);
			seekBarProc = (SeekBar) form.findViewById(R.id.seekBarProcPower);

			seekBarKP = (SeekBar) form.findViewById(R.id.seekBarKP);
			seekBarKI = (SeekBar) form.findViewById(R.id.seekBarKI);
			seekBarKD = (SeekBar) form.findViewById(R.id.seekBarKD);
			seekBarPIDTime = (SeekBar) form.findViewById(R.id.seekBarPIDTime);



			textKP = (TextView) form.findViewById(R.id.textKP);
			textKI = (TextView) form.findViewById(R.id.textKI);
			textKD = (TextView) form.findViewById(R.id.textKD);
			textTime = (TextView) form.findViewById(R.id.textViewPIDTime);
			textProc = (TextView) form.findViewById(R.id.textProcPower);

			// These positions are set before any listener is attached, so no handler fires here.
			// The ControlInterface call after this block brings the labels in line. SeekBar clamps
			// each progress to its own range.
			this.seekBarProc.setProgress((int) MyValue(Control[0]));
			this.seekBarKP.setProgress((int) MyValue(Control[1]) + 128);
			this.seekBarKI.setProgress((int) MyValue(Control[2]) + 128);
			this.seekBarKD.setProgress((int) MyValue(Control[3]) + 128);
			this.seekBarPIDTime.setProgress((int) MyValue(Control[4]));
			// MaxPower is not clamped here; the ControlInterface call at the end of setup clamps
			// it.
			this.MaxPower = MyValue(Control[5]);
			// The parsed value is cast to a 16-bit char. For example, "35" has bits 0, 1 and 5
			// set, so RZG starts checked.
			BeepStateProcess = (char) MyValue(Control[6]);
			this.checkBoxRZG.setChecked(false);
			if ((BeepStateProcess & (1 << 5)) != 0)
				this.checkBoxRZG.setChecked(true);


			// The plus button, the minus button and the PID-off checkbox share this handler body.
			// Each first re-reads the power field so typed text is not lost, then acts on the
			// clicked view's id, then calls ControlInterface. For example, plus with "250" in the
			// field gives 350, and minus with "50" gives -50, which ControlValue clamps to 0.
			btnPlus10Power.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaxPower = MyValue(EditPower.getText().toString());
					switch (v.getId()) {
					case R.id.buttonPlus10Power:
						MaxPower += (1) * 100;
						break;
					case R.id.buttonMinus10Power:
						MaxPower -= (1) * 100;
						break;
					case R.id.checkBoxPIDOff:
						// Ticking the box with a nonzero time resets KI and KD to 0 (progress 128)
						// and the time to 0, leaving KP unchanged. Unticking it while the time is
						// 0 sets the time to 15, and ControlInterface then re-enables the bars.
						if (checkBoxPIDOff.isChecked()) {
							if (seekBarPIDTime.getProgress() != 0) {
								seekBarKD.setProgress(128);
								seekBarKI.setProgress(128);
								seekBarPIDTime.setProgress(0);
							}
						} else {
							if (seekBarPIDTime.getProgress() == 0) {
								seekBarPIDTime.setProgress(15);
							}
						}
						break;
					// Passes the current value, step 1, divisor 1 and the range -128..127 to the
					// numeric dialog as extras on the activity intent. NameValue tells
					// onActivityResult which bar to update.
					case R.id.textKD:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKD.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKD");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKD.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);

						dlg1.show(getFragmentManager(), getString(R.string.textEMUDiffKT));
						break;
					case R.id.textKI:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKI.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKI");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKI.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUIntPID));
						break;
					case R.id.textKP:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKP.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKP");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKP.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUPropPID));
						break;
					// The PID time is offered in the range 0..100 without the 128 offset.
					case R.id.textViewPIDTime:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarPIDTime.getProgress()));
						getActivity().getIntent().putExtra("NameValue", "seekBarPIDTime");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarPIDTime.getProgress());
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", 0.0);
						getActivity().getIntent().putExtra("ValueMax", 100.0);

						dlg1.show(getFragmentManager(), getString(R.string.textPIDTime));
						break;

					default:
						break;
					}
					ControlInterface();
				}
			});
			// Same body as the plus-button handler; the switch chooses the branch by the id of the
			// view actually clicked.
			btnMinus10Power.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaxPower = MyValue(EditPower.getText().toString());
					switch (v.getId()) {
					case R.id.buttonPlus10Power:
						MaxPower += (1) * 100;
						break;
					case R.id.buttonMinus10Power:
						MaxPower -= (1) * 100;
						break;
					case R.id.checkBoxPIDOff:
						if (checkBoxPIDOff.isChecked()) {
							if (seekBarPIDTime.getProgress() != 0) {
								seekBarKD.setProgress(128);
								seekBarKI.setProgress(128);
								seekBarPIDTime.setProgress(0);
							}
						} else {
							if (seekBarPIDTime.getProgress() == 0) {
								seekBarPIDTime.setProgress(15);
							}
						}
						break;
					case R.id.textKD:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKD.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKD");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKD.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUDiffKT));
						break;
					case R.id.textKI:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKI.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKI");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKI.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUIntPID));
						break;
					case R.id.textKP:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKP.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKP");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKP.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUPropPID));
						break;
					case R.id.textViewPIDTime:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarPIDTime.getProgress()));
						getActivity().getIntent().putExtra("NameValue", "seekBarPIDTime");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarPIDTime.getProgress());
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", 0.0);
						getActivity().getIntent().putExtra("ValueMax", 100.0);
						dlg1.show(getFragmentManager(), getString(R.string.textPIDTime));
						break;

					default:
						break;
					}
					ControlInterface();
				}
			});
			// Same body again. For the checkbox, isChecked already reflects the new state when
			// onClick runs.
			checkBoxPIDOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaxPower = MyValue(EditPower.getText().toString());
					switch (v.getId()) {
					case R.id.buttonPlus10Power:
						MaxPower += (1) * 100;
						break;
					case R.id.buttonMinus10Power:
						MaxPower -= (1) * 100;
						break;
					case R.id.checkBoxPIDOff:
						if (checkBoxPIDOff.isChecked()) {
							if (seekBarPIDTime.getProgress() != 0) {
								seekBarKD.setProgress(128);
								seekBarKI.setProgress(128);
								seekBarPIDTime.setProgress(0);
							}
						} else {
							if (seekBarPIDTime.getProgress() == 0) {
								seekBarPIDTime.setProgress(15);
							}
						}
						break;
					case R.id.textKD:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKD.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKD");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKD.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUDiffKT));
						
						break;
					case R.id.textKI:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKI.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKI");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKI.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUIntPID));
						break;
					case R.id.textKP:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKP.getProgress() - 128));
						getActivity().getIntent().putExtra("NameValue", "seekBarKP");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarKP.getProgress() - 128);
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", -128.0);
						getActivity().getIntent().putExtra("ValueMax", 127.0);
						dlg1.show(getFragmentManager(), getString(R.string.textEMUPropPID));
						break;
					case R.id.textViewPIDTime:
						// Показать диалог для ввода числовых значений
						getActivity().getIntent().putExtra("Value", Integer.toString(seekBarPIDTime.getProgress()));
						getActivity().getIntent().putExtra("NameValue", "seekBarPIDTime");
						getActivity().getIntent().putExtra("ValueVal", (double) seekBarPIDTime.getProgress());
						getActivity().getIntent().putExtra("ValueAdd", 1.0);
						getActivity().getIntent().putExtra("ValueDivide", 1.0);
						getActivity().getIntent().putExtra("ValueMin", 0.0);
						getActivity().getIntent().putExtra("ValueMax", 100.0);
						dlg1.show(getFragmentManager(), getString(R.string.textPIDTime));
						
						break;

					default:
						break;
					}
					ControlInterface();
				}
			});


			// Клик на тексте
			textKP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label click handlers below open the numeric dialog for one field each.
					// ControlInterface runs right after show, before any value comes back, so it
					// only refreshes the labels from the current bars.
					MaxPower = MyValue(EditPower.getText().toString());

					// Показать диалог для ввода числовых значений
					getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKP.getProgress() - 128));
					getActivity().getIntent().putExtra("NameValue", "seekBarKP");
					getActivity().getIntent().putExtra("ValueVal", (double) seekBarKP.getProgress() - 128);
					getActivity().getIntent().putExtra("ValueAdd",  1.0);
					getActivity().getIntent().putExtra("ValueDivide",  1.0);
					getActivity().getIntent().putExtra("ValueMin", -128.0);
					getActivity().getIntent().putExtra("ValueMax",  127.0);

					dlg1.show(getFragmentManager(), getString(R.string.textEMUPropPID));
					ControlInterface();
				}
			});

			// KI uses the same range of -128..127 and offset as KP.
			textKI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaxPower = MyValue(EditPower.getText().toString());

					// Показать диалог для ввода числовых значений
					getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKI.getProgress() - 128));
					getActivity().getIntent().putExtra("NameValue", "seekBarKI");
					getActivity().getIntent().putExtra("ValueVal", (double) seekBarKI.getProgress()-128);
					getActivity().getIntent().putExtra("ValueAdd", 1.0);
					getActivity().getIntent().putExtra("ValueDivide", 1.0);
					getActivity().getIntent().putExtra("ValueMin", -128.0);
					getActivity().getIntent().putExtra("ValueMax", 127.0);

					
					dlg1.show(getFragmentManager(), getString(R.string.textEMUIntPID));
					ControlInterface();
				}
			});
			// KD uses the same range of -128..127 and offset as KP.
			textKD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaxPower = MyValue(EditPower.getText().toString());

					// Показать диалог для ввода числовых значений
					getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKD.getProgress() - 128));
					getActivity().getIntent().putExtra("NameValue", "seekBarKD");
					getActivity().getIntent().putExtra("ValueVal", (double)seekBarKD.getProgress()-128);
					getActivity().getIntent().putExtra("ValueAdd", 1.0);
					getActivity().getIntent().putExtra("ValueDivide",  1.0);
					getActivity().getIntent().putExtra("ValueMin", -128.0);
					getActivity().getIntent().putExtra("ValueMax",  127.0);
					
					dlg1.show(getFragmentManager(), getString(R.string.textEMUDiffKT));
					ControlInterface();
				}
			});

			// The PID time has no offset and a range of 0..100.
			textTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaxPower = MyValue(EditPower.getText().toString());

					// Показать диалог для ввода числовых значений
					getActivity().getIntent().putExtra("Value", Integer.toString(seekBarPIDTime.getProgress()));
					getActivity().getIntent().putExtra("NameValue", "seekBarPIDTime");
					getActivity().getIntent().putExtra("ValueVal", (double)seekBarPIDTime.getProgress());
					getActivity().getIntent().putExtra("ValueAdd", 1.0);
					getActivity().getIntent().putExtra("ValueDivide", 1.0);
					getActivity().getIntent().putExtra("ValueMin",  0.0);
					getActivity().getIntent().putExtra("ValueMax",  100.0);

					
					dlg1.show(getFragmentManager(), getString(R.string.textPIDTime));
					ControlInterface();
				}
			});
			// Обработка ввода значения
			TextView.OnEditorActionListener editorListener = new EditText.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int id, KeyEvent event) {
					// Any editor action, such as Done or Enter, re-parses the power field;
					// returning true marks the action as handled. ControlValue then clamps and
					// reformats the field, so "abc" becomes "0" and "1500,7" becomes "1501".
					if (v.getId() == R.id.editPower)
						MaxPower = MyValue(EditPower.getText().toString()); 
					ControlValue();
					return true;
				}
			};
			this.EditPower.setOnEditorActionListener(editorListener);
			


			this.seekBarPIDTime
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						// This fires for programmatic changes as well as user drags (fromUser is
						// ignored), so setProgress calls from the checkbox handler or
						// onActivityResult also refresh the UI. The power field is re-read first
						// because ControlValue writes MaxPower back into it, which would otherwise
						// overwrite text the user has typed.
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							MaxPower = MyValue(EditPower.getText().toString());
							ControlInterface();

						}
					});

			this.seekBarKP
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					MaxPower = MyValue(EditPower.getText().toString());
					ControlInterface();

				}
			});
			this.seekBarKI
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					MaxPower = MyValue(EditPower.getText().toString());
					ControlInterface();

				}
			});
			this.seekBarKD
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					MaxPower = MyValue(EditPower.getText().toString());
					ControlInterface();

				}
			});
			// A SeekBar keeps a single change listener, so this registration replaces the earlier
			// one on seekBarPIDTime; both run the same body.
			this.seekBarPIDTime
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					MaxPower = MyValue(EditPower.getText().toString());
					ControlInterface();

				}
			});
			// The power-percentage bar only affects its own label, but it still runs the full
			// refresh.
			this.seekBarProc
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					MaxPower = MyValue(EditPower.getText().toString());
					ControlInterface();

				}
			});




		} catch (Exception e) {
			e.printStackTrace();
		}
		// Обновляем элементы диалога

		ControlInterface();
		// The positive button routes to this fragment's onClick. The builder's own create()
		// produces the dialog.
		return builder
				.setView(this.form)
				// Добавляем кнопки
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();

	}

	/**
	 * Applies a value returned by the numeric dialog to the bar named by NameValue, re-adding 128
	 * for the coefficients. A returned KP of -5 becomes progress 123. If data or NameValue is
	 * null, the exception is caught and nothing changes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			int ValueInt = data.getIntExtra("ValueVal", 0);
			String nSeek = data.getStringExtra("NameValue");

			if (nSeek.equals("seekBarKP"))
				this.seekBarKP.setProgress(ValueInt + 128);
			if (nSeek.equals("seekBarKI"))
				this.seekBarKI.setProgress(ValueInt + 128);
			if (nSeek.equals("seekBarKD"))
				this.seekBarKD.setProgress(ValueInt + 128);
			if (nSeek.equals("seekBarPIDTime"))
				this.seekBarPIDTime.setProgress(ValueInt);

			// The setProgress calls above already trigger the bar listeners; this call refreshes
			// the labels once more after all updates.
			ControlValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles OK. It commits the typed power, syncs the flag bit, and sends all values with the
	 * 128 offsets removed to the host activity.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Приведение строки к одному виду записи Double

		MaxPower = MyValue(this.EditPower.getText().toString());

		// Clamps MaxPower to 0..32000 before it is sent. The later (int) cast truncates, so 150.7
		// is sent as 150.
		ControlValue();

		// Sets or clears bit 5 to match the checkbox. The XOR runs only when the bit is set, so it
		// always clears it. For example, 35 unchecked becomes 3, and 3 checked becomes 35.
		if (checkBoxRZG.isChecked())
			BeepStateProcess = (char) (BeepStateProcess | (1 << 5));
		else if ((BeepStateProcess & (1 << 5)) != 0)
			BeepStateProcess = (char) (BeepStateProcess ^ (1 << 5));

		// The host is identified by a substring of its upper-cased toString, which by default
		// includes the class name. Each check is independent. If none matches, the values are not
		// delivered anywhere.
		String myActivity = getActivity().toString().toUpperCase(Locale.ROOT);

		if (myActivity.contains("BEERACTIVITY")) {
			((BeerActivity) getActivity()).okClickedPID(seekBarProc.getProgress(),
					seekBarKP.getProgress() - 128, seekBarKI.getProgress() - 128,
					seekBarKD.getProgress() - 128, seekBarPIDTime.getProgress(),
					(int) MaxPower, BeepStateProcess);
		}
		if (myActivity.contains("HLDACTIVITY")) {
			((HLDActivity) getActivity()).okClickedPID(seekBarProc.getProgress(),
					seekBarKP.getProgress() - 128, seekBarKI.getProgress() - 128,
					seekBarKD.getProgress() - 128, seekBarPIDTime.getProgress(),
					(int) MaxPower, BeepStateProcess);
		}
		if (myActivity.contains("DISTILLATIONACTIVITY")) {
			((DistillationActivity) getActivity()).okClickedPID(seekBarProc.getProgress(),
					seekBarKP.getProgress() - 128, seekBarKI.getProgress() - 128,
					seekBarKD.getProgress() - 128, seekBarPIDTime.getProgress(),
					(int) MaxPower, BeepStateProcess);
		}
		if (myActivity.contains("POWERTERMACTIVITY")) {
			((PowerTermActivity) getActivity()).okClickedPID(seekBarProc.getProgress(),
					seekBarKP.getProgress() - 128, seekBarKI.getProgress() - 128,
					seekBarKD.getProgress() - 128, seekBarPIDTime.getProgress(),
					(int) MaxPower, BeepStateProcess);
		}

	}

	/**
	 * Only forwards to the superclass; values are delivered to the host through the OK handler
	 * alone.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}


}
