/*
 * Dialog for adding a recipient when none is passed, or for editing and deleting an existing one.
 * The constructor wires the save, cancel and delete buttons to onClick and fills the fields and
 * message-type radio buttons from the recipient. Saving checks the name, the email format and
 * email uniqueness, then stores the recipient through the recipient manager and pushes alerts
 * through SiteService. Deleting opens a second confirmation dialog, which the overridden dismiss
 * also closes.
 */
package com.garnelix.android.view.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garnelix.android.R;
import com.garnelix.android.view.dialog.Dialogs;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Recipient;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.services.SiteService;

import java.util.List;

public class AlertRecipientDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Null means add mode; otherwise this is the recipient being edited, and its email is the key
     * used to delete it.
     */
    private Recipient recipient;
    /**
     * Held so that dismiss can close the confirmation too when this dialog closes first, for
     * example when the activity pauses.
     */
    private Dialog confirmDeleteDialog;
    private EditText nameEditText;
    private EditText mailEditText;
    private RadioButton textTypeRadioButton;
    private RadioButton snapshotTypeRadioButton;
    private RadioButton phoneOpRadioButton;


    public AlertRecipientDialog(Context context) {
        this(context, null);
    }

    public AlertRecipientDialog(Context context, Recipient recipient) {
        super(context, R.style.AlertDialog);
        this.context = context;
        this.recipient = recipient;

        setContentView(R.layout.alert_recipient_dialog);
        Button add = (Button) findViewById(R.id.saveRecipient);
        Button cancel = (Button) findViewById(R.id.cancelRecipient);
        Button delete = (Button) findViewById(R.id.deleteRecipient);
        add.setOnClickListener(this);
        cancel.setOnClickListener(this);
        delete.setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.alertRecipName);
        mailEditText = (EditText) findViewById(R.id.alertRecipEmail);
        textTypeRadioButton = (RadioButton) findViewById(R.id.alertText);
        // Text is preselected; in edit mode the branch below may check another type instead.
        textTypeRadioButton.setChecked(true); // by default

        snapshotTypeRadioButton = (RadioButton) findViewById(R.id.alertSnap);
        phoneOpRadioButton = (RadioButton) findViewById(R.id.alertPhoneOp);
        if (recipient == null) {
            setTitle(R.string.add_alert_recipient);
            // Add mode has nothing to delete, so the button is disabled; deleteRecip also ignores
            // a null recipient.
            delete.setEnabled(false);
        } else {
            setTitle(R.string.edit_alert_recipient);

            nameEditText.setText(recipient.name);
            mailEditText.setText(recipient.email);

            if (Recipient.MessageType.TEXT == recipient.messageType) {
                textTypeRadioButton.setChecked(true);
            } else if (Recipient.MessageType.SNAPSHOT == recipient.messageType) {
                snapshotTypeRadioButton.setChecked(true);
            } else {
                phoneOpRadioButton.setChecked(true);
            }
        }
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveRecipient:
                saveRecip();
                break;
            case R.id.deleteRecipient:
                deleteRecip();
                break;
            case R.id.cancelRecipient:
                dismiss();
                break;
        }
    }

    /**
     * The buttons are checked in order: text, then snapshot, and MOBILE_OPTIMIZED if neither is
     * checked.
     */
    private Recipient.MessageType getSelectedMessageType() {
        return textTypeRadioButton.isChecked() ? Recipient.MessageType.TEXT :
               snapshotTypeRadioButton.isChecked() ? Recipient.MessageType.SNAPSHOT :
               Recipient.MessageType.MOBILE_OPTIMIZED;
    }

	private void saveRecip() {

		// Input is trimmed before validation. The checks stop at the first failure, show a toast
		// and leave the dialog open for correction.
		String name = nameEditText.getText().toString().trim();
		String email = mailEditText.getText().toString().trim();

        Recipient.MessageType messageType = getSelectedMessageType();
		if (Utils.isBlank(name)) {
            Dialogs.showToast(context, context.getString(R.string.alerts_invalid_name));
        } else if (!Utils.isValidEmailFormat(email)) {
            Dialogs.showToast(context, context.getString(R.string.alerts_invalid_email));
        } else if (hasEmailConflict(email)) {
            Dialogs.showToast(context, context.getString(R.string.alerts_emails_exists));
		} else {
            Recipient newOne = new Recipient(name, email, messageType);
            // In edit mode the old entry is first deleted under its old email, so changing the
            // email does not leave the old record behind. If the email is unchanged, the same key
            // is simply deleted and then written again.
            if ( null != recipient ) {
                ManagerFacade.getInstance().getRecipientManager().delete(recipient.email);
            }
            ManagerFacade.getInstance().getRecipientManager().update(newOne);

            SiteService.getInstance().saveAlerts();
            dismiss();
		}
	}

	private boolean hasEmailConflict(String email) {
		boolean added = false;
		boolean edited = false;
		boolean emailAlreadyExist = isEmailAlreadyExist(email);
		
		if ( null == recipient ) {
			added =  true;
		}

		if ( null != recipient )  {
			edited = true;
		}
		
		if (( added && emailAlreadyExist ) || 
			( edited && ( !recipient.email.equalsIgnoreCase(email))
				&& emailAlreadyExist)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans every stored recipient with a case-insensitive comparison and stops at the first
	 * match.
	 */
	private boolean isEmailAlreadyExist( String email ) {
		List<Recipient> recipients = ManagerFacade.getInstance().getRecipientManager().getAll();
		for( Recipient existed: recipients ) {
			boolean matched = existed.email.equalsIgnoreCase(email);
			if ( matched ) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Does nothing in add mode. On confirmation it deletes the recipient by email, saves alerts
	 * and dismisses this dialog, which also closes the confirmation; declining closes only the
	 * confirmation.
	 */
	void deleteRecip() {
        if (recipient != null) {
            DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        ManagerFacade.getInstance().getRecipientManager().delete(recipient.email);
                        SiteService.getInstance().saveAlerts();
                        dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure?");
            builder.setPositiveButton(context.getString(android.R.string.yes), dcl);
            builder.setNegativeButton(context.getString(android.R.string.no), dcl);

            confirmDeleteDialog = builder.show();
        }
	}

    /**
     * Closes any open confirmation first so it cannot outlive this dialog.
     */
    @Override
    public void dismiss() {
        if (confirmDeleteDialog != null) {
            confirmDeleteDialog.dismiss();
        }
        super.dismiss();
    }
}
