/*
 * Shows an editable dialog for a set of take-off settings that arrive as integer extras on the
 * host activity's intent and are returned through RectificationActivity.okClickedGlv when OK is
 * pressed. onCreateDialog scales the inflated layout to the screen width, decodes the signed and
 * scaled extras into the working fields, wires one click handler to the step and radio buttons,
 * then runs SetInterface followed by ContolInterface. Each click or editor action reads the edit
 * fields, changes one value and passes through ControlValue, which clamps the edited values,
 * writes them back to the fields and recomputes the estimated rate. Two child dialogs report back
 * through onActivityResult, which refreshes values and, for STATUS_DATA, stores the nominal and
 * needed amounts in the default SharedPreferences. The OK handler re-encodes the values with the
 * same signs and scales that onCreateDialog decoded.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class CustomDialogGlvNastr extends DialogFragment implements DialogInterface.OnClickListener {

	DialogFragment dlgeditPB;
	DialogFragment dlgCalcGLV;
	String myTag;
	private View form = null;

	// цифровые значения представленного
	public double ProcChimOtbGlvN;
	/**
	 * Encoded mode as carried by the intent: 0 selects the cube temperature mode, a positive value
	 * the volume mode, and a negative value the time mode with a time of -value*10.
	 */
	public double UrovenProvodimostSRN;
	/**
	 * Period carried times 100; onCreateDialog divides by 100 and onClick multiplies back.
	 */
	public double timeChimRectOtbGlv;

	/**
	 * Decoded percentage, 0..100, used while radioButtonProc is checked; it comes from a
	 * non-negative ProcChimOtbGlvN.
	 */
	public double ProcChimOtbGlv;
	/**
	 * Decoded part, 0..1.25, used otherwise; it comes from a negative ProcChimOtbGlvN, so -35
	 * becomes 0.35.
	 */
	public double PartChimOtbGlv;
	/**
	 * Kept between 10 and 14400 and rounded down to a multiple of 10 by ControlValue.
	 */
	public double timeOtborGlv;
	/**
	 * Kept between 1 and 650; the value 650 is tied to checkBoxPeriodOtbor.
	 */
	public double periodChimGlv;
	public double my_version = 0;
	public double usePB = 0;
	/**
	 * Read from the intent, replaced by a RESULT_OK child result, and sent back clamped to
	 * -125..100.
	 */
	public double ProcChimOtbCP;
	public double ProcChimOtbNO = 0;
	public double tempBegOtbNO;
	/**
	 * This default is overwritten in onCreateDialog by the intent extra, whose own default is 0;
	 * only onActivityResult falls back to 90.
	 */
	public double ProcChimOtbHvost = 90;
	public double tempEndOtbNO;

	public String NameParam;

	EditText editProc;
	EditText editPart;
	EditText editPeriod;
	EditText editTime;

	Button btnPlus10Proc;
	Button btnMinus10Proc;
	Button btnPlusProc;
	Button btnMinusProc;

	Button btnPlusPart;
	Button btnMinusPart;
	Button btnPlus10Part;
	Button btnMinus10Part;

	Button btnPlusTime;
	Button btnMinusTime;
	Button btnPlus10Time;
	Button btnMinus10Time;

	Button btnMinusPeriod;
	Button btnPlusPeriod;

	RadioButton radioButtonProc;
	RadioButton radioButtonPart;

	RadioButton radioButtonTempKube;
	RadioButton radioButtonVolume;
	RadioButton radioButtonTime;

	Button btnMinusCP;

	TextView textCalculateOtborGLV;

	Switch switchNastr;
	CheckBox checkBoxPeriodOtbor;

	/**
	 * Loaded from preferences; while it is 0 the estimate text stays blank.
	 */
	double NominalOtborGLV = 0;
	double NeedOtborGLV = 0;
	/**
	 * Computed in ControlValue as the rate factor times the nominal, and published to the intent
	 * by openPB.
	 */
	double factOtborGLV = 0;
	double ktOtborGLV = 0;

	SharedPreferences sp;
	public SharedPreferences.Editor ed;

	/**
	 * Parses a decimal with either separator: commas become dots first, so "1,5" gives 1.5. Text
	 * that still fails, such as an empty field or "abc", ends as 0 after the second attempt, with
	 * the first exception's stack trace printed, so callers never see an exception from bad input.
	 */
	public double MyValue(String s) {
		double y;
		try {
			s = s.replace(",", ".");
			y = Double.valueOf(s);
		} catch (Exception e) {
			try {
				s = s.replace(".", ",");
				y = Double.valueOf(s);
			} catch (Exception e1) {
				e.printStackTrace();
				y = 0;
			}

		}

		return y;
	}

	/**
	 * Returns 0 for any text Integer.valueOf rejects, including decimals such as "2.5".
	 */
	public int MyValueI(String s) {
		int y;
		try {
			y = Integer.valueOf(s);
		} catch (Exception e) {
			y = 0;
		}

		return y;
	}

	/**
	 * Formats an int with 0, 1 or 2 decimals; any other Format code returns "0". Calls with a
	 * double argument, as in ControlValue, resolve to the Double overload because a double cannot
	 * widen to int.
	 */
	public String MyFormat(int y, int Format) {
		String s = "0";
		try {

			if (Format == 0) {
				s = String.format("%.0f", Double.valueOf(y));
			} else if (Format == 1) {
				s = String.format("%.1f", Double.valueOf(y));
			} else if (Format == 2) {
				s = String.format("%.2f", Double.valueOf(y));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Callers read the fields before calling this, so this is where out-of-range input is
	 * corrected on screen and where the estimate text is rebuilt.
	 */
	public void ControlValue() {

		if (ProcChimOtbGlv < 0)
			ProcChimOtbGlv = 0;
		if (ProcChimOtbGlv > 100)
			ProcChimOtbGlv = 100;

		if (PartChimOtbGlv < 0)
			PartChimOtbGlv = 0;
		if (PartChimOtbGlv > 1.25)
			PartChimOtbGlv = 1.25;

		if (timeOtborGlv < 10)
			timeOtborGlv = 10;
		if (timeOtborGlv > 4 * 60 * 60)
			timeOtborGlv = 4 * 60 * 60;

		// The cast binds to timeOtborGlv before the division, so this truncates down to a multiple
		// of 10: 137.5 becomes 137, then 13, then 130.
		timeOtborGlv = 10 * ((int) timeOtborGlv / 10);

		if (periodChimGlv < 1)
			periodChimGlv = 1;
		if (periodChimGlv > 650)
			periodChimGlv = 650;

		// Checking the box forces the period to 650, and unchecking it while at 650 drops the
		// period to 20; SetInterface checks the box when the period starts at 650 or more.
		if (checkBoxPeriodOtbor.isChecked()) {
			if (periodChimGlv != 650) {
				periodChimGlv = 650;
			}
		} else {
			if (periodChimGlv == 650) {
				periodChimGlv = 20;
			}
		}

		if ((ProcChimOtbCP < -125))
			ProcChimOtbCP = -125;
		if (ProcChimOtbCP > 100)
			ProcChimOtbCP = 100;

		// All four go through the Double overload of MyFormat, so the part shows two decimals and
		// the others none: a part of 0.5 shows as 0.50.
		editTime.setText(MyFormat(timeOtborGlv, 0));
		editPeriod.setText(MyFormat(periodChimGlv, 0));
		editPart.setText(MyFormat(PartChimOtbGlv, 2));
		editProc.setText(MyFormat(ProcChimOtbGlv, 0));

		// In percent mode the factor is the percent over 100, so 40 with a nominal of 1500 gives
		// 600; in part mode it is the part over the period, so 0.5 with period 20 gives 0.025, and
		// 1500 then yields 37.5, shown rounded as 38.
		if (radioButtonProc.isChecked()) {
			ktOtborGLV = ProcChimOtbGlv / 100;
		} else {
			ktOtborGLV = PartChimOtbGlv / periodChimGlv;
		}
		factOtborGLV = ktOtborGLV * NominalOtborGLV;

		// A zero nominal, the default when nothing is stored, blanks the estimate; the needed
		// amount in parentheses is appended only when it is non-zero as well.
		if (NominalOtborGLV != 0) {
			textCalculateOtborGLV.setText(MyFormat(factOtborGLV, 0) + getString(R.string.textMlHSocr)); // В объеме
			if (NeedOtborGLV != 0) {
				textCalculateOtborGLV.setText(textCalculateOtborGLV.getText() + "("
						+ MyFormat(NeedOtborGLV, 0) + " " + getString(R.string.texMlSocr) + ")"); // В объеме
			}
		} else {
			textCalculateOtborGLV.setText("");
		}
	}

	/**
	 * Runs ControlValue, then enables controls to match the mode: only the edit field of the
	 * checked percent or part radio accepts input, and the switch gates the mode radios, the
	 * period controls and the checkbox.
	 */
	public void ContolInterface() {
		ControlValue();

		if (radioButtonProc.isChecked()) {
			editProc.setEnabled(true);
		} else {
			editProc.setEnabled(false);
		}

		if (radioButtonPart.isChecked()) {
			editPart.setEnabled(true);
		} else {
			editPart.setEnabled(false);
		}

		if (switchNastr.isChecked()) {

			radioButtonTempKube.setEnabled(true);
			radioButtonVolume.setEnabled(true);
			radioButtonTime.setEnabled(true);

			editTime.setEnabled(true);
			editPeriod.setEnabled(true);
			btnPlusPeriod.setEnabled(true);
			btnMinusPeriod.setEnabled(true);

			btnMinus10Time.setEnabled(true);
			btnPlus10Time.setEnabled(true);
			btnMinusTime.setEnabled(true);
			btnPlusTime.setEnabled(true);

			btnPlusPeriod.setEnabled(true);
			btnMinusPeriod.setEnabled(true);
			checkBoxPeriodOtbor.setEnabled(true);

			// With the switch on, the time field and its four step buttons stay editable only in
			// time mode, since onClick encodes the time only for that mode.
			if (radioButtonTime.isChecked()) {
				editTime.setEnabled(true);
				btnMinusTime.setEnabled(true);
				btnMinus10Time.setEnabled(true);
				btnPlusTime.setEnabled(true);
				btnPlus10Time.setEnabled(true);
			} else {
				editTime.setEnabled(false);
				btnPlusTime.setEnabled(false);
				btnPlus10Time.setEnabled(false);
				btnMinusTime.setEnabled(false);
				btnMinus10Time.setEnabled(false);

			}

		} else {

			// With the switch off every mode, time and period control is disabled, while the
			// percent and part step buttons stay active.
			radioButtonTempKube.setEnabled(false);
			radioButtonVolume.setEnabled(false);
			radioButtonTime.setEnabled(false);

			editTime.setEnabled(false);

			editPeriod.setEnabled(false);
			btnMinus10Time.setEnabled(false);
			btnPlus10Time.setEnabled(false);
			btnMinusTime.setEnabled(false);
			btnPlusTime.setEnabled(false);
			btnPlusPeriod.setEnabled(false);
			btnMinusPeriod.setEnabled(false);
			checkBoxPeriodOtbor.setEnabled(false);

			btnPlusTime.setEnabled(false);
			btnPlus10Time.setEnabled(false);
			btnMinusTime.setEnabled(false);
			btnMinus10Time.setEnabled(false);
		}

	}

	/**
	 * A negative ProcChimOtbGlvN picks the part radio, and the sign of UrovenProvodimostSRN picks
	 * exactly one of the three mode radios. This must run before ContolInterface, which reads
	 * these checked states.
	 */
	public void SetInterface() {

		if (ProcChimOtbGlvN < 0) {
			radioButtonPart.setChecked(true);
		} else {
			radioButtonProc.setChecked(true);
		}

		if (UrovenProvodimostSRN == 0) {
			radioButtonTempKube.setChecked(true);
		}

		if (UrovenProvodimostSRN > 0) {
			radioButtonVolume.setChecked(true);
		}

		if (UrovenProvodimostSRN < 0) {
			radioButtonTime.setChecked(true);
		}

		if (periodChimGlv >= 650) {
			checkBoxPeriodOtbor.setChecked(true);
		} else {
			checkBoxPeriodOtbor.setChecked(false);
		}
	}

	/**
	 * String.format uses the default locale, so the separator may be a comma; MyValue accepts
	 * either when the field is read back. Format codes other than 0, 1 and 2 give "0".
	 */
	public String MyFormat(Double y, int Format) {
		String s = "0";
		try {

			if (Format == 0) {
				s = String.format("%.0f", y);
			} else if (Format == 1) {
				s = String.format("%.1f", y);
			} else if (Format == 2) {
				s = String.format("%.2f", y);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Setup after the preference reads sits inside one try, so a failure there is printed and the
	 * dialog is still returned with whatever was bound by then.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (getActivity()).getLayoutInflater();

		form = inflater.inflate(R.layout.input_glvnastr, null, false);

		// Автоматическое преобразование шрифта размера с помощью fontProc

		// Считываем размеры в которые предполагается впихнуть диалог:
		int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
		// These extras default to 100, so a missing width pair leaves the ratio at 1 and a missing
		// fontProc keeps fonts at 100%.
		int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);

		int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);

		RelativeLayout relativeLayout = (RelativeLayout) form;

		// Only direct children of the root RelativeLayout are scaled; a child that is not a
		// TextView fails the cast, is caught and left untouched.
		for (int i = 0; i < relativeLayout.getChildCount(); i++) {

			try {
				TextView v = (TextView) relativeLayout.getChildAt(i); // текущий view
				RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) v.getLayoutParams();

				// Positive margins and sizes scale by wPixels/wOriginal in integer arithmetic: a
				// 40 px margin with 1080 and 720 becomes 60. MATCH_PARENT and WRAP_CONTENT are
				// negative and skipped.
				if (Params.leftMargin > 0) {
					Params.leftMargin = Params.leftMargin * wPixels / wOriginal;
				}

				if (Params.topMargin > 0) {
					// Vertical values use the same wPixels over wOriginal.
					Params.topMargin = Params.topMargin * wPixels / wOriginal;
				}

				if (Params.width > 0) {
					Params.width = Params.width * wPixels / wOriginal;
				}

				if (Params.height > 0) {
					Params.height = Params.height * wPixels / wOriginal;
				}

				// getTextSize returns pixels, so the new size is set in pixels: 30 px with
				// 1080/720 and fontProc 90 gives 40.5, truncated to 40.
				double myfontSize = v.getTextSize(); // вытащили размер шрифта

				if (myfontSize > 0) {
					myfontSize = myfontSize * wPixels * fontProc / (wOriginal * 100); // Меняем размер шрифта

					myfontSize = (int) myfontSize;

					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) myfontSize);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Nominal and needed amounts persist between openings as ints in the default preferences;
		// onActivityResult writes them.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		NominalOtborGLV = sp.getInt("NominalOtborGLV", 0);
		NeedOtborGLV = sp.getInt("NeedOtborGLV", 0);

		try {
			// Инициализация нод и кнопкок и пр.
			NameParam = getString(R.string.textNastrGlv);

			// Padding with seven zero fields makes the split yield at least eight entries, also
			// when the tag is null.
			myTag = "" + this.getTag() + ";0;0;0;0;0;0;0";
			String[] planets = myTag.split(";");

			// Получаем значения:

			ProcChimOtbGlvN = getActivity().getIntent().getIntExtra("ProcChimOtbGlv", 0);
			UrovenProvodimostSRN = getActivity().getIntent().getIntExtra("UrovenProvodimostSR", 0);
			timeChimRectOtbGlv = getActivity().getIntent().getIntExtra("timeChimRectOtbGlv", 0);
			ProcChimOtbCP = getActivity().getIntent().getIntExtra("ProcChimOtbCP", 0);
			my_version = getActivity().getIntent().getIntExtra("my_version", 0);
			usePB = getActivity().getIntent().getIntExtra("usePB", 0);
			ProcChimOtbNO = getActivity().getIntent().getIntExtra("ProcChimOtbNO", 0);
			tempBegOtbNO = getActivity().getIntent().getIntExtra("tempBegOtbNO", 0);
			ProcChimOtbHvost = getActivity().getIntent().getIntExtra("ProcChimOtbHvost", 0);
			tempEndOtbNO = getActivity().getIntent().getIntExtra("tempEndOtbNO", 0);

			// отрицательное значение задает долю, положительное - процент
			if (ProcChimOtbGlvN < 0) {
				// The negated value over 100 gives the part, -35 becoming 0.35, and the unused
				// percent is zeroed; in the other branch the part is zeroed.
				PartChimOtbGlv = (-ProcChimOtbGlvN) / 100;
				ProcChimOtbGlv = 0;
			} else {
				ProcChimOtbGlv = (ProcChimOtbGlvN);
				PartChimOtbGlv = 0;
			}

			// Only time mode carries a time, stored divided by 10: -12 gives 120. Otherwise the
			// time starts at 0, which ControlValue raises to 10.
			if (UrovenProvodimostSRN < 0) {
				timeOtborGlv = (-UrovenProvodimostSRN) * 10;
			} else {

				timeOtborGlv = 0;
			}

			// The child dialogs are created once per opening and reused each time their buttons
			// are pressed.
			dlgeditPB = new CustomDialogEditPB();
			dlgCalcGLV = new CustomDialogCalcGLV();

			// The period arrives times 100: 2000 becomes 20.
			periodChimGlv = timeChimRectOtbGlv / 100;

			editProc = ((EditText) form.findViewById(R.id.editProcGlv));
			editPart = ((EditText) form.findViewById(R.id.editPart));
			editPeriod = ((EditText) form.findViewById(R.id.editPeriodGlv));
			editTime = ((EditText) form.findViewById(R.id.editTime));

			switchNastr = ((Switch) form.findViewById(R.id.switchNastr));

			checkBoxPeriodOtbor = ((CheckBox) form.findViewById(R.id.checkBoxPeriod));

			// The switch starts off on every opening, so time and period controls are locked until
			// the user turns it on or a STATUS_DATA result arrives.
			switchNastr.setChecked(false);

			btnPlusProc = ((Button) form.findViewById(R.id.buttonPlusProc));
			btnMinusProc = ((Button) form.findViewById(R.id.buttonMinusProc));
			btnPlus10Proc = ((Button) form.findViewById(R.id.buttonPlus10Proc));
			btnMinus10Proc = ((Button) form.findViewById(R.id.buttonMinus10Proc));

			btnPlusPart = ((Button) form.findViewById(R.id.buttonPlusPart));
			btnMinusPart = ((Button) form.findViewById(R.id.buttonMinusPart));
			btnPlus10Part = ((Button) form.findViewById(R.id.buttonPlus10Part));
			btnMinus10Part = ((Button) form.findViewById(R.id.buttonMinus10Part));

			btnPlusTime = ((Button) form.findViewById(R.id.buttonPlusTime));
			btnMinusTime = ((Button) form.findViewById(R.id.buttonMinusTime));
			btnPlus10Time = ((Button) form.findViewById(R.id.buttonPlus10Time));
			btnMinus10Time = ((Button) form.findViewById(R.id.buttonMinus10Time));

			btnMinusPeriod = ((Button) form.findViewById(R.id.buttonMinusPeriodGlv));
			btnPlusPeriod = ((Button) form.findViewById(R.id.buttonPlusPeriodGlv));

			radioButtonProc = ((RadioButton) form.findViewById(R.id.radioButtonProc));
			radioButtonPart = ((RadioButton) form.findViewById(R.id.radioButtonPart));

			radioButtonTempKube = ((RadioButton) form.findViewById(R.id.radioButtonTempKube));
			radioButtonVolume = ((RadioButton) form.findViewById(R.id.radioButtonVolume));
			radioButtonTime = ((RadioButton) form.findViewById(R.id.radioButtonTime));

			btnMinusCP = ((Button) form.findViewById(R.id.buttonMinusCP));

			textCalculateOtborGLV = ((TextView) form.findViewById(R.id.textCalculateOtborGLV));

			// Обработчики нажатия на кнопки
			View.OnClickListener oclBtnAdd = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// берем данные из полей со значениями
					periodChimGlv = MyValue(editPeriod.getText().toString());
					PartChimOtbGlv = MyValue(editPart.getText().toString());
					timeOtborGlv = MyValue(editTime.getText().toString());
					ProcChimOtbGlv = MyValue(editProc.getText().toString());

					switch (v.getId()) {
					case R.id.buttonPlusPeriodGlv:
						periodChimGlv = periodChimGlv + 1;
						break;
					case R.id.buttonMinusPeriodGlv:
						periodChimGlv = periodChimGlv - 1;
						break;

					case R.id.buttonPlus10Proc:
						ProcChimOtbGlv = ProcChimOtbGlv + 10;
						break;

					case R.id.buttonMinus10Proc:
						ProcChimOtbGlv = ProcChimOtbGlv - 10;
						break;

					case R.id.buttonPlusProc:
						ProcChimOtbGlv = ProcChimOtbGlv + 1;
						break;

					case R.id.buttonMinusProc:
						ProcChimOtbGlv = ProcChimOtbGlv - 1;
						break;

					case R.id.buttonPlus10Part:
						PartChimOtbGlv = PartChimOtbGlv + .1;
						break;

					case R.id.buttonMinus10Part:
						PartChimOtbGlv = PartChimOtbGlv - .1;
						break;

					case R.id.buttonPlusPart:
						PartChimOtbGlv = PartChimOtbGlv + .01;
						break;

					case R.id.buttonMinusPart:
						PartChimOtbGlv = PartChimOtbGlv - .01;
						break;

					case R.id.buttonPlus10Time:
						timeOtborGlv = timeOtborGlv + 100;
						break;

					case R.id.buttonMinus10Time:
						timeOtborGlv = timeOtborGlv - 100;
						break;

					case R.id.buttonPlusTime:
						timeOtborGlv = timeOtborGlv + 10;
						break;

					case R.id.buttonMinusTime:
						timeOtborGlv = timeOtborGlv - 10;
						break;

					case R.id.buttonMinusCP:
						openPB();
						break;

					// Both child dialogs use request code 1, so onActivityResult tells their
					// results apart only by result code.
					case R.id.buttonPB:
						dlgeditPB.setTargetFragment(CustomDialogGlvNastr.this, 1);
						dlgeditPB.show(getFragmentManager(), "0");
						break;

					// Each radio click unchecks the others of its group by hand. Switch and
					// checkbox clicks fall to default and only refresh, which for the checkbox
					// lets ControlValue force or reset the period.
					case R.id.radioButtonProc:
						radioButtonPart.setChecked(false);
						break;

					case R.id.radioButtonPart:
						radioButtonProc.setChecked(false);
						break;

					case R.id.radioButtonTempKube:
						radioButtonVolume.setChecked(false);
						radioButtonTime.setChecked(false);
						break;

					case R.id.radioButtonVolume:
						radioButtonTime.setChecked(false);
						radioButtonTempKube.setChecked(false);
						break;

					case R.id.radioButtonTime:
						radioButtonVolume.setChecked(false);
						radioButtonTempKube.setChecked(false);
						break;

					default:
						break;
					}

					ContolInterface();
				}
			};

			// Обработчики нажатия на радиокнопки
			radioButtonProc.setOnClickListener(oclBtnAdd);
			radioButtonPart.setOnClickListener(oclBtnAdd);

			radioButtonTempKube.setOnClickListener(oclBtnAdd);
			radioButtonVolume.setOnClickListener(oclBtnAdd);
			radioButtonTime.setOnClickListener(oclBtnAdd);

			btnPlusProc.setOnClickListener(oclBtnAdd);
			btnPlus10Proc.setOnClickListener(oclBtnAdd);
			btnMinusProc.setOnClickListener(oclBtnAdd);
			btnMinus10Proc.setOnClickListener(oclBtnAdd);

			btnPlusPart.setOnClickListener(oclBtnAdd);
			btnPlus10Part.setOnClickListener(oclBtnAdd);
			btnMinusPart.setOnClickListener(oclBtnAdd);
			btnMinus10Part.setOnClickListener(oclBtnAdd);

			btnPlusTime.setOnClickListener(oclBtnAdd);
			btnPlus10Time.setOnClickListener(oclBtnAdd);
			btnMinusTime.setOnClickListener(oclBtnAdd);
			btnMinus10Time.setOnClickListener(oclBtnAdd);

			btnPlusPeriod.setOnClickListener(oclBtnAdd);
			btnMinusPeriod.setOnClickListener(oclBtnAdd);

			switchNastr.setOnClickListener(oclBtnAdd);
			checkBoxPeriodOtbor.setOnClickListener(oclBtnAdd);

			btnMinusCP.setOnClickListener(oclBtnAdd);
			form.findViewById(R.id.buttonPB).setOnClickListener(oclBtnAdd);

			// Parses only the field that fired, then runs ControlValue rather than
			// ContolInterface, so enabled states stay unchanged; returning true consumes the
			// action.
			TextView.OnEditorActionListener keyPressedListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView exampleView, int id, KeyEvent event) {
					switch (exampleView.getId()) {
					case R.id.editTime:
						timeOtborGlv = MyValue(editTime.getText().toString());
						break;
					case R.id.editProcGlv:
						ProcChimOtbGlv = MyValue(editProc.getText().toString());
						break;
					case R.id.editPart:
						PartChimOtbGlv = MyValue(editPart.getText().toString());
						break;
					case R.id.editPeriodGlv:
						periodChimGlv = MyValue(editPeriod.getText().toString());
						break;

					default:
						break;
					}

					ControlValue();
					return true;
				}
			};

			editPeriod.setOnEditorActionListener(keyPressedListener);
			editProc.setOnEditorActionListener(keyPressedListener);
			editPart.setOnEditorActionListener(keyPressedListener);
			editTime.setOnEditorActionListener(keyPressedListener);

			// Fires on every check change, including setChecked(true) in onActivityResult, in
			// addition to the click handler.
			switchNastr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ContolInterface();
				}
			});

			// Radio and checkbox states must be set before ContolInterface reads them.
			SetInterface();
			ContolInterface();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// OK routes to this fragment's onClick; Cancel has no listener and only closes the dialog.
		return builder.setView(form)
				// добавляем кнопки
				.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).create();

	}

	public interface OnLinkItemSelectedListener {
		public void onItemSelected(String name);
	}

	/**
	 * Publishes the current nominal, needed, actual and factor values as double extras on the
	 * activity's intent, then shows the calculator dialog with this fragment as its target and
	 * request code 1.
	 */
	public void openPB() {

		dlgCalcGLV.setTargetFragment(this, 1);

		// сохраняем предыдущий в вызывающей активити
		getActivity().getIntent().putExtra("NominalOtborGLV", NominalOtborGLV);
		getActivity().getIntent().putExtra("NeedOtborGLV", NeedOtborGLV);
		getActivity().getIntent().putExtra("factOtborGLV", factOtborGLV);
		getActivity().getIntent().putExtra("ktOtborGLV", ktOtborGLV);
		dlgCalcGLV.show(getFragmentManager(), "0");

	}

	/**
	 * The request code is not checked. RESULT_OK replaces the values otherwise passed through
	 * unchanged from the intent, and the tail percent falls back to 90 when absent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			ProcChimOtbCP = data.getDoubleExtra("ProcChimOtbCP", 0);

			usePB = data.getDoubleExtra("usePB", 0);
			ProcChimOtbNO = data.getDoubleExtra("ProcChimOtbNO", 0);
			tempBegOtbNO = data.getDoubleExtra("tempBegOtbNO", 0);
			ProcChimOtbHvost = data.getDoubleExtra("ProcChimOtbHvost", 90);
			tempEndOtbNO = data.getDoubleExtra("tempEndOtbNO", 0);
			ContolInterface();
		}

		// Result code STATUS_DATA carries new nominal, needed and time values. The switch is turned on so
		// the time controls become editable to show the returned time.
		if (resultCode == MainActivity.STATUS_DATA) {
			// обновляем данные на экране
			NominalOtborGLV = data.getDoubleExtra("NominalOtborGLV", 0);
			NeedOtborGLV = data.getDoubleExtra("NeedOtborGLV", 0);
			timeOtborGlv = data.getDoubleExtra("timeOtborGLV", 0);
			// Each amount is committed in its own edit and truncated to int, so 1500.7 is stored
			// as 1500. Turning the switch on then also fires its change listener, which runs
			// ContolInterface again.
			ed = sp.edit();
			ed.putInt("NominalOtborGLV", (int) NominalOtborGLV);
			ed.commit();
			ed = sp.edit();
			ed.putInt("NeedOtborGLV", (int) NeedOtborGLV);
			ed.commit();
			switchNastr.setChecked(true);
			ContolInterface();
		}

	}

	/**
	 * Rereads and clamps the fields so text typed without an editor action still counts, then
	 * encodes the values the way onCreateDialog decodes them.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		periodChimGlv = MyValue(editPeriod.getText().toString());
		PartChimOtbGlv = MyValue(editPart.getText().toString());
		timeOtborGlv = MyValue(editTime.getText().toString());
		ProcChimOtbGlv = MyValue(editProc.getText().toString());

		ControlValue();

		// Отправка обратно:
		if (radioButtonProc.isChecked()) {
			ProcChimOtbGlvN = ProcChimOtbGlv;
		} else {
			// Mirrors the decoding in onCreateDialog: a part of 0.35 is sent back as -35, rounded
			// to whole hundredths (0.29 * 100 is 28.999...).
			ProcChimOtbGlvN = -Math.round(PartChimOtbGlv * 100);
		}

		// Volume mode is sent as 2, and any positive value decodes back to volume. Time mode sends
		// the negated time over 10, so 120 becomes -12.
		if (radioButtonTempKube.isChecked()) {
			UrovenProvodimostSRN = 0;
		}

		if (radioButtonVolume.isChecked()) {
			UrovenProvodimostSRN = 2;
		}

		if (radioButtonTime.isChecked()) {
			UrovenProvodimostSRN = -timeOtborGlv / 10;
		}

		// A period of 20 becomes 2000. Every value is cast to int on the way out, so a typed
		// percent of 40.6 is sent as 40, and the host activity must be a RectificationActivity or
		// the cast below throws.
		timeChimRectOtbGlv = periodChimGlv * 100;

		String s = getActivity().toString();
		s = s.toUpperCase();

		((RectificationActivity) getActivity()).okClickedGlv((int) ProcChimOtbGlvN, (int) UrovenProvodimostSRN,
				(int) timeChimRectOtbGlv, (int) ProcChimOtbCP, (int) usePB, (int) ProcChimOtbNO,
				(int) tempBegOtbNO, (int) ProcChimOtbHvost, (int) tempEndOtbNO, switchNastr.isChecked());

	}

	/**
	 * Both overrides only delegate to the base class; closing without OK sends nothing back to the
	 * activity.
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
