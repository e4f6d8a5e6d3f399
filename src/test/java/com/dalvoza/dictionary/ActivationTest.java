package com.dalvoza.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.dictionary.activity.ActivationProcessActivity;
import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.fragement.activation.ActivationFragment;
import com.dalvoza.dictionary.fragement.activation.LoginFragment;
import com.dalvoza.dictionary.prop.Statics;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/**
 * Activation and payment, as a new user meets them from Main's activation button.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private WebService service;
    private AppManag appManag;
    private ActivationProcessActivity activation;

    @Before
    public void start() throws Exception {
        service = Device.setUp();
        appManag = new AppManag(Device.context());
    }

    @Test
    public void signingInRegistersTheAccountAndOpensTheOptions() throws Exception {
        open();
        assertTrue(page() instanceof LoginFragment);
        View signIn = view(R.id.sign_in_button);

        signIn.performClick();
        // The button hides while the sign-in is under way.
        assertEquals(View.GONE, signIn.getVisibility());
        assertTrue(shown().contains("Loading.."));
        Intent account = new Intent().putExtra("id", "u1").putExtra("display_name", "Asha")
                .putExtra("email", "asha@example.com");
        // Answers the sign-in activity that the button started, with the account's id, name and
        // email as extras.
        shadowOf(activation).receiveResult(shadowOf(activation).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, account);

        waitForPage("Activation options");
        assertEquals(View.VISIBLE, view(R.id.bill_activate_options).getVisibility());
        assertEquals("u1", appManag.getValues(AppManag.Keys.USER_ID));
        assertEquals("asha@example.com", appManag.getValues(AppManag.Keys.EMAIL));
        assertEquals("Asha", appManag.getValues(AppManag.Keys.NAME));
        assertNotNull(appManag.getValues(AppManag.Keys.DEVICE_ID));
        assertEquals("asha@example.com", service.users.get("u1").getString("email"));
    }

    @Test
    public void aFailedSignInOrRegistrationShowsItsMessage() throws Exception {
        open();
        View signIn = view(R.id.sign_in_button);
        signIn.performClick();

        // A cancelled sign-in shows the failure and brings the button back for another try.
        shadowOf(activation).receiveResult(shadowOf(activation).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertTrue(shown().contains("Google Authentication failed.."));
        assertEquals(View.VISIBLE, signIn.getVisibility());

        // The sign-in now succeeds, but the server answers with a web page instead of JSON. Saving
        // therefore fails and the login page stays.
        Device.pointAtAPage();
        signIn.performClick();
        shadowOf(activation).receiveResult(shadowOf(activation).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("id", "u1").putExtra("display_name", "Asha")
                        .putExtra("email", "asha@example.com"));

        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown().contains("Saving failed..");
            }
        });
        assertTrue(page() instanceof LoginFragment);
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }

    @Test
    public void buyingACodeShowsTheUnpaidBill() throws Exception {
        // With a user id already stored, the activation opens on the options and not the login
        // page.
        appManag.updateOrInsert(AppManag.Keys.USER_ID, "u1");
        open();
        view(R.id.bill_option).performClick();
        waitForPage("Payment");
        // 5000.0 is the price shown for one code; a quantity of 2 gives 10000.0 below.
        assertTrue(text(R.id.payment_info).contains("5000.0"));
        EditText quantity = (EditText) view(R.id.bill_quantities);

        // An empty quantity and a 0 are both refused. The reset makes the second assertion see a
        // new toast, not the first one again.
        view(R.id.bill_event).performClick();
        assertEquals("Please enter a correct quantity number", ShadowToast.getTextOfLatestToast());
        quantity.setText("0");
        ShadowToast.reset();
        view(R.id.bill_event).performClick();
        assertEquals("Please enter a correct quantity number", ShadowToast.getTextOfLatestToast());
        quantity.setText("2");
        // The total follows the field as it changes: 2 × 5000.0.
        assertEquals("Total amount: 10000.0", text(R.id.payment_amount));
        view(R.id.bill_event).performClick();

        waitForPage("Payment information");
        String code = appManag.getValues(AppManag.Keys.ACTIVATION_CODE);
        assertEquals(2, service.bills.get(code).getInt("quantity"));
        WebView bill = (WebView) view(R.id.billing_completed_webview);
        // The page has loaded.
        shadowOf(bill).getWebViewClient().onPageFinished(bill, null);
        assertTrue(bill.isShown());
        assertTrue(shadowOf(bill).getLastLoadData().data.contains("Not paid yet"));
        assertNotNull(appManag.getValues(AppManag.Keys.PAYMENT_INFO));
        // Done returns to Main.
        view(R.id.payment_done).performClick();
        assertEquals(Main.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());

        // A later start opens on the payment page.
        activation = Device.start(new Intent(Device.context(), ActivationProcessActivity.class));
        assertEquals("Payment information", ((ActivationFragment) page()).getTitle());
    }

    @Test
    public void anActivationCodeIsRefusedByTheLicenceServer() throws Exception {
        appManag.updateOrInsert(AppManag.Keys.USER_ID, "u1");
        open();
        view(R.id.activate_option).performClick();
        waitForPage("Activation");

        // The code is checked before the nick name, and each empty field has its own toast.
        view(R.id.activate_event).performClick();
        assertEquals("Please enter activation code", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.activation_code)).setText("C0DE1234");
        view(R.id.activate_event).performClick();
        assertEquals("Please enter your nick name", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.nick_name)).setText("asha");
        view(R.id.activate_event).performClick();

        // The licence server's refusal arrives asynchronously. The form stays open and the status
        // keeps the "D" that setUp gave it.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown().contains("The activation code C0DE1234 is not valid.");
            }
        });
        assertEquals(View.VISIBLE, view(R.id.activation_code_form).getVisibility());
        assertEquals("D", Statics.APP_STATUS);
    }

    @Test
    public void backGoesToThePreviousPageThenToMain() throws Exception {
        appManag.updateOrInsert(AppManag.Keys.USER_ID, "u1");
        open();
        view(R.id.activate_option).performClick();
        waitForPage("Activation");

        // Each back steps one page down the list of pages. From the first page, back starts Main
        // and finishes.
        activation.onBackPressed();
        assertEquals("Activation options", ((ActivationFragment) page()).getTitle());
        activation.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activation.isFinishing());
    }

    /**
     * Opens the activation screen from Main's activation button.
     */
    private void open() throws Exception {
        // Launch goes through the loading screen to Main, and the activation button there starts
        // the activation screen.
        Activity main = Device.launch();
        main.findViewById(R.id.activation_button).performClick();
        activation = Device.next(main);
    }

    /**
     * The page shown is the last one in fragmentsInterfaceList.
     */
    private Object page() {
        return activation.fragmentsInterfaceList.get(activation.fragmentsInterfaceList.size() - 1);
    }

    private View view(int id) {
        return ((ActivationProcessActivity.FragmentsInterface) page()).getFragment().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String shown() {
        return Device.shown(((ActivationProcessActivity.FragmentsInterface) page()).getFragment().getView());
    }

    private void waitForPage(final String title) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits for the view, which view() and shown() read.
                return page() instanceof ActivationFragment && title.equals(((ActivationFragment) page()).getTitle())
                        && ((ActivationFragment) page()).getView() != null;
            }
        });
    }
}
