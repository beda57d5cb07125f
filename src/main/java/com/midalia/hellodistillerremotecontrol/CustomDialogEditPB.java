/*
 * Shows an edit dialog for a set of process parameters: a power value, a mode chosen by four radio
 * buttons, a time or volume value, start and end values, and a tail percentage. onCreateDialog
 * takes the starting values from the host activity's intent, scales the inflated layout to the
 * screen width, and wires every step button and text field to handlers. The handlers read the
 * fields into the shared double fields, apply the step, and call ContolInterface, which clamps the
 * values, rewrites the fields and sets which controls are enabled. When OK is pressed, onClick
 * reads the fields once more and delivers the values either to a target fragment or directly to
 * RectificationActivity.
 */
package com.midalia.hellodistillerremotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams") 

public class CustomDialogEditPB extends DialogFragment implements
		DialogInterface.OnClickListener
{
	public interface OnLinkItemSelectedListener
	{
		public void onItemSelected(String strName);
	}

	/**
	 * Used as the dialog title; it is read only when the dialog is built, so it must be set before
	 * the dialog is shown.
	 */
	public String NameParam;
	/**
	 * Built from the fragment tag followed by eight ";0" fields, so splitting it always yields a
	 * first element even if the tag is empty.
	 */
	String myTag;
	/**
	 * Working copies of the edited values. tempBegOtbNO and tempEndOtbNO hold tenths in volume
	 * mode and are shown divided by 10; TimeNO is likewise stored times 10.
	 */
	double flRect, PowerCP, TimeNO, usePB, my_version, ProcChimOtbHvost,
			tempBegOtbNO, tempEndOtbNO;

	Button btnPlusPower, btnPlusPower10, btnMinusPower, btnMinusPower10,
			btnPlusTime, btnPlusTime10, btnMinusTime, btnMinusTime10,
			buttonPlusTempNO, buttonPlus10TempNO, buttonMinusTempNO,
			buttonMinus10TempNO, buttonPlusTempNOEnd, buttonPlus10TempNOEnd,
			buttonMinusTempNOEnd, buttonMinus10TempNOEnd, buttonPlusHvost,
			buttonPlus10Hvost, buttonMinusHvost, buttonMinus10Hvost;

	RadioButton radioButtonTemp, radioButtonTime, radioButtonVolume,
			radioButtonAfterHeads;
	EditText EditPower, EditTime, EditTempNO, EditTempNOEnd, EditProcHvost;
	/**
	 * The inflated root layout; every findViewById call goes through it, so it must be assigned
	 * before the view lookups.
	 */
	private View form = null;

	TextView TextView4;

	// ---------------------------------------------------------------------------
	public double MyValue(String a)
	{
		double value = 0;
		try
		{
			// String.format in MyFormat uses the default locale, which may write a comma; this
			// replacement lets such text parse back.
			value = Double.valueOf(a.replace(",", "."));
		}
		catch (Exception e)
		{
			try
			{
				value = Double.valueOf(a.replace(".", ","));
			}
			catch (Exception e2)
			{
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Clamps every edited value to its allowed range and writes the results back into the fields,
	 * so the display always matches the stored numbers. The label above the start field changes
	 * with the selected mode.
	 */
	public void ControlValue()
	{

		// Power may range from -125 to 127.
		if (PowerCP < -125)
			PowerCP = -125;
		if (PowerCP > 127)
			PowerCP = 127;

		// TimeNO holds tenths, limited to 0..255.
		if (TimeNO < 0)
			TimeNO = 0;
		if (TimeNO > 255)
			TimeNO = 255;

		// контроль НО
		if (tempBegOtbNO < 0)
			tempBegOtbNO = 0;
		if (tempEndOtbNO < 0)
			tempEndOtbNO = 0;
		// In volume mode both the start and end values are stored as tenths, capped at 1300 and
		// shown with one decimal (1300 shows as 130.0). In the other modes only the start value is
		// shown, as a whole number capped at 30000.
		if (radioButtonVolume.isChecked() == true)
		{
			if (tempBegOtbNO > 1300)
				tempBegOtbNO = 1300;
			if (tempEndOtbNO > 1300)
				tempEndOtbNO = 1300;
			EditTempNO.setText(MyFormat(tempBegOtbNO / 10, 1));
			EditTempNOEnd.setText(MyFormat(tempEndOtbNO / 10, 1));
			TextView4.setText(R.string.textPBtempNO);
		}
		else
		{
			if (tempBegOtbNO > 30000)
				tempBegOtbNO = 30000;
			EditTempNO.setText(MyFormat(tempBegOtbNO, 0));

			if (radioButtonAfterHeads.isChecked() == false)
				TextView4.setText(R.string.textPBZakr);
			else
				TextView4.setText(R.string.textNameAfterHeads);
		}
		// контроль хвост
		if (ProcChimOtbHvost < 0)
			ProcChimOtbHvost = 0;
		if (ProcChimOtbHvost > 100)
			ProcChimOtbHvost = 100;

		// Начинаем заполнение окошек
		if (TimeNO < 255)
			EditTime.setText(MyFormat(TimeNO / 10, 1));
		else
			EditTime.setText(MyFormat(100d, 1));

		EditPower.setText(MyFormat(PowerCP, 1));
		EditProcHvost.setText(MyFormat(ProcChimOtbHvost, 0));

	}

	// -----------------------------------------------------------------------------
	// Работа интерфейсом
	public void ContolInterface()
	{
		ControlValue();
		if (my_version >= 422)
		{
			if (radioButtonVolume.isChecked() == true)
			{
				btnPlusTime10.setEnabled(true);
				btnPlusTime.setEnabled(true);
				btnMinusTime10.setEnabled(true);
				btnMinusTime.setEnabled(true);
				EditTime.setEnabled(true);

				buttonPlusTempNOEnd.setEnabled(true);
				buttonPlus10TempNOEnd.setEnabled(true);
				buttonMinusTempNOEnd.setEnabled(true);
				buttonMinus10TempNOEnd.setEnabled(true);
				EditTempNOEnd.setEnabled(true);
			}
			else
			{
				btnPlusTime10.setEnabled(false);
				btnPlusTime.setEnabled(false);
				btnMinusTime10.setEnabled(false);
				btnMinusTime.setEnabled(false);
				EditTime.setEnabled(false);

				buttonPlusTempNOEnd.setEnabled(false);
				buttonPlus10TempNOEnd.setEnabled(false);
				buttonMinusTempNOEnd.setEnabled(false);
				buttonMinus10TempNOEnd.setEnabled(false);
				EditTempNOEnd.setEnabled(false);
			}

		}
		else
		{
			btnPlusTime10.setEnabled(false);
			btnPlusTime.setEnabled(false);
			btnMinusTime10.setEnabled(false);
			btnMinusTime.setEnabled(false);
			EditTime.setEnabled(false);
			
			radioButtonVolume.setEnabled(false);
			radioButtonTime.setEnabled(false);
			// Forcing temperature mode here means onClick reports usePB 2 for older versions,
			// whatever value came in.
			radioButtonTemp.setChecked(true); //Включить температурный
			radioButtonTime.setChecked(false);
			radioButtonVolume.setChecked(false);
			radioButtonAfterHeads.setChecked(false);
			radioButtonAfterHeads.setEnabled(false);
			
			buttonPlusTempNOEnd.setEnabled(false);
			buttonPlus10TempNOEnd.setEnabled(false);
			buttonMinusTempNOEnd.setEnabled(false);
			buttonMinus10TempNOEnd.setEnabled(false);
			EditTempNOEnd.setEnabled(false);
		}
	}

	// -----------------------------------------------------------------------------

	public String MyFormat(Double a, int digit)
	{
		try
		{
			if (digit == 0)
				return String.format("%.0f", a);
			if (digit == 1)
				return String.format("%.1f", a); // "%.1f" - одна цифра после запятой
			if (digit == 2)
				return String.format("%.2f", a);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "0";
	}

	// ----------------------------------------------------------------------------

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Builds the dialog from the layout and the intent extras. Errors during setup are only
		// printed, so the dialog is still created even if part of the wiring fails.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Заполнение содержимым
		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout myView = (RelativeLayout) inflater.inflate(
				R.layout.input_edit_pb, null, false);

		// Корректируем основное окно
		// Задаем размер шрифта
		int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);

		// wOriginal is the width the layout was designed for and wPixels is the actual width. Both
		// default to 100, giving a scale factor of 1.
		int wOriginal = getActivity().getIntent()
				.getIntExtra("wOriginal", 100);
		int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);

		// Масштабируем размеры всех элементов под ширину экрана
		for (int i = 0; i < myView.getChildCount(); i++)
		{
			try
			{
				double textSize = 0;
				// A child that is not a TextView throws ClassCastException here. The catch skips
				// it, leaving its size unscaled.
				TextView tv = (TextView) myView.getChildAt(i);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv
						.getLayoutParams();
				// Only positive sizes are scaled; zero and negative layout constants such as
				// MATCH_PARENT and WRAP_CONTENT are left alone. For example, with wPixels 720 and
				// wOriginal 480, a 20px margin becomes 30px. Integer division truncates.
				if (lp.leftMargin > 0)
					lp.leftMargin = lp.leftMargin * wPixels / wOriginal;
				// Vertical sizes use wPixels over wOriginal too, so the layout scales with screen
				// width only.
				if (lp.topMargin > 0)
					lp.topMargin = lp.topMargin * wPixels / wOriginal;
				if (lp.width > 0)
					lp.width = lp.width * wPixels / wOriginal;
				if (lp.height > 0)
					lp.height = lp.height * wPixels / wOriginal;

				textSize = tv.getTextSize(); // Размер в пикселах
				if (textSize > 0)
				{
					// For example, 20px text with wPixels 720, fontProc 120 and wOriginal 480
					// gives 20*720*120/(480*100) = 36px. It is set in raw pixels because
					// getTextSize already returned pixels.
					textSize = (int) (textSize * wPixels * fontProc / (wOriginal * 100));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							(int) textSize);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		form = myView;

		try
		{
			myTag = getTag() + ";0;0;0;0;0;0;0;0";
			String[] testTag = myTag.split(";");
			// A null tag becomes the text "null", which MyValue turns into 0. That selects the
			// target-fragment path in onClick.
			flRect = MyValue(testTag[0]); //Если 0, то стандартный диалог, если >0, то для ректификации
			
			// The extras are read as ints but kept as doubles, so the step buttons and clamping
			// work on the same type as the parsed text.
			PowerCP = getActivity().getIntent().getIntExtra("ProcChimOtbCP", 0); // Мощность -125...127
			usePB = getActivity().getIntent().getIntExtra("usePB", 0); // 2-температурный, 3-времянной, 4-обьемный, 5-после голов
			my_version = getActivity().getIntent().getIntExtra("AndroidVersion", 0);
			TimeNO = getActivity().getIntent().getIntExtra("ProcChimOtbNO", 0); // Время,Обьем 0..255
			tempBegOtbNO = getActivity().getIntent().getIntExtra("tempBegOtbNO", 0); // Температура,Обьем*10
			ProcChimOtbHvost = getActivity().getIntent().getIntExtra("ProcChimOtbHvost", 0);
			tempEndOtbNO = getActivity().getIntent().getIntExtra("tempEndOtbNO", 0); // Конечное значение отбора *10
			
			// Параметры окна
			EditPower = (EditText) form.findViewById(R.id.editPower);
			EditTime = (EditText) form.findViewById(R.id.editTime);
			EditTempNO = (EditText) form.findViewById(R.id.editTempNO);
			EditTempNOEnd = (EditText) form.findViewById(R.id.editTempNOEnd);
			EditProcHvost = (EditText) form.findViewById(R.id.editProcHvost);

			btnPlusPower = (Button) form.findViewById(R.id.buttonPlusPower);
			btnMinusPower = (Button) form.findViewById(R.id.buttonMinusPower);
			btnPlusPower10 = (Button) form.findViewById(R.id.buttonPlus10Power);
			btnMinusPower10 = (Button) form
					.findViewById(R.id.buttonMinus10Power);

			btnPlusTime = (Button) form.findViewById(R.id.buttonPlusTime);
			btnMinusTime = (Button) form.findViewById(R.id.buttonMinusTime);
			btnPlusTime10 = (Button) form.findViewById(R.id.buttonPlus10Time);
			btnMinusTime10 = (Button) form.findViewById(R.id.buttonMinus10Time);

			radioButtonTemp = (RadioButton) form
					.findViewById(R.id.radioButtonTemp);
			radioButtonTime = (RadioButton) form
					.findViewById(R.id.radioButtonTime);
			radioButtonVolume = (RadioButton) form
					.findViewById(R.id.radioButtonVolume);
			radioButtonAfterHeads = (RadioButton) form
					.findViewById(R.id.radioButtonAfterHeads);

			// Кнопки контроля времени
			btnPlusTime = (Button) form.findViewById(R.id.buttonPlusTime);
			btnMinusTime = (Button) form.findViewById(R.id.buttonMinusTime);
			btnPlusTime10 = (Button) form.findViewById(R.id.buttonPlus10Time);
			btnMinusTime10 = (Button) form.findViewById(R.id.buttonMinus10Time);
			// Кнопки контроля температуры
			buttonPlusTempNO = (Button) form.findViewById(R.id.buttonPlusTempNO);
			buttonPlus10TempNO = (Button) form
					.findViewById(R.id.buttonPlus10TempNO);
			buttonMinusTempNO = (Button) form
					.findViewById(R.id.buttonMinusTempNO);
			buttonMinus10TempNO = (Button) form
					.findViewById(R.id.buttonMinus10TempNO);
			// Кнопки контроля конечной температуры
			buttonPlusTempNOEnd = (Button) form
					.findViewById(R.id.buttonPlusTempNOEnd);
			buttonPlus10TempNOEnd = (Button) form
					.findViewById(R.id.buttonPlus10TempNOEnd);
			buttonMinusTempNOEnd = (Button) form
					.findViewById(R.id.buttonMinusTempNOEnd);
			buttonMinus10TempNOEnd = (Button) form
					.findViewById(R.id.buttonMinus10TempNOEnd);
			// Кнопка контроля хвоста
			buttonPlusHvost = (Button) form.findViewById(R.id.buttonPlusHvost);
			buttonPlus10Hvost = (Button) form
					.findViewById(R.id.buttonPlus10Hvost);
			buttonMinusHvost = (Button) form.findViewById(R.id.buttonminusHvost);
			buttonMinus10Hvost = (Button) form
					.findViewById(R.id.buttonminus10Hvost);

			TextView4 = (TextView) form.findViewById(R.id.textView4);
			// ---------------------------------------------------------------------
			radioButtonTime.setChecked(false);
			radioButtonVolume.setChecked(false);
			radioButtonTemp.setChecked(false);
			radioButtonAfterHeads.setChecked(false);
			if (usePB <= 2)
				radioButtonTemp.setChecked(true);
			if (usePB == 3)
				radioButtonTime.setChecked(true);
			if (usePB == 4)
				radioButtonVolume.setChecked(true);
			if (usePB == 5)
				radioButtonAfterHeads.setChecked(true);
			// --------------------------------------------------------------
			View.OnClickListener oclBtnOk = new View.OnClickListener()
			{
				// One handler serves every step button and radio button; the clicked view's id
				// chooses the action. Steps may push a value out of range; the ContolInterface
				// call at the end clamps it. For example, power 125 + 10 = 135 becomes 127.
				@Override
				public void onClick(View v)
				{
					// Считываем данные, которые ввел пользователь в текстовом
					// поле
					TimeNO = MyValue(EditTime.getText().toString());
					// Times 10 turns the shown value into stored tenths, so typing 12.5 stores
					// 125.
					TimeNO = TimeNO * 10;
					if (TimeNO > 255)
						TimeNO = 255;

					// Every field is read back before the step is applied, so the buttons change
					// what the user currently sees rather than stale values.
					PowerCP = MyValue(EditPower.getText().toString());
					ProcChimOtbHvost = MyValue(EditProcHvost.getText().toString());
					// The start field is parsed in the unit of the mode checked at the moment of
					// the click. A mode change therefore applies its scale only from the next read
					// onward.
					if (radioButtonVolume.isChecked() == true)
						tempBegOtbNO = MyValue(EditTempNO.getText().toString()) * 10;
					else
						tempBegOtbNO = MyValue(EditTempNO.getText().toString());
					tempEndOtbNO = MyValue(EditTempNOEnd.getText().toString()) * 10;

					// Проверка дествий
					switch (v.getId())
					{

					case R.id.buttonPlusPower:
						PowerCP = PowerCP + 1;
						break;
					case R.id.buttonPlus10Power:
						PowerCP = PowerCP + 10;
						break;
					case R.id.buttonMinus10Power:
						PowerCP = PowerCP - 10;
						break;
					case R.id.buttonMinusPower:
						PowerCP = PowerCP - 1;
						break;

					case R.id.buttonPlusTempNO:
						tempBegOtbNO = tempBegOtbNO + 1;
						break;
					case R.id.buttonPlus10TempNO:
						tempBegOtbNO = tempBegOtbNO + 10;
						break;
					case R.id.buttonMinus10TempNO:
						tempBegOtbNO = tempBegOtbNO - 10;
						break;
					case R.id.buttonMinusTempNO:
						tempBegOtbNO = tempBegOtbNO - 1;
						break;

					case R.id.buttonPlusTempNOEnd:
						tempEndOtbNO = tempEndOtbNO + 1;
						break;
					case R.id.buttonPlus10TempNOEnd:
						tempEndOtbNO = tempEndOtbNO + 10;
						break;
					case R.id.buttonMinus10TempNOEnd:
						tempEndOtbNO = tempEndOtbNO - 10;
						break;
					case R.id.buttonMinusTempNOEnd:
						tempEndOtbNO = tempEndOtbNO - 1;
						break;

					case R.id.buttonPlusTime:
						TimeNO = TimeNO + 1;
						break;
					case R.id.buttonPlus10Time:
						TimeNO = TimeNO + 10;
						break;
					case R.id.buttonMinus10Time:
						TimeNO = TimeNO - 10;
						break;
					case R.id.buttonMinusTime:
						TimeNO = TimeNO - 1;
						break;

					// The handler unchecks the other three buttons itself, so only the clicked
					// mode stays checked.
					case R.id.radioButtonTemp:
						radioButtonVolume.setChecked(false);
						radioButtonTime.setChecked(false);
						radioButtonAfterHeads.setChecked(false);
						break;
					case R.id.radioButtonTime:
						radioButtonTemp.setChecked(false);
						radioButtonVolume.setChecked(false);
						radioButtonAfterHeads.setChecked(false);
						break;
					case R.id.radioButtonVolume:
						radioButtonTemp.setChecked(false);
						radioButtonAfterHeads.setChecked(false);
						radioButtonTime.setChecked(false);
						break;
					case R.id.radioButtonAfterHeads:
						radioButtonTemp.setChecked(false);
						radioButtonVolume.setChecked(false);
						radioButtonTime.setChecked(false);
						break;

					case R.id.buttonPlusHvost:
						ProcChimOtbHvost = ProcChimOtbHvost + 1;
						break;
					case R.id.buttonPlus10Hvost:
						ProcChimOtbHvost = ProcChimOtbHvost + 10;
						break;
					case R.id.buttonminusHvost:
						ProcChimOtbHvost = ProcChimOtbHvost - 1;
						break;
					case R.id.buttonminus10Hvost:
						ProcChimOtbHvost = ProcChimOtbHvost - 10;
						break;
					default:
						break;
					}
					// Обновить окно
					ContolInterface();
				}
			};

			btnPlusTime.setOnClickListener(oclBtnOk);
			btnPlusTime10.setOnClickListener(oclBtnOk);
			btnMinusTime.setOnClickListener(oclBtnOk);
			btnMinusTime10.setOnClickListener(oclBtnOk);
			btnPlusPower.setOnClickListener(oclBtnOk);
			btnPlusPower10.setOnClickListener(oclBtnOk);
			btnMinusPower.setOnClickListener(oclBtnOk);
			btnMinusPower10.setOnClickListener(oclBtnOk);
			buttonPlusTempNO.setOnClickListener(oclBtnOk);
			buttonPlus10TempNO.setOnClickListener(oclBtnOk);
			buttonMinusTempNO.setOnClickListener(oclBtnOk);
			buttonMinus10TempNO.setOnClickListener(oclBtnOk);

			buttonPlusTempNOEnd.setOnClickListener(oclBtnOk);
			buttonPlus10TempNOEnd.setOnClickListener(oclBtnOk);
			buttonMinusTempNOEnd.setOnClickListener(oclBtnOk);
			buttonMinus10TempNOEnd.setOnClickListener(oclBtnOk);

			radioButtonTime.setOnClickListener(oclBtnOk);
			radioButtonTemp.setOnClickListener(oclBtnOk);
			radioButtonVolume.setOnClickListener(oclBtnOk);
			radioButtonAfterHeads.setOnClickListener(oclBtnOk);

			buttonPlusHvost.setOnClickListener(oclBtnOk);
			buttonPlus10Hvost.setOnClickListener(oclBtnOk);
			buttonMinusHvost.setOnClickListener(oclBtnOk);
			buttonMinus10Hvost.setOnClickListener(oclBtnOk);

			// Редактирование полей
			TextView.OnEditorActionListener oclBtnOkField = new TextView.OnEditorActionListener()
			{
				@Override
				// Обрабатываем нажатие Done/Enter
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event)
				{
					// Applies only the edited field's value, converting it to stored units the
					// same way the click handler does, then refreshes the whole dialog so the
					// typed value is clamped and reformatted.
					switch (v.getId())
					{
					case R.id.editPower:
						PowerCP = MyValue(EditPower.getText().toString());
						break;
					case R.id.editProcHvost:
						ProcChimOtbHvost = MyValue(EditProcHvost.getText()
								.toString());
						break;
					case R.id.editTempNO:
						if (radioButtonVolume.isChecked() == true)
							tempBegOtbNO = MyValue(EditTempNO.getText()
									.toString()) * 10;
						else
							tempBegOtbNO = MyValue(EditTempNO.getText()
									.toString());
						break;
					case R.id.editTempNOEnd:
						tempEndOtbNO = MyValue(EditTempNOEnd.getText()
								.toString()) * 10;
						break;
					case R.id.editTime:
						TimeNO = MyValue(EditTime.getText().toString());
						TimeNO = TimeNO * 10;
						if (TimeNO > 255)
							TimeNO = 255;
						break;
					default:
						break;
					}
					ContolInterface();

					// Returning true marks the editor action as handled.
					return true;
				}
			};

			EditTime.setOnEditorActionListener(oclBtnOkField);
			EditPower.setOnEditorActionListener(oclBtnOkField);
			EditProcHvost.setOnEditorActionListener(oclBtnOkField);
			EditTempNOEnd.setOnEditorActionListener(oclBtnOkField);
			EditTempNO.setOnEditorActionListener(oclBtnOkField);
			// RadioButton is a TextView, so the same listener can be attached to the radio
			// buttons; the switch has no case for their ids and only refreshes the dialog.
			radioButtonTime.setOnEditorActionListener(oclBtnOkField);
			radioButtonTemp.setOnEditorActionListener(oclBtnOkField);
			radioButtonVolume.setOnEditorActionListener(oclBtnOkField);
			radioButtonAfterHeads.setOnEditorActionListener(oclBtnOkField);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// --------------------------------------------------------------------------
		ContolInterface();
		// The negative button has no listener, so Cancel closes the dialog without sending any
		// values.
		return builder.setTitle(NameParam).setView(form)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * Called for the OK button. It reads every field again so values typed without pressing Done
	 * are included, then runs ContolInterface to clamp them before they are sent.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent();

		// Считываем введенные значения
		TimeNO = MyValue(EditTime.getText().toString());
		TimeNO = TimeNO * 10;
		if (TimeNO > 255)
			TimeNO = 255;

		PowerCP = MyValue(EditPower.getText().toString());
		if (radioButtonVolume.isChecked() == true)
			tempBegOtbNO = MyValue(EditTempNO.getText().toString()) * 10;
		else
			tempBegOtbNO = MyValue(EditTempNO.getText().toString());
		tempEndOtbNO = MyValue(EditTempNOEnd.getText().toString()) * 10;
		ProcChimOtbHvost = MyValue(EditProcHvost.getText().toString());

		ContolInterface();
		// ---------------------------------
		if (radioButtonTemp.isChecked() == true)
			usePB = 2;
		if (radioButtonTime.isChecked() == true)
			usePB = 3;
		if (radioButtonVolume.isChecked() == true)
			usePB = 4;
		if (radioButtonAfterHeads.isChecked() == true)
			usePB = 5;

		// ---------------------------------
		intent.putExtra("ProcChimOtbCP", PowerCP);
		intent.putExtra("usePB", usePB);
		intent.putExtra("ProcChimOtbNO", TimeNO);
		intent.putExtra("tempBegOtbNO", tempBegOtbNO);
		intent.putExtra("ProcChimOtbHvost", ProcChimOtbHvost);
		intent.putExtra("tempEndOtbNO", tempEndOtbNO);
		try
		{
			// A tag whose first field is 0 sends the values to the target fragment as an activity
			// result. Any other value calls the activity directly, which then must be a
			// RectificationActivity, with the values truncated to int. Errors on either path are
			// only printed.
			if (flRect == 0)
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			else
				((RectificationActivity) getActivity()).okClickedPB((int)PowerCP, (int)usePB, (int)TimeNO, (int)tempBegOtbNO, (int)ProcChimOtbHvost, (int)tempEndOtbNO);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Adds nothing beyond the base class; an override point for work on dismissal.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	// Вызывается при отмене диалога
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling sends no values; nothing is delivered to the target fragment or the activity.
		super.onCancel(dialog);
	}

}
