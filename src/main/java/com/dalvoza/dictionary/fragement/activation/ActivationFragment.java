/*
 * Drives the account activation and purchase flow as one fragment class whose instances each show
 * one of four panels: entering an activation code, choosing between buying and activating,
 * entering a purchase quantity, and showing payment details. Which panel is visible depends on the
 * ActivationObject handed in before the view is built; onCreateView runs the four panel methods in
 * turn, and each shows its panel when the object's show value matches and hides it otherwise.
 * Network calls run on plain background threads that post JSON to the server and return to the UI
 * thread through the host activity. Moving between steps happens by creating a new
 * ActivationFragment with a new ActivationObject and passing it to the host activity.
 */
package com.dalvoza.dictionary.fragement.activation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.activity.ActivationProcessActivity;
import com.dalvoza.dictionary.activity.LoadingActivity;
import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.connect.HttpRequest;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.JsonStatic;
import com.dalvoza.dictionary.prop.Statics;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * The host activity supplies itself through setFragmentActivity and reads the title and fragment
 * back through the FragmentsInterface methods.
 */
public class ActivationFragment extends Fragment implements ActivationProcessActivity.FragmentsInterface {
    /**
     * Key under which TASK_TYPE is read back from the saved instance state in onCreateView.
     */
    private static String BUNDLE_TASK_TYPE = "BUNDLE_TASK_TYPE";
    /**
     * Values that TASK_TYPE can be compared against; ServerTask acts only when it equals
     * TASK_NICK_NAME.
     */
    public static String TASK_ACTIVATION = "activation";
    public static String TASK_NICK_NAME = "nick_name";



    /**
     * Selects the work ServerTask does; empty by default, so a new task does nothing unless a
     * saved state supplied a type.
     */
    private String TASK_TYPE = "";

    /**
     * Input fields read by setNickName and validateV.
     */
    private EditText mVerifyCode;
    private EditText mNickName;

    /**
     * Holds the running ServerTask, if any; it is set by startTask and cleared again when the task
     * ends or is cancelled.
     */
    private ServerTask serverTask = null;

    /**
     * Root views of the four panels in the shared layout; exactly one is meant to be visible for a
     * given show value.
     */
    private View activation_view;
    private View bill_view;
    private View billing_completed_view;
    private View bill_activate_options_view;

    private Fragment fragment;

    private String title = "";
    /**
     * Host activity used to run work on the UI thread and to move to the next fragment; it must be
     * set before any button in this fragment is pressed.
     */
    private ActivationProcessActivity activationProcessActivity;
    /**
     * Chooses the panel to show and carries its JSON payload and title; it may be replaced inside
     * billActivateOptions.
     */
    private ActivationObject activationObject;



