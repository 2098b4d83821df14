/*
 * Drives the alerts recipient dialog against the stub. First come saves that validation rejects
 * with a toast and no POST. Then an add, an edit, a delete and four more adds, each checked by
 * counting POSTs to the alerts endpoint and by reading the stub's stored recipients. save fills in
 * and submits whichever recipient dialog is open, sent waits for the POST count, and held takes a
 * snapshot of the server side. The POST count is cumulative, so each expected number depends on
 * every successful save before it.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garnelix.android.view.alerts.AlertRecipientDialog;
import com.garnelix.android.view.alerts.AlertsTabView;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecipientsTest {
    private static final String POST_ALERTS = "POST site.svc/site-home/alerts";
    /**
     * Assigned at the start of the test and read by the helpers, so save, sent and held work only
     * after the test has set them.
     */
    private Host host;
    private WebServiceStub stub;

    /**
     * Copies the first site's recipient list while holding the stub's lock. The assertions then
     * read a fixed snapshot even if the stub is still changing the list while it handles a
     * request.
     */
    private List<Map<String, String>> held() {
        synchronized (stub) {
            return List.copyOf(stub.account("anna@mail.example").sites.get(0).recipients);
        }
    }

    /** Fills the open recipient dialog, taps Save and returns the toast it gave, if any. */
    private String save(String name, String email, int typeId) {
        AlertRecipientDialog dialog = (AlertRecipientDialog) Host.dialog();
        // Clearing toasts first means a null return says this save showed no toast, rather than
        // returning an older one.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.alertRecipName)).setText(name);
        ((EditText) dialog.findViewById(R.id.alertRecipEmail)).setText(email);
        ((RadioButton) dialog.findViewById(typeId)).setChecked(true);
        dialog.findViewById(R.id.saveRecipient).performClick();
        // Pumping lets the click's handling finish before the latest toast is read.
        host.pump();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The wait needs exact equality with the running total, so the expected number must include
     * every earlier save that reached the server.
     */
    private void sent(int posts, String what) {
        host.waitFor(what, () -> stub.count(POST_ALERTS) == posts);
    }

    @Test
    public void recipientsAreAddedEditedAndDeletedOnTheServer() {
        stub = Host.startStub();
        host = new Host();
        AlertsTabView view = AlertsTest.openAlerts(host, stub);
        ListView list = (ListView) view.findViewById(R.id.recipientListAlerts);
        // The stub starts this account with Bob as its only recipient, so the list begins with one
        // row.
        host.waitFor("Bob", () -> list.getAdapter().getCount() == 1);

        view.findViewById(R.id.addRecipient).performClick();
        // The three rejected saves are a blank name, an email whose domain has no dot, and Bob's
        // email in different case. The last one shows the duplicate check ignores case. Each
        // rejection leaves the recipient dialog open, so the next save fills in the same dialog.
        assertEquals(view.getString(R.string.alerts_invalid_name), save(" ", "carol@mail.example", R.id.alertSnap));
        assertEquals(view.getString(R.string.alerts_invalid_email), save("Carol", "carol@mail", R.id.alertSnap));
        assertEquals(view.getString(R.string.alerts_emails_exists), save("Carol", "BOB@mail.example", R.id.alertSnap));
        // None of the rejected saves reached the server.
        assertEquals(0, stub.count(POST_ALERTS));
        save("Carol", "carol@mail.example", R.id.alertSnap);
        sent(1, "added recipient");
        // The Snap radio button is stored as type "TextAndImage"; further down, the PhoneOp button
        // is stored as "TextMessage".
        assertTrue(held().contains(Map.of("name", "Carol", "email", "carol@mail.example", "type", "TextAndImage")));

        host.waitFor("two rows", () -> list.getAdapter().getCount() == 2);
        // Row order is not fixed, so Carol's position is found from the row text. If row 0 starts
        // with "Carol" she is at 0, otherwise at 1.
        int carol = AlertsTest.rows(list).get(0).startsWith("Carol") ? 0 : 1;
        // Tapping a row opens the dialog filled in for editing, which the email check on the next
        // line confirms.
        list.performItemClick(list.getAdapter().getView(carol, null, list), carol, carol);
        assertEquals("carol@mail.example", ((EditText) Host.dialog().findViewById(R.id.alertRecipEmail)).getText().toString());
        save("Caroline", "carol@mail.example", R.id.alertPhoneOp);
        sent(2, "edited recipient");
        assertTrue(held().contains(Map.of("name", "Caroline", "email", "carol@mail.example", "type", "TextMessage")));

        // Reuses the index found before the edit. The delete goes through a confirmation dialog,
        // and only its positive button sends the POST.
        list.performItemClick(list.getAdapter().getView(carol, null, list), carol, carol);
        Host.dialog().findViewById(R.id.deleteRecipient).performClick();
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sent(3, "deleted recipient");
        // Only Bob is left.
        assertEquals(1, held().size());

        // Four more adds take the recipients from 1 to 5 and the POST total from 3 to 7, so sent
        // expects 4, 5, 6 and 7 in turn.
        for (int i = 1; i <= 4; i++) {
            view.findViewById(R.id.addRecipient).performClick();
            save("Guest " + i, "guest" + i + "@mail.example", R.id.alertText);
            sent(3 + i, "recipient " + i);
        }
        host.waitFor("five rows", () -> list.getAdapter().getCount() == 5);
        // With five recipients the add button is gone, so five is the most the screen lets the
        // user add.
        assertEquals(View.GONE, view.findViewById(R.id.addRecipient).getVisibility());
        assertEquals(5, held().size());
        host.shutdown();
        stub.stop();
    }
}
