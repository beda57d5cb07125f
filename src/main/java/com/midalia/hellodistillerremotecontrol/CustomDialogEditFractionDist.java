/*
 * Shows a dialog for editing one table row's angle and power, plus a temperature, a time or a
 * volume mode, and hands the result to the target fragment. onCreateDialog scales the inflated
 * layout to the screen width and parses the fragment tag into the working fields. It then wires
 * one click listener and one editor listener; both update those fields and then call
 * ContolInterface, which clamps and reformats them through ControlValue and enables the controls
 * of the chosen mode. The mode travels inside Temp: a negative value means time mode with the time
 * as its magnitude, 125 means volume mode, and anything else is a temperature; onClick rebuilds
 * that encoding when OK is pressed.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CustomDialogEditFractionDist extends DialogFragment implements DialogInterface.OnClickListener
{
    /**
     * Row number parsed from the first tag field; it is returned decremented as the NumStr extra.
     */
    int NumStr;
    /**
     * Inflated layout; every view lookup goes through it.
     */
    private View form = null;
    /**
     * Working values shared by both listeners, ControlValue and onClick. Time only matters in time
     * mode, where it replaces Temp on return.
     */
    double Power, Temp, Time,Angle;
    String  myTag;
    /**
     * Dialog title: a string resource followed by the row number.
     */
    public String NameParam;
    EditText EditPower,EditTemp,EditTime,EditAngle;
    Button btnPlusPower,btnMinusPower,btnPlusPower10,btnMinusPower10,
            btnPlusTemp,btnMinusTemp,btnPlusTemp10,btnMinusTemp10,
            btnPlusTime, btnMinusTime,btnPlusTime10,btnMinusTime10,
            btnPlusAngle,btnMinusAngle,btnPlusAngle10,btnMinusAngle10,btnTest;
    RadioButton radioButtonTemp,radioButtonTime,radioButtonVolume ;
    TextView textPower ;
    /**
     * Parses text that may use either decimal separator: "12,5" first becomes "12.5" and parses as
     * 12.5. If both the comma-to-dot and the dot-to-comma attempts throw, the first exception is
     * printed and 0 is returned, so bad input becomes zero rather than an error.
     */
    public double MyValue(String Value)
    {
        double out;
        try
        {
            out = Double.valueOf(Value.replace(",","."));
        }
        catch (Exception e)
        {
            try
            {
                out = Double.valueOf(Value.replace(".",","));
            }
            catch (Exception ee)
            {
                e.printStackTrace();	out = 0  ;
            }
        }
        return out;
    }

    /**
     * Clamps every value to its range (Temp 0..125, Power and Time 0..32000, Angle 0..250) and
     * rewrites the edit fields, so the fields always show the clamped value. In temperature mode
     * Temp stays below 125, the volume-mode marker.
     */
    public void ControlValue()
    {
        if(Temp <0){Temp = 0;}
        if(Temp >125){Temp = 125;}
        if(Temp ==125 && radioButtonTemp.isChecked()){Temp = 124;}
        if(Power <0){Power = 0;}
        if(Power >32000){Power = 32000;}
        if(Time <0){Time = 0;}
        if(Time >32000){Time = 32000;}
        if(Angle <0){Angle = 0;}
        if(Angle >250){Angle = 250;}
        // Temp keeps one decimal and the others none, e.g. Power 150.6 shows as 151.
        EditTemp.setText(MyFormat(Temp, 1));
        EditTime.setText(MyFormat(Time, 0));
        EditPower.setText(MyFormat(Power, 0));
        EditAngle.setText(MyFormat(Angle, 0));
    }

    /**
     * Needs to run after every value change. It clamps and rewrites all four fields through
     * ControlValue, then enables the temperature controls only in temperature mode and the time
     * controls only in time mode, so volume mode leaves both disabled. Angle and power controls
     * are not touched here.
     */
    public void ContolInterface()
    {
        ControlValue();
        if(radioButtonTemp.isChecked()) {
            btnPlusTemp10.setEnabled(true);
            btnPlusTemp.setEnabled(true);
            btnMinusTemp10.setEnabled(true);
            btnMinusTemp.setEnabled(true);
            EditTemp.setEnabled(true);
        }
        else{
            btnPlusTemp10.setEnabled(false);
            btnPlusTemp.setEnabled(false);
            btnMinusTemp10.setEnabled(false);
            btnMinusTemp.setEnabled(false);
            EditTemp.setEnabled(false);
        }

        if(radioButtonTime.isChecked()) {
            btnPlusTime10.setEnabled(true);
            btnPlusTime.setEnabled(true);
            btnMinusTime10.setEnabled(true);
            btnMinusTime.setEnabled(true);
            EditTime.setEnabled(true);
        }
        else{
            btnPlusTime10.setEnabled(false);
            btnPlusTime.setEnabled(false);
            btnMinusTime10.setEnabled(false);
            btnMinusTime.setEnabled(false);
            EditTime.setEnabled(false);
        }

    }

    /**
     * Formats with String.format in the default locale, so the separator may be a comma; MyValue
     * accepts either form when the text is read back. Only 0, 1 or 2 digits are handled, e.g.
     * 78.04 with one digit gives "78.0"; any other NumDigits, or a failure, yields "0".
     */
    public String MyFormat(Double d, int NumDigits)
    {
        String Out = "0";
        try
        {
            if(NumDigits==0)
            {	Out=String.format("%.0f",d);}
            if(NumDigits==1)
            {	Out=String.format("%.1f",d);}
            if(NumDigits==2)
            {	Out=String.format("%.2f",d);}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Out = "0";
        }
        return Out;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)

    {  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        RelativeLayout layout=(RelativeLayout)getActivity().getLayoutInflater()
                .inflate(R.layout.input_edit_fraction_dist, null, false);
        // The three extras default to 100 when the starting intent lacks them, which makes the
        // width ratio 1 and the font percentage 100.
        int fontProc=getActivity().getIntent().getIntExtra("fontProc",100);
        int wOriginal=getActivity().getIntent().getIntExtra("wOriginal",100);
        int wPixels=getActivity().getIntent().getIntExtra("wPixels",100);
        double fontSize; TextView txt;
        RelativeLayout.LayoutParams relParams;
        // scale the child views and their fonts to the current screen width
        for( int s=0 ; s<layout.getChildCount(); s++)
        {
            try{
                // Each child is cast to TextView; a child of another type throws here, and the
                // empty catch leaves it unscaled.
                txt=(TextView) layout.getChildAt(s);
                relParams=(RelativeLayout.LayoutParams) txt.getLayoutParams();
                // Horizontal values are multiplied by wPixels/wOriginal with integer division, e.g. a
                // margin of 40 at 720 wide becomes 40*1080/720 = 60 on a 1080 screen. Only
                // positive values are scaled, so MATCH_PARENT and WRAP_CONTENT stay as they are.
                if(relParams.leftMargin>0){relParams.leftMargin = relParams.leftMargin*wPixels/wOriginal;}
                // Vertical values use the same ratio wPixels/wOriginal.
                if(relParams.topMargin>0){relParams.topMargin = relParams.topMargin*wPixels/wOriginal;}
                if(relParams.width>0){relParams.width = relParams.width*wPixels/wOriginal;}
                if(relParams.height>0){relParams.height = relParams.height*wPixels/wOriginal;}
                fontSize=txt.getTextSize() ;
                if(fontSize>0)
                {
                    // getTextSize returns pixels, so the new pixel size is that value times the
                    // width ratio and the fontProc percentage, truncated: 30 px with wPixels 1080,
                    // wOriginal 720 and fontProc 100 gives 30*1080*100/100/720 = 45.
                    float textSize =(int)(fontSize * wPixels * fontProc / 100 / wOriginal );

                    try{txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);}
                    catch (Exception e){
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        form = layout;
        try
        {
            myTag = this.getTag();
            // The tag holds ';'-separated fields: row number, angle, power and temperature. Six
            // "0" fields are appended so a short tag still yields indexes 1 to 3, e.g. "3;45"
            // gives angle 45, power 0 and temp 0.
            myTag += ";0;0;0;0;0;0" ;
            String[] myStr = myTag.split(";");
            NameParam = myStr[0];
            // A non-numeric first field throws here, and the outer catch then skips all the view
            // lookups and listener wiring below.
            NumStr = Integer.valueOf(NameParam);
            NameParam = getString(R.string.textStrTable) + NameParam;
            Angle = MyValue(myStr[1]);
            Power = MyValue(myStr[2]);
            Temp = MyValue(myStr[3]);
            EditTemp = (EditText) form.findViewById(R.id.editTemp);
            EditPower = (EditText) form.findViewById(R.id.editPower);
            EditAngle = (EditText) form.findViewById(R.id.editAngle);
            EditTime = (EditText) form.findViewById(R.id.editTime);
            btnPlusTemp= (Button) form.findViewById(R.id.buttonPlusTemp);
            btnMinusTemp= (Button) form.findViewById(R.id.buttonMinusTemp);
            btnPlusTemp10= (Button) form.findViewById(R.id.buttonPlus10Temp);
            btnMinusTemp10= (Button) form.findViewById(R.id.buttonMinus10Temp);

            btnPlusAngle= (Button) form.findViewById(R.id.buttonPlusAngle);
            btnMinusAngle= (Button) form.findViewById(R.id.buttonMinusAngle);
            btnPlusAngle10= (Button) form.findViewById(R.id.buttonPlus10Angle);
            btnMinusAngle10= (Button) form.findViewById(R.id.buttonMinus10Angle);

            btnPlusPower= (Button) form.findViewById(R.id.buttonPlusPower);
            btnMinusPower= (Button) form.findViewById(R.id.buttonMinusPower);
            btnPlusPower10= (Button) form.findViewById(R.id.buttonPlus10Power);
            btnMinusPower10= (Button) form.findViewById(R.id.buttonMinus10Power);

            btnPlusTime= (Button) form.findViewById(R.id.buttonPlusTime);
            btnMinusTime= (Button) form.findViewById(R.id.buttonMinusTime);
            btnPlusTime10= (Button) form.findViewById(R.id.buttonPlus10Time);
            btnMinusTime10= (Button) form.findViewById(R.id.buttonMinus10Time);
            
            btnTest = (Button) form.findViewById(R.id.buttonTestAngle);

            radioButtonTemp= (RadioButton) form.findViewById(R.id.radioButtonTemp);
            radioButtonTime= (RadioButton) form.findViewById(R.id.radioButtonTime);
            radioButtonVolume= (RadioButton) form.findViewById(R.id.radioButtonVolume);

            textPower= (TextView) form.findViewById(R.id.textView25);
            // A power of -1 in the tag hides the power field, its four buttons and its label.
            if(Power==-1)      // есть ли концентрация в  дистилляте 2
            {
                EditPower.setVisibility(View.INVISIBLE);
                btnPlusPower.setVisibility(View.INVISIBLE);
                btnPlusPower10.setVisibility(View.INVISIBLE);
                btnMinusPower.setVisibility(View.INVISIBLE);
                btnMinusPower10.setVisibility(View.INVISIBLE);
                textPower.setVisibility(View.INVISIBLE);
            }
            // All three radio buttons are cleared first, then one is set from Temp. A tag
            // temperature of -30 gives time mode with Time 30 and Temp 0; exactly 125 gives volume
            // mode; any other value gives temperature mode.
            radioButtonTime.setChecked(false);
            radioButtonVolume.setChecked(false);
            radioButtonTemp.setChecked(false);
            if(Temp<0){Time = -Temp;Temp = 0;radioButtonTime.setChecked(true);}
            else if(Temp == 125){radioButtonVolume.setChecked(true);}
            else {radioButtonTemp.setChecked(true);}
            if(Temp == 125){radioButtonVolume.setChecked(true);}
            View.OnClickListener myOcl4 = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // All four fields are reread before the step is applied, so text typed without
                    // pressing the editor action is kept.
                    Temp = MyValue(EditTemp.getText().toString());
                    Time = MyValue(EditTime.getText().toString());
                    Power = MyValue(EditPower.getText().toString());
                    Angle = MyValue(EditAngle.getText().toString());

                    switch (v.getId())
                    {
                        // Steps are 0.1 and 1 for temperature, 1 and 10 for angle, 10 and 100 for
                        // power, and 1 and 10 for time. A step past a limit is pulled back by
                        // ControlValue, e.g. Angle 245 plus 10 ends at 250.
                        case R.id.buttonPlusTemp:
                            Temp += 0.1 ;
                            break;
                        case R.id.buttonMinusTemp:
                            Temp -= 0.1 ;
                            break;
                        case R.id.buttonPlus10Temp:
                            Temp += 1 ;
                            break;
                        case R.id.buttonMinus10Temp:
                            Temp -= 1 ;
                            break;
                        case R.id.buttonPlusAngle:
                            Angle += 1 ;
                            break;
                        case R.id.buttonMinusAngle:
                            Angle -= 1 ;
                            break;
                        case R.id.buttonPlus10Angle:
                            Angle += 10 ;
                            break;
                        case R.id.buttonMinus10Angle:
                            Angle -= 10 ;
                            break;
                        case R.id.buttonPlusPower:
                            Power += 10 ;
                            break;
                        case R.id.buttonMinusPower:
                            Power -= 10 ;
                            break;
                        case R.id.buttonPlus10Power:
                            Power += 100 ;
                            break;
                        case R.id.buttonMinus10Power:
                            Power -= 100 ;
                            break;
                        case R.id.buttonPlusTime:
                            Time += 1 ;
                            break;
                        case R.id.buttonMinusTime:
                            Time -= 1 ;
                            break;
                        case R.id.buttonPlus10Time:
                            Time += 10 ;
                            break;
                        case R.id.buttonMinus10Time:
                            Time -= 10 ;
                            break;
                        case R.id.buttonTestAngle:
                            // The host activity is recognised from the upper-cased text of its
                            // toString, which by default contains the class name. The current
                            // angle, truncated to int, is passed to that activity's toStackValue.
                            String myActivity = getActivity().toString().toUpperCase(Locale.ROOT);
                            if(myActivity.contains("DISTILLATIONACTIVITY"))
                                ((DistillationActivity)getActivity()).toStackValue(1, 0, 3123, (int)Angle, 3);    // id =3123
                            if(myActivity.contains("DISTILLATIONACTIVFRAC"))
                                ((DistillationActivFrac)getActivity()).toStackValue(1, 0, 3123, (int)Angle, 3);    // id =3123
                            if(myActivity.contains("RECTIFICATIONACTIVITY"))
                                ((RectificationActivity)getActivity()).toStackValue(1, 0, 3123, (int)Angle, 3);    // id =3123
                            break;
                        // The other radio buttons are unchecked by hand, so only the clicked one
                        // stays checked. Leaving volume mode moves Temp from 125 to 124, so the
                        // value no longer reads as the volume marker.
                        case R.id.radioButtonTemp:
                            if(Temp==125){Temp=124;}
                            radioButtonTime.setChecked(false);
                            radioButtonVolume.setChecked(false);
                            break;
                        case R.id.radioButtonVolume:
                            // Volume mode is stored as Temp 125, which is also the value sent back
                            // for this mode.
                            Temp=125;
                            radioButtonTemp.setChecked(false);
                            radioButtonTime.setChecked(false);
                            break;
                        case R.id.radioButtonTime:
                            radioButtonTemp.setChecked(false);
                            radioButtonVolume.setChecked(false);
                            break;
                        default:break;
                    }
                    // Clamps, reformats and updates which controls are enabled for the new mode.
                    ContolInterface();
                }
            };
            btnPlusTemp.setOnClickListener(myOcl4);
            btnPlusTemp10.setOnClickListener(myOcl4);
            btnMinusTemp.setOnClickListener(myOcl4);
            btnMinusTemp10.setOnClickListener(myOcl4);
            btnPlusTime.setOnClickListener(myOcl4);
            btnPlusTime10.setOnClickListener(myOcl4);
            btnMinusTime.setOnClickListener(myOcl4);
            btnMinusTime10.setOnClickListener(myOcl4);
            btnPlusAngle.setOnClickListener(myOcl4);
            btnPlusAngle10.setOnClickListener(myOcl4);
            btnMinusAngle.setOnClickListener(myOcl4);
            btnMinusAngle10.setOnClickListener(myOcl4);
            btnPlusPower.setOnClickListener(myOcl4);
            btnPlusPower10.setOnClickListener(myOcl4);
            btnMinusPower.setOnClickListener(myOcl4);
            btnMinusPower10.setOnClickListener(myOcl4);
            btnTest.setOnClickListener(myOcl4);
            radioButtonTime.setOnClickListener(myOcl4);
            radioButtonTemp.setOnClickListener(myOcl4);
            radioButtonVolume.setOnClickListener(myOcl4);
            TextView.OnEditorActionListener myEdit=new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Only the field whose action fired is reread; returning true consumes the
                    // action.
                    switch (v.getId())
                    {
                        case R.id.editTemp: Temp = MyValue(EditTemp.getText().toString()); break;
                        case R.id.editTime: Time = MyValue(EditTime.getText().toString()); break;
                        case R.id.editAngle:
                            Angle =  MyValue(EditAngle.getText().toString());
                            break;
                        case R.id.editPower: Power = MyValue(EditPower.getText().toString()); break;
                        default: break;
                    }
                    ContolInterface();
                        return true;
                }
            };
            EditTemp.setOnEditorActionListener(myEdit);
            EditTime.setOnEditorActionListener(myEdit);
            EditAngle.setOnEditorActionListener(myEdit);
            EditPower.setOnEditorActionListener(myEdit);
            radioButtonTime.setOnEditorActionListener(myEdit);
            radioButtonTemp.setOnEditorActionListener(myEdit);
            radioButtonVolume.setOnEditorActionListener(myEdit);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs once before the dialog is shown, so the initial values are clamped and formatted
        // and the enabled controls match the mode taken from the tag.
        ContolInterface();

        // Cancel has no listener, so cancelling sends nothing back; OK calls onClick below.
        return builder.setTitle(NameParam)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
    public interface OnLinkItemSelectedListener
    {
        void onItemSelected(String link);
    }
    @Override
    public void onDismiss (DialogInterface dialog)
    {
        super.onDismiss (dialog);
    }
    @Override
    public void onCancel (DialogInterface dialog)
    {
        super.onCancel (dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // do user parameter reconciliation in this function
        Intent intent=new Intent();

        // The fields are reread and clamped so the result matches what was last typed, even when
        // no editor action fired.
        Temp = MyValue(EditTemp.getText().toString());
        Time = MyValue(EditTime.getText().toString());
        Power = MyValue(EditPower.getText().toString());
        Angle = MyValue(EditAngle.getText().toString());
        ContolInterface();
        // The row number from the tag is sent back decremented, e.g. tag row 3 is returned as 2.
        intent.putExtra("NumStr",NumStr-1);
        // Time mode is encoded back into temp as a negative number, so Time 30 sends -30; volume
        // mode sends 125, and temperature mode sends the temperature itself.
        if(radioButtonTime.isChecked()){Temp = -Time;}
        intent.putExtra("temp",Temp);
        intent.putExtra("Power",Power);
        intent.putExtra("Angle",Angle);
        try
        {
            // The result goes to the target fragment's onActivityResult with RESULT_OK; if no
            // target is set, the call throws and the exception is only printed.
            Fragment fragment =  getTargetFragment();
            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