    /**
     * Called by the host activity to give this fragment a handle for UI-thread posts and fragment
     * changes.
     */
    @Override
    public void setFragmentActivity(ActivationProcessActivity activationProcessActivity) {
        this.activationProcessActivity = activationProcessActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before the view is created, since onCreateView decides every panel's
     * visibility from this object.
     */
    public void setActivationObject(ActivationObject activationObject){
        this.activationObject = activationObject;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Inflates the single layout that holds all four panels, restores TASK_TYPE from saved state,
     * then lets each panel method show or hide its own panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = this;

        final View view = inflater.inflate(R.layout.fragment_activation_bill, container, false);

        super.onCreate(savedInstanceState);

        // On recreation the task type saved under BUNDLE_TASK_TYPE is copied back; a missing key
        // leaves TASK_TYPE unchanged.
        if(savedInstanceState != null){
            CharSequence taskType = savedInstanceState
                    .getCharSequence(BUNDLE_TASK_TYPE);
            if(taskType != null){
                TASK_TYPE = (String) taskType;
            }
        }

        activation_view = view.findViewById(R.id.activation_code_scroll);
        bill_view = view.findViewById(R.id.bill_form_scroll);
        billing_completed_view = view.findViewById(R.id.billing_completed_layout);
        bill_activate_options_view = view.findViewById(R.id.bill_activate_options);

        // The order matters: billActivateOptions assigns a fresh activationObject when none was
        // set, so billCompleted, which runs after it, always finds a non-null object to read.
        activation(view);

        bill(view);

        billActivateOptions(view);

        billCompleted(view);
        return view;
    }


    /**
     * Tag handler passed to Html.fromHtml; Html only calls it for tags it does not handle itself,
     * and the empty body drops those tags while keeping their text.
     */
    static final Html.TagHandler th = new Html.TagHandler(){
        @Override
        public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {

        }
    };



    /**
     * Shows the activation-code panel when show is "activation_view" and wires its button to a
     * background validation request; for any other value, or a null object, the panel is hidden.
     */
    public void activation(final View view){
        // show activation view

        if (
                activationObject != null
                &&  activationObject.show.equals("activation_view")
        )
        {

            activation_view.setVisibility(View.VISIBLE);

            // getTitle returns this text, so the host can label the screen for this step.
            activationObject.title = "Activation";

            TextView textView = (TextView) view.findViewById(R.id.activation_info);
            String info = getString(R.string.activation_info);

            textView.setText(Html.fromHtml(
                    info, null, th
            ));

            final EditText activationcode = (EditText) view.findViewById(R.id.activation_code);

            final EditText fnickname = (EditText) view.findViewById(R.id.nick_name);

            Button btn = (Button) view.findViewById(R.id.activate_event);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both fields are checked after trimming, so whitespace-only input is
                    // rejected, but the untrimmed text is what gets sent.
                    if (activationcode.getText().toString().trim().length()  < 1 ){
                        Toast.makeText(
                                getContext(),
                                "Please enter activation code",
                                Toast.LENGTH_LONG
                        ).show();
                    } else if (fnickname.getText().toString().trim().length()  < 1 ){
                        Toast.makeText(
                                getContext(),
                                "Please enter your nick name",
                                Toast.LENGTH_LONG
                        ).show();
                    } else {


                        // Covers the activation form with an inline progress message until the
                        // server answers.
                        LoadingActivity.inLineProgresShow(
                                view, R.id.activation_code_form,
                                getString(R.string.please_wait)
                        );

                        // background activation request
                        new Thread(){
                            @Override
                            public void run() {
                                // Builds a JSON body with the stored user id, the code and the
                                // nick name, URL-encodes it and posts it as the form field data.
                                String url = Statics.DOMAIN + "ws/core/val";
                                String code = activationcode.getText().toString();
                                String nickname = fnickname.getText().toString();

                                final AppManag app = new AppManag(getContext());
                                String userid = app.getValues(AppManag.Keys.USER_ID);
                                JSONObject json = new JSONObject();
                                try {
                                    json.put(AppManag.Keys.USER_ID, userid);
                                    json.put(AppManag.Keys.ACTIVATION_CODE, code);
                                    json.put(AppManag.Keys.NICK_NAME, nickname);
                                    String encrypted = json.toString();
                                    encrypted = Statics.urlEncode(encrypted);
                                    String s = HttpRequest.Post(url, "data=" + encrypted, false);
                                    final JSONObject json1 = new JSONObject(s);
                                    final String status = JsonStatic.jsonGet(json1, "status");
                                    final String desc  = JsonStatic.jsonGet(json1, "desc");

                                    // Only the exact status "A" counts as success; any other
                                    // status, or none, shows the server's desc text in place of
                                    // the form.
                                    if (status != null && status.equals("A")) {
                                        // Storing the status and starting Main has to happen on
                                        // the UI thread, so it is posted through the host
                                        // activity.
                                        activationProcessActivity.runOnUiThread(
                                           new Runnable() {
                                               @Override
                                               public void run() {
                                                   // A normal validation
                                                   app.updateOrInsert(AppManag.Keys.STATUS, status);
                                                   // Keeps the in-memory status in step with the value
                                                   // just saved, so code that reads Statics.APP_STATUS
                                                   // sees the activated state without rereading
                                                   // storage.
                                                   Statics.APP_STATUS = status;
                                                   Intent intent = new Intent(getActivity(), Main.class);
                                                   startActivity(intent);
                                                   // Finishing the host activity removes the activation
                                                   // flow from the back stack once Main is started.
                                                   getActivity().finish();
                                               }
                                           }
                                       );
                                    } else {

                                        activationProcessActivity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // On failure the progress overlay is replaced by the
                                                // server's message, for example an invalid-code
                                                // description.
                                                LoadingActivity.inLineProgressShowTextOnly(
                                                        view, R.id.activation_code_form, desc
                                                );
                                            }
                                        }
                                    );

                                    }
                                } catch (JSONException e) {
                                    // A malformed response is only printed; the overlay and form
                                    // are left as they are.
                                    e.printStackTrace();
                                }

                            }
                        }.start();

                    }



                }
            });

        } else {
            activation_view.setVisibility(View.GONE);
        }


    }

    /**
     * Shows the quantity panel when show is "bill_prepare"; activationObject.json then holds the
     * price response from ws/bill/price, whose price field sets the unit price.
     */
    public void bill(final View view){


        if (
                activationObject != null
                && activationObject.show.equals("bill_prepare")
        ) {

            bill_view.setVisibility(View.VISIBLE);

            activationObject.title = "Payment";

            final TextView payment_amount = (TextView) view.findViewById(R.id.payment_amount);
            final String payment_amount_info = getString(R.string.total_amount);


            // populate Price

            JSONObject json = null;
            try {
                // A parse failure leaves json null, and the price is then read from that null
                // object.
                json = new JSONObject(activationObject.json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The price is stored as text in the response and parsed to a double once, then reused
            // by the text watcher.
            final double price = Double.valueOf(JsonStatic.jsonGet(json, "price"));

            TextView textView = (TextView) view.findViewById(R.id.payment_info);
            // Each "#amount" placeholder in the info string is replaced with the unit price, for
            // example 2.5 gives "2.5".
            String info = getString(R.string.payment_info).replaceAll("#amount", price+"");

            textView.setText(Html.fromHtml(
                    info, null, th
            ));

            // The total starts at 0.0 until a quantity is typed.
            payment_amount.setText(Html.fromHtml(
                    payment_amount_info.replaceAll("#amount", "0.0"),
                    null, th
            ));


            final EditText bill_quantities = (EditText) view.findViewById(R.id.bill_quantities);

            bill_quantities.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputes the total on each keystroke as price times quantity; with price
                    // 2.5 and "3" typed it shows 7.5, and an empty field counts as "0.0" so
                    // clearing it shows 0.0.
                    payment_amount.setText(
                            Html.fromHtml(
                                    payment_amount_info.replaceAll("#amount", (price * Double.valueOf( s.length() == 0? "0.0" : s+"") )+""),
                                    null, th
                            )
                    );
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            Button bill_event = (Button) view.findViewById(R.id.bill_event);

            bill_event.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty field or a parsed quantity below 1 is rejected with a toast;
                    // otherwise the request starts.
                    if ( bill_quantities.getText().length() == 0
                            || Integer.valueOf(bill_quantities.getText().toString()) < 1  ) {
                        Toast.makeText(
                                getContext(),
                                "Please enter a correct quantity number",
                                Toast.LENGTH_LONG
                        ).show();
                    } else {

                        LoadingActivity.inLineProgresShow(
                                view, R.id.bill_form_scroll,
                                "Please wait..."
                        );


                        // background bill request
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Waits two seconds before posting, with the progress overlay
                                    // already shown.
                                    Thread.sleep(2000);

                                    String url = Statics.DOMAIN + "ws/bill/init";

                                    String code = bill_quantities.getText().toString();

                                    final AppManag app = new AppManag(getContext());
                                    String userid = app.getValues(AppManag.Keys.USER_ID);
                                    JSONObject json = new JSONObject();

                                    json.put(AppManag.Keys.USER_ID, userid);
                                    // The quantity is sent as an integer under DICTIONARY_QUANTITY
                                    // together with the stored user id.
                                    json.put(AppManag.Keys.DICTIONARY_QUANTITY, Integer.valueOf( bill_quantities.getText().toString()));

                                    String encrypted = json.toString();
                                    encrypted = Statics.urlEncode(encrypted);
                                    String s = HttpRequest.Post(url, "data=" + encrypted, false);
                                    final JSONObject json1 = new JSONObject(s);
                                    final String status = JsonStatic.jsonGet(json1, "status");
                                    final String desc  = JsonStatic.jsonGet(json1, "desc");
                                    
                                    // Status "ok" is matched ignoring case; any other reply, or
                                    // none, only shows desc through toast.
                                    if (status != null && status.equalsIgnoreCase("ok")) {
                                        // retrieve the activation code and load webview with given url

                                        String activation_code = JsonStatic.jsonGet(json1, "activation_code");
                                        // The activation code returned with the bill is saved
                                        // locally before the payment panel is opened.
                                        app.updateOrInsert(AppManag.Keys.ACTIVATION_CODE, activation_code);

                                        // Try to load webview
                                        final ActivationObject ao = new ActivationObject("billing_completed_view");
                                        ao.json = s;

                                        final ActivationFragment activationFragment = new ActivationFragment();

                                        activationFragment.setActivationObject(ao);

                                        activationProcessActivity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingActivity.inLineProgressFinish(
                                                                view, R.id.bill_form_scroll
                                                        );
                                                        // Unlike nextFragment, this call also drops the
                                                        // current quantity fragment, so the user moves on to
                                                        // payment instead of back to the form.
                                                        activationProcessActivity.nextFragmentDestroyPrevious(activationFragment);
                                                    }
                                                }
                                        );


                                    } else {
                                        toast(desc);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Both error paths close the activity-wide progress through
                                    // LoadingActivity.finishProgress.
                                    LoadingActivity.finishProgress();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    LoadingActivity.finishProgress();
                                }

                            }
                        }.start();

                    }
                }
            });



        } else {
            bill_view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the choice between buying and entering a code when activationObject is null or its
     * show is "bill_activation_option_view"; any other show value hides the panel.
     */
    public void billActivateOptions(final View view) {
        if (activationObject != null && !activationObject.show.equals("bill_activation_option_view")) {

            bill_activate_options_view.setVisibility(View.GONE);

        } else {

            bill_activate_options_view.setVisibility(View.VISIBLE);

            // A fresh object replaces the current one so the title and later panel checks refer to
            // this options step.
            activationObject = new ActivationObject("bill_activation_option_view");
            activationObject.title = "Activation options";

            TextView textView = (TextView) view.findViewById(R.id.activation_options_info);
            textView.setText(
                    getString(R.string.activation_options_info)
            );

            // The buy button fetches the current price, then opens the quantity step with that
            // response.
            Button bill_option = (Button) view.findViewById(R.id.bill_option);
            bill_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LoadingActivity.inLineProgresShow(
                            view, R.id.bill_activate_options, getString(R.string.please_wait)
                    );

                    Thread thread = new Thread() {

                        @Override
                        public void run() {

                            try {
                                // A two-second pause comes before the price request, with the
                                // progress text already showing.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            String url = Statics.DOMAIN + "ws/bill/price";
                            final AppManag app = new AppManag(getContext());


                            // The price request posts an empty body; the whole response string s
                            // is later handed to the next fragment as its json.
                            final String s = HttpRequest.Post(url, "", false);

                            // Check the request response
                            try {

                                JSONObject json = new JSONObject(s);

                                final String status = JsonStatic.jsonGet(json, "status");

                                final String desc  = JsonStatic.jsonGet(json, "desc");

                                if (status != null && status.equalsIgnoreCase("ok")) {
                                    activationProcessActivity.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The bill_prepare fragment reads price from this
                                                    // response in bill().
                                                    ActivationFragment f = new ActivationFragment();
                                                    f.setActivationObject(
                                                            new ActivationObject("bill_prepare").setJson(s)
                                                    );
                                                    activationProcessActivity.nextFragment(f);
                                                }
                                            }
                                    );
                                } else {

                                    activationProcessActivity.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // When the status is not "ok", the server's desc
                                                    // replaces the progress text inside the options
                                                    // panel.
                                                    LoadingActivity.inLineProgressShowTextOnly(
                                                            view, R.id.bill_activate_options, desc
                                                    );
                                                }
                                            }
                                    );


                                }


                            } catch (Exception ex){
                                // Any exception in parsing or in the UI post is only printed.
                                ex.printStackTrace();
                            }

                        }
                    };

                    thread.start();
                }
            });

            // The activate button needs no network call; it opens a new fragment that shows the
            // activation-code panel.
            Button activate_option = (Button) view.findViewById(R.id.activate_option);

            activate_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActivationFragment f = new ActivationFragment();
                    f.setActivationObject(
                            new ActivationObject("activation_view")
                    );
                    activationProcessActivity.nextFragment(f);

                }
            });

        }
    }

    /**
     * Shows the payment panel when show is "billing_completed_view", saves the activation code and
     * the full bill response locally, and loads the payment page into a WebView.
     */
    public void billCompleted(final View view) {

        if(activationObject.show.equals("billing_completed_view")) {

            billing_completed_view.setVisibility(View.VISIBLE);

            // The progress overlay stays until the WebView reports onPageFinished.
            LoadingActivity.inLineProgresShow(
                    view, R.id.billing_completed_layout, "Please wait..."
            );

            activationObject.title = "Payment information";

            WebView webView = (WebView) view.findViewById(R.id.billing_completed_webview);

            // JavaScript is turned on for whichever payment page or HTML is loaded below.
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webview, String url) {
                    LoadingActivity.inLineProgressFinish(view, R.id.billing_completed_layout);
                }
            });

            Button payment_done = (Button) view.findViewById(R.id.payment_done);

            payment_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once the user confirms payment, Main is started and the host activity is
                    // finished.
                    Intent intent = new Intent(getContext(), Main.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            try {

                JSONObject json = new JSONObject(activationObject.json);

                String content_type = JsonStatic.jsonGet(json, "content_type");


                String url = JsonStatic.jsonGet(json, "payment_info_url");
                String data = JsonStatic.jsonGet(json, "data");
                String activation_code = JsonStatic.jsonGet(json, "activation_code");

                final AppManag appManag = new AppManag(getContext());

                appManag.updateOrInsert(AppManag.Keys.ACTIVATION_CODE, activation_code);

                // The whole bill response is kept under PAYMENT_INFO, not just the URL, so its
                // fields are all stored.
                appManag.updateOrInsert(AppManag.Keys.PAYMENT_INFO, activationObject.json);

                // A content_type of "url" loads DOMAIN plus payment_info_url, for example a
                // relative path on the server; any other value, or none, renders the data field as
                // UTF-8 HTML.
                if (content_type != null && content_type.equals("url")) {
                    webView.loadUrl(Statics.DOMAIN + url);
                } else {
                    webView.loadData(data, "text/html; charset=UTF-8", null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            billing_completed_view.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts a new ServerTask each call; what it does depends on TASK_TYPE.
     */
    void startTask(){
        serverTask = new ServerTask();
        serverTask.execute((Void) null);
    }

    /**
     * Sends the nick name from mNickName with the stored user id to ws/core/nickname and saves it
     * locally only when the status is exactly "ok".
     */
    public void setNickName(){

            String url = Statics.DOMAIN + "ws/core/nickname";
            String nickname = mNickName.getText().toString();
            final AppManag app = new AppManag(getContext());
            String userid = app.getValues(AppManag.Keys.USER_ID);
            JSONObject json = new JSONObject();
            try {
                json.put(AppManag.Keys.USER_ID, userid);
                json.put(AppManag.Keys.NICK_NAME, nickname);
                String encrypted = json.toString();
                encrypted = Statics.urlEncode(encrypted);
                // This blocks until the server replies, so it is called from ServerTask's
                // background thread.
                String s = HttpRequest.Post(url, "data=" + encrypted, false);
                JSONObject json1 = new JSONObject(s);
                String status = JsonStatic.jsonGet(json1, "status");
                if (status != null && status.equals("ok")){
                    app.updateOrInsert(AppManag.Keys.NICK_NAME, nickname);

                } else {
                    // Failure messages go through toast because this runs off the UI thread.
                    toast(json1.getString("desc"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


    }

    /**
     * Shows a short toast from any thread by posting to the host activity's UI thread; it needs
     * the fragment to still be attached.
     */
    void toast(final String msg){

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Performs the same validation request as the activation button, but synchronously and with
     * mVerifyCode and mNickName as input.
     */
    public void validateV() {
        String url = Statics.DOMAIN + "ws/core/val";
        String code = mVerifyCode.getText().toString();
        String nickname = mNickName.getText().toString();
        final AppManag app = new AppManag(getContext());
        String userid = app.getValues(AppManag.Keys.USER_ID);
        JSONObject json = new JSONObject();
        try {
            json.put(AppManag.Keys.USER_ID, userid);
            json.put(AppManag.Keys.ACTIVATION_CODE, code);
            json.put(AppManag.Keys.NICK_NAME, nickname);
            String encrypted = json.toString();
            encrypted = Statics.urlEncode(encrypted);
            String s = HttpRequest.Post(url, "data=" + encrypted, false);
            JSONObject json1 = new JSONObject(s);
            String status = JsonStatic.jsonGet(json1, "status");
            String desc  = JsonStatic.jsonGet(json1, "desc");
            // On status "A" the status is saved and Main is started, but unlike the button path
            // the current activity is not finished; on other statuses desc is shown as a toast.
            if (status != null && status.equals("A")){
                // A normal validation
                app.updateOrInsert(AppManag.Keys.STATUS, status);
                Statics.APP_STATUS = status;
                Intent intent = new Intent(getActivity(), Main.class);
                startActivity(intent);

            } else {
                toast(desc);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the network work chosen by TASK_TYPE off the UI thread; only TASK_NICK_NAME leads to a
     * call, to setNickName.
     */
    public class ServerTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            if(TASK_TYPE != null) {
                if (TASK_TYPE.equals(TASK_NICK_NAME)) {
                    setNickName();
                }
            }
            return  null;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Whether the task completes or is cancelled, the reference is cleared and the shared
            // progress indicator is closed.
            serverTask = null;
            LoadingActivity.finishProgress();
        }

        @Override
        protected void onCancelled() {
            serverTask = null;
            LoadingActivity.finishProgress();
        }
    }

    /**
     * Returns the title set by the panel method that showed its panel, or an empty string when no
     * object was given.
     */
    @Override
    public String getTitle() {
        return activationObject != null
                ?  activationObject.title
                : "";
    }

    @Override
    public Fragment getFragment() {
        return this;
    }


    /**
     * Chooses the panel a fragment instance shows through show, which is one of "activation_view",
     * "bill_prepare", "bill_activation_option_view" or "billing_completed_view", and carries the
     * server JSON for that step.
     */
    static public class ActivationObject {
        public  String show;
        public  String json;
        public  int dictionary_quantity;
        public  String title;
        public  ActivationObject(String show) {
            this.show = show;
        }
        /**
         * Returns the same object so it can be created and filled in one expression.
         */
        public ActivationObject setJson(String json) {
            this.json = json;
            return this;
        }
    }
}
