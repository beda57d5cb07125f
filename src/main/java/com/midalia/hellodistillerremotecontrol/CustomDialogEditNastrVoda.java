/*
 * Shows a settings dialog whose starting voltage and packed autonomous flags come from the
 * fragment tag, lets the user change them, and on OK hands the results to the host activity.
 * onCreateDialog scales the inflated layout to the screen, parses the tag, binds the views and
 * installs listeners. Each listener ends in ControlValue or ControlInterface, which clamp Volts,
 * keep the overheat box in step with it and refresh the time label. Volts is shared between the
 * listeners and the OK handler, which reads the edit box again before packing and sending the
 * values.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

// Dialog for editing the voltage, the overheat-off flag and the autonomous mode settings.
// The dialog tag carries "name;volts;flags".

public class CustomDialogEditNastrVoda extends DialogFragment implements
    DialogInterface.OnClickListener {

  private View                         form                  = null;
  Button                               btnPlusNapr, btnMinusNapr;
  EditText                             EditVolts;
  CheckBox checkBoxPeregrevOff, checkBoxUseAvtonom;
  SeekBar                           seekBarTimeVoda;
  TextView   textTimeVoda;

  public String         NameParam, myTag;
  double                Volts, TimeVoda;
  int FlAvtonom;
  static int MAX_PWR = 100;

  /**
   * Commas are turned into dots first, so "12,5" gives 12.5. If that parse fails, a second attempt
   * swaps dots for commas. If both fail, including on null input, the result is 0.0 and the first
   * exception's trace is printed.
   */
  public double MyValue(String EdChar) {
    double Value;
    try {
      Value = Double.valueOf(EdChar.replace(",", "."));
    } catch (Exception e) {
      try {
        Value = Double.valueOf(EdChar.replace(".", ","));
      } catch (Exception e2) {
        e.printStackTrace();
        Value = 0.0;
      }
    }
    return Value;
  }

  public void ControlValue() {
    // Keeps Volts within 10..300. The value 300 means overheat-off, so the checkbox is checked
    // exactly when Volts is 300. For example, entering 350 becomes 300 and checks the box.
    if (Volts < 10) Volts = 10;
    if (Volts > 300) Volts = 300;
    EditVolts.setText( MyFormat(Volts, 0) );
    if (Volts == 300) checkBoxPeregrevOff.setChecked(true);
    else checkBoxPeregrevOff.setChecked(false);

    // The seek bar's minimum of 0 stands for 2 minutes, so progress 3 is shown as 5.
    TimeVoda = seekBarTimeVoda.getProgress() + 2;
    textTimeVoda.setText(MyFormat(TimeVoda, 0) + getString(R.string.textBeerMinuteSocr));

  }

  public void ControlInterface() {
    ControlValue();
    // While overheat-off is checked, Volts is held at 300, so the plus, minus and edit controls
    // are disabled.
    if(!checkBoxPeregrevOff.isChecked()) {
      btnPlusNapr.setEnabled(true); btnMinusNapr.setEnabled(true); EditVolts.setEnabled(true);
    } else {
      btnPlusNapr.setEnabled(false); btnMinusNapr.setEnabled(false); EditVolts.setEnabled(false);
    }
  }

  public String MyFormat(Double VlD, int n) {
    try {
      // With n outside 0..2, "0" is returned. The default locale may give a comma separator, which
      // MyValue accepts.
      if (n == 0)return String.format("%.0f", VlD);
      if (n == 1)return String.format("%.1f", VlD);
      if (n == 2) return String.format("%.2f", VlD);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "0";
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    RelativeLayout content = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.input_edit_nastr_voda, null, false);
    int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
    int wOriginal = getActivity().getIntent().getIntExtra("wOriginal",100);
    int wPixels = getActivity().getIntent().getIntExtra("wPixels",100);

    // Scale child margins, sizes and text to the current screen width
    for (int i = 0; i < content.getChildCount(); i++) {
      try {
        // Children that are not TextViews, such as the SeekBar, fail this cast and are skipped by
        // the catch without being scaled.
        TextView currentView = (TextView) content.getChildAt(i);
        RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
        // Integer scaling truncates. For example, wPixels 1080, wOriginal 720 and leftMargin
        // 20 give 30.
        if(currentLayoutParams.leftMargin > 0) currentLayoutParams.leftMargin = wPixels * currentLayoutParams.leftMargin / wOriginal;
        if(currentLayoutParams.topMargin > 0) currentLayoutParams.topMargin = wPixels * currentLayoutParams.topMargin / wOriginal;
        if(currentLayoutParams.width > 0) currentLayoutParams.width = wPixels * currentLayoutParams.width / wOriginal;
        if(currentLayoutParams.height > 0) currentLayoutParams.height = wPixels * currentLayoutParams.height / wOriginal;

        double currentSize = currentView.getTextSize();
        if(currentSize > 0) {
          // For example, wPixels 1080, wOriginal 720, text 20 px and fontProc 100 give 30 px.
          int newSize = (int) (wPixels * currentSize * fontProc / (wOriginal * 100));
          currentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    form = content;
    try {
      // The padding means a short tag still yields a "0" for every index read below. For example,
      // "Voda;120" gives Params[2] = "0".
      myTag = this.getTag() + ";0;0;0;0;0;0";
      String[] Params = myTag.split(";");
      NameParam = Params[0];
      Volts = MyValue(Params[1]);
      EditVolts = (EditText) form.findViewById(R.id.editVolts);
      btnPlusNapr = (Button) form.findViewById(R.id.buttonPlusNapr);
      btnMinusNapr = (Button) form.findViewById(R.id.buttonMinusNapr);
      checkBoxPeregrevOff = (CheckBox) form.findViewById(R.id.checkBoxPeregrevOff);
      checkBoxUseAvtonom = (CheckBox) form.findViewById(R.id.checkBoxUseAvtonom);
      seekBarTimeVoda = (SeekBar) form.findViewById(R.id.seekBarTimeVoda);
      textTimeVoda = (TextView) form.findViewById(R.id.textTimeVoda);

      // Bit 0: autonomous mode, remaining bits: time setting
      FlAvtonom = (int) MyValue(Params[2]);
      // For example, flags 7 check the box and set progress 3, which is 5 minutes. onClick packs
      // them back the same way.
      if( (FlAvtonom & 0x1) == 0x1 ) checkBoxUseAvtonom.setChecked(true); else checkBoxUseAvtonom.setChecked(false);
      seekBarTimeVoda.setProgress( (FlAvtonom >> 1) );

      View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
          // Reads the edit box first, so typed but unconfirmed values take part in the step.
          Volts = MyValue(EditVolts.getText().toString());
          switch (view.getId()) {
            case R.id.buttonMinusNapr:
              Volts-= 5;
              break;
            case R.id.buttonPlusNapr:
              Volts+= 5;
              break;
            case R.id.checkBoxPeregrevOff:
              if(checkBoxPeregrevOff.isChecked()) Volts = 300;
              else
                if(Volts == 300) Volts = 295;
              break;
          }
          ControlInterface();
        }
      };

      btnPlusNapr.setOnClickListener(onClickListener);
      btnMinusNapr.setOnClickListener(onClickListener);
      checkBoxUseAvtonom.setOnClickListener(onClickListener);
      checkBoxPeregrevOff.setOnClickListener(onClickListener);


      TextView.OnEditorActionListener onEditListeners= new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          switch (v.getId()) {
            case R.id.editVolts:
              Volts = MyValue(EditVolts.getText().toString());
              break;
          }
          // Only clamps and reformats. Enabling of the buttons is left unchanged here. Returning
          // true consumes the editor action.
          ControlValue();

          return true;
        }
      };

      EditVolts.setOnEditorActionListener(onEditListeners);
      seekBarTimeVoda.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
          // Keeps the minutes label in step while the bar is dragged.
          ControlInterface();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });


    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runs once after setup, so the first display already shows clamped values and the correct
    // enabled state.
    ControlInterface();

    return builder.setTitle(NameParam).setView(form)
        .setPositiveButton(android.R.string.ok, this)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  public void onClick(DialogInterface dialog, int which) {
    // The box is read again because text typed without an editor action has not yet reached Volts.
    Volts = MyValue(EditVolts.getText().toString());
    ControlValue();

    // Progress 3 with the box checked packs to 3*2 + 1 = 7.
    int avtonomFlags = seekBarTimeVoda.getProgress()*2 + (checkBoxUseAvtonom.isChecked() ? 1 : 0);

    // The host is found by name in its uppercase toString, and each check runs on its own. After
    // clamping, values of 50 or less send nothing. Volts is truncated to an int when passed on.
    String myActivity = getActivity().toString().toUpperCase(Locale.ROOT);
    if (Volts > 50)
    {
      if (myActivity.contains("DISTILLATIONACTIVITY"))
      {
        ((DistillationActivity) getActivity()).okClickedVoda((int) Volts, avtonomFlags);
      }
      if (myActivity.contains("DISTILLATIONACTIVFRAC"))
      {
        ((DistillationActivFrac) getActivity()).okClickedVoda((int) Volts, avtonomFlags);
      }
      if (myActivity.contains("RECTIFICATIONACTIVITY"))
      {
        ((RectificationActivity) getActivity()).okClickedVoda((int) Volts, avtonomFlags);
      }
      if (myActivity.contains("NBKACTIVITY"))
      {
        ((NBKActivity) getActivity()).okClickedVoda((int) Volts, avtonomFlags);
      }
      if (myActivity.contains("HLDACTIVITY"))
      {
        ((HLDActivity) getActivity()).okClickedVoda((int) Volts, avtonomFlags);
      }
    }
  }

  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
  }

  public interface OnLinkItemSelectedListener {
    public void onItemSelected(String str);
  }
}
