/*
 * Edits one alert recipient for the current site, either a fresh one or a copy of an existing
 * entry chosen by index. onCreate reads the "newrecip" and "recipindex" extras, fills the name and
 * email fields and checks the radio button that matches the recipient type, while onCheckedChanged
 * keeps checkedTypeId in step with the radio group. On save, onClick copies the form back into the
 * recipient, asks it to validate itself and hands it to RecipientManager as an add or an update.
 * Delete only opens a Yes/No confirmation that is handled by DeleteRecipientListener.
 */
package com.garnelix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnelix.sdk.core.managers.RecipientManager;
import com.garnelix.sdk.core.managers.SiteManager;
import com.garnelix.sdk.core.model.AlertRecipient;

public class AlertRecipientView extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Id of the checked type button. Save maps it to a TYPES entry, and any id other than the text
     * or snap button falls through to TYPES[2].
     */
    private int checkedTypeId;
    /**
     * Working object being edited. For an existing recipient it is a new AlertRecipient built from
     * the site's entry, so edits reach the site list only through updateRecipient.
     */
    private AlertRecipient recipient = null;
    private RadioGroup recipientTypeGroup;
    private RadioButton textTypeButton = null;
    private RadioButton snapTypeButton = null;
    private RadioButton phoneOpTypeButton = null;
    private EditText nameInput = null;
    private EditText emailInput = null;
    private Intent intent = null;
    /**
     * Position of the edited recipient in currentSite.recipients, read from the "recipindex"
     * extra. It is set only when editing an existing recipient.
     */
    int selectedIndex;
    /**
     * Taken from the "newrecip" extra, which defaults to true, so a launch without extras creates
     * a new recipient.
     */
    Boolean newRecipient;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkedTypeId = checkedId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.saveRecipient:
            // saving in data model here
            if (checkedTypeId == textTypeButton.getId()) {
                recipient.type = AlertRecipient.TYPES[0];
            } else if (checkedTypeId == snapTypeButton.getId()) {
                recipient.type = AlertRecipient.TYPES[1];
            } else {
                recipient.type = AlertRecipient.TYPES[2];
            }

            recipient.name = nameInput.getText().toString();
            // check for empty string
            if (recipient.name.length() <= 0 || recipient.name == null) {
                recipient.name = "";
            }
            recipient.email = emailInput.getText().toString();
            // check for empty string
            if (recipient.email.length() <= 0 || recipient.email == null) {
                recipient.email = "";
            }

            // validate the name and email here
            String msg = recipient.validate();
            // A non-null message means validation failed: the dialog shows it and the screen stays
            // open so the user can correct the input.
            if (msg != null) {
                DialogHelper.showAlert(this, "", msg);
            } else {
                if (newRecipient) {
                    RecipientManager.getInstance().addRecipient(recipient);
                } else {
                    // The site's original entry at selectedIndex is passed together with the
                    // edited copy, so the manager receives both the old and the new values.
                    RecipientManager.getInstance().updateRecipient(
                            (AlertRecipient) SiteManager.getInstance().currentSite.recipients.get(selectedIndex),
                            recipient);
                }

                // The screen closes only after a successful add or update.
                finish();
            }

            break;
        case R.id.cancelRecipient:
            finish();
            break;
        case R.id.deleteRecipient:
            // check if its a new recip or not, just a double safety
            if (!newRecipient) {
                // The listener receives this activity so the confirmed delete can act on it. "No"
                // is wired to the same listener.
                DeleteRecipientListener dialogClickListener = new DeleteRecipientListener(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addeditrecipient);
        intent = getIntent();
        newRecipient = intent.getBooleanExtra("newrecip", true);

        View view = findViewById(R.id.saveRecipient);
        view.setOnClickListener(this);

        // add some listeners here
        view = findViewById(R.id.cancelRecipient);
        view.setOnClickListener(this);

        view = findViewById(R.id.deleteRecipient);
        view.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.alertRecipName);
        emailInput = (EditText) findViewById(R.id.alertRecipEmail);

        // add listeners here
        recipientTypeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        recipientTypeGroup.setOnCheckedChangeListener(this);

        textTypeButton = (RadioButton) findViewById(R.id.alertText);
        snapTypeButton = (RadioButton) findViewById(R.id.alertSnap);
        phoneOpTypeButton = (RadioButton) findViewById(R.id.alertPhoneOp);

        if (!newRecipient) {
            // The index falls back to 0 when the extra is absent, which selects the first
            // recipient.
            selectedIndex = intent.getIntExtra("recipindex", 0);
            recipient = new AlertRecipient(
                    (AlertRecipient) SiteManager.getInstance().currentSite.recipients.get(selectedIndex));

            if (recipient.name != null) {
                // The stored name and email go through Html.fromHtml, so markup or entities in
                // them appear as rendered text in the field.
                nameInput.setText(Html.fromHtml(recipient.name));
            }

            if (recipient.email != null) {
                emailInput.setText(Html.fromHtml(recipient.email));
            }

            // Type matching ignores case. A type equal to neither TYPES[0] nor TYPES[1] selects
            // the phone-op button.
            if (recipient.type.equalsIgnoreCase(AlertRecipient.TYPES[0])) {
                checkedTypeId = textTypeButton.getId();
                textTypeButton.setChecked(true);
            } else if (recipient.type.equalsIgnoreCase(AlertRecipient.TYPES[1])) {
                checkedTypeId = snapTypeButton.getId();
                snapTypeButton.setChecked(true);
            } else {
                checkedTypeId = phoneOpTypeButton.getId();
                phoneOpTypeButton.setChecked(true);
            }
        } else {
            // create a new recipient
            recipient = new AlertRecipient();
            nameInput.setText("");
            emailInput.setText("");
            textTypeButton.setChecked(true);
            // checkedTypeId is also assigned directly, so a save without touching the radio group
            // maps to TYPES[0].
            checkedTypeId = textTypeButton.getId();
        }
    }
}
