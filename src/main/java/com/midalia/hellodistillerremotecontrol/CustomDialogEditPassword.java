/*
 * Shows a two-field password dialog with the old-password field pre-filled from the fragment's
 * tag, and on OK passes both entered strings to MainActivity.okClickedChangePassword.
 * onCreateDialog inflates the layout, rescales its children from the intent's width and font
 * extras, and looks up the two fields that onClick later reads. ControlValue is empty, so
 * ContolInterface has no effect on the form.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class CustomDialogEditPassword extends DialogFragment implements DialogInterface.OnClickListener{
	private View form=null;
	String myTag;
	int UprNasosNBK=0;
	EditText editOldPassword,editNewPassword;   
	public void ControlValue(){

	}
	public void ContolInterface() {
		ControlValue();
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout childLayout = (RelativeLayout) inflater.inflate(R.layout.input_edit_password, null,false);
		
		int fontProc=getActivity().getIntent().getIntExtra("fontProc", 100);
		int wOriginal=getActivity().getIntent().getIntExtra("wOriginal", 100);
		int wPixels=getActivity().getIntent().getIntExtra("wPixels", 100);
		
		// Same scaling as the PVK dialog: positive margins and sizes are scaled by wPixels over
		// wOriginal, vertically too. Children that are not TextViews fail the cast
		// and are skipped.
		for (int i = 0; i < childLayout.getChildCount(); i++) {
			try {
				// Children that are not TextViews, or whose params are not RelativeLayout params,
				// throw here and keep their layout sizes.
				TextView c = (TextView) childLayout.getChildAt(i);
				LayoutParams currentParams = (LayoutParams) c.getLayoutParams();
				if (currentParams.leftMargin > 0)
					currentParams.leftMargin = currentParams.leftMargin * wPixels	/ wOriginal;
				if (currentParams.topMargin > 0)
					currentParams.topMargin = currentParams.topMargin * wPixels / wOriginal;
				if (currentParams.width > 0)
					currentParams.width = currentParams.width * wPixels	/ wOriginal;
				if (currentParams.height > 0)
					currentParams.height = currentParams.height * wPixels / wOriginal;
				if (c.getTextSize() > 0) {
					c.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (c.getTextSize() * (double)wPixels * fontProc	/ (wOriginal * 100)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		form = childLayout;

		try {
			// The tag passed when the fragment was shown serves as the current password.
			myTag = getTag();
			
			editNewPassword = (EditText)form.findViewById(R.id.editTextNewPassword);
			editOldPassword = (EditText)form.findViewById(R.id.editTextOldPassword);
			    
			// Pre-filling means the user normally only types the new password, though the old one
			// can still be edited.
			editOldPassword.setText(myTag);
			
			
			} catch (Exception e)	{
			e.printStackTrace();
		}

		ContolInterface() ;
        return builder
        		.setTitle(getString(R.string.textChangePassword))
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    };

    public void onClick(DialogInterface dialog, int which) {
    	((MainActivity)getActivity()).okClickedChangePassword(editOldPassword.getText().toString(),editNewPassword.getText().toString());
    };
	
	@Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    };

}
