package org.mitarex.avesha.vcicore;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.android.internal.telephony.GsmAlphabet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVContact;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVOptions;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.signup.Country;
import org.mitarex.avesha.vcicore.signup.DeleteAccountService;
import org.mitarex.avesha.vcicore.signup.FirstSubscribeService;
import org.mitarex.avesha.vcicore.signup.LoginActivity;
import org.mitarex.avesha.vcicore.signup.SelectCountryActivity;
import org.mitarex.avesha.vcicore.signup.SignupActivity;
import org.mitarex.avesha.vcicore.ui.AwsLoginInfoPanel;
import org.mitarex.avesha.vcicore.ui.CountryInputView;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.AccountAuthenticator;
import unnamed.AccountHelper;
import unnamed.CryptoKeyStore;
import unnamed.SdbClientHolder;
import unnamed.SmsGateway;
import unnamed.SubscriptionCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;

/** The account: sign up, log in on a new device, its status, and deleting it, against the local AWS stand-in. */
@RunWith(VciTestRunner.class)
public class AccountTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final Random random = new Random();
    private AccountHelper accounts;
    private AmazonSimpleDB sdb;

    @Before
    public void setUp() throws Exception {
        TestApp.localAws();
        sdb = SdbClientHolder.getInstance().getClient();
        TestApp.newProcess();
        accounts = AccountHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Started by the system's "Add account", which gets the new account back. */
    @Test
    public void signUpWithSmsCode() throws Exception {
        List<Object> answers = new ArrayList<>();
        SignupActivity screen = launch(SignupActivity.class, addAccountRequest(answers));
        CountryInputView input = screen.findViewById(R.id.country_input_view);
        screen.findViewById(R.id.country).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectCountryActivity picker = launch(SelectCountryActivity.class, pick);
        ListView list = picker.findViewById(android.R.id.list);
        int germany = 0;
        while (!"DE".equals(((Country) list.getAdapter().getItem(germany)).getCountryCode())) {
            germany++;
        }
        list.performItemClick(list.getAdapter().getView(germany, null, list), germany, germany);
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("49", input.countryCodeEdit.getText().toString());

        input.phoneNumberEdit.setText("1512");
        enter(screen);
        assertEquals(app.getString(R.string.msg_err_invalid_phone_number), input.phoneNumberEdit.getError().toString());

        String phone = "+49151" + digits(8);
        input.phoneNumberEdit.setText(phone.substring(3));
        enter(screen);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        TextView timer = screen.findViewById(R.id.timer);
        assertEquals("04:59", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("04:56", timer.getText().toString());

        SmsGateway.Message sms = lastSms();
        assertEquals(phone, sms.phoneNumber);
        receiveSms("Spammer", sms.text);
        assertEquals(SignupActivity.Status.Waiting, screen.status);
        receiveSms("VideoCallID", sms.text);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertUser(phone);
        assertEquals(phone, ((Bundle) answers.get(0)).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(accounts.accountType, ((Bundle) answers.get(0)).getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    @Test
    public void cancellingTheSmsWaitCancelsTheAddAccountRequest() throws Exception {
        List<Object> answers = new ArrayList<>();
        SignupActivity screen = launch(SignupActivity.class, addAccountRequest(answers));
        enterNumber(screen);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        screen.onBackPressed();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList(AccountManager.ERROR_CODE_CANCELED), answers);
    }

    @Test
    public void signUpOfflineSaysSoAndWaitsForNoSms() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SignupActivity screen = launch(SignupActivity.class, SignupActivity.createIntent(app));
        enterNumber(screen);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_err_connection), dialogMessage());
        assertNull(screen.status);
    }

    @Test
    public void signUpWithTypedCodeAfterTimeout() throws Exception {
        SignupActivity screen = launch(SignupActivity.class, SignupActivity.createIntent(app));
        String phone = enterNumber(screen);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(SignupActivity.Status.TimeOut, screen.status);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llManualVerification).getVisibility());

        String code = lastSms().text.replaceAll("[^0-9]", "");
        screen.manualCodeInput.setText(String.valueOf((Integer.parseInt(code) + 1) % 10000));
        screen.checkManualCodeButton.performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_layout).getVisibility());
        assertNull(accounts.getAccount());

        screen.manualCodeInput.setText(code);
        screen.checkManualCodeButton.performClick();
        waitFor(screen::isFinishing);
        assertUser(phone);
    }

    @Test
    public void logInOnNewDevice() throws Exception {
        SdbUser user = serverUser("4711");
        LoginActivity screen = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        logIn(screen, user.getPhone(), "4711");
        waitFor(screen::isFinishing);
        assertEquals(user.getId(), accounts.accountManager.getUserData(accounts.getAccount(), "account-id"));
    }

    @Test
    public void logInRefusesWrongCodeOrNumber() throws Exception {
        SdbUser user = serverUser("4711");
        LoginActivity screen = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        logIn(screen, user.getPhone(), "4712");
        waitFor(() -> app.getString(R.string.msg_wrong_confirmation_code).equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        logIn(screen, "+1202" + digits(7), "4711");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.msg_wrong_confirmation_code), dialogMessage());
        assertFalse(screen.isFinishing());
        assertNull(accounts.getAccount());
    }

    /** Login's verdict as StatisticActivity shows it: the rules of the block switch, lock and expiry. */
    @Test
    public void accountStatus() throws Exception {
        assertEquals(app.getString(R.string.aws_msg_NotSignup), shownStatus());

        SdbUser user = serverUser("1234");
        accounts.addAccount(user.getPhone(), user.getId());
        // Without gift days the subscription has run out; a payment record of this device gives 90.
        assertEquals(app.getString(R.string.aws_msg_SubExpired), shownStatus());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + user.getId());
        put("vci_v2_payments", "pay-" + user.getId(), "deviceId", "device-" + user.getId());
        Robolectric.buildIntentService(FirstSubscribeService.class,
                new Intent(app, FirstSubscribeService.class).putExtra("user_id", user.getId())).create().handleIntent();
        assertEquals(90, SdbUser.getGiftDays(sdb, user.getId()));
        assertNull(shownStatus());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "org.mitarex.avesha.vcicore.ACTION_LOGIN_SUCCESS".equals(i.getAction())));

        put("vci_v2_settings", "app-block", "blocked", "true");
        SubscriptionCache.getInstance().appBlock = null;
        try {
            assertEquals(app.getString(R.string.aws_msg_BlockApp), shownStatus());
        } finally {
            put("vci_v2_settings", "app-block", "blocked", "false");
            SubscriptionCache.getInstance().appBlock = null;
        }
        put("vci_v2_users", user.getId(), "lock", "true");
        assertEquals(app.getString(R.string.aws_msg_BlockUser), shownStatus());
        put("vci_v2_users", user.getId(), "lock", "false");

        // Offline the screen says so; back online, "Try again" shows the account's state.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        StatisticActivity screen = launch(StatisticActivity.class, new Intent(app, StatisticActivity.class));
        AwsLoginInfoPanel panel = screen.findViewById(R.id.aws_login_info_panel);
        TextView error = panel.findViewById(R.id.tvErrDesc);
        waitFor(() -> error.length() > 0);
        assertEquals(app.getString(R.string.aws_msg_NotOnline), error.getText().toString());
        shadowOf(network).setActiveNetworkInfo(online);
        panel.findViewById(R.id.btn_try_again).performClick();
        waitFor(() -> panel.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.subPanel.getVisibility());
    }

    @Test
    public void deleteAccount() throws Exception {
        SdbUser user = serverUser("1234");
        accounts.addAccount(user.getPhone(), user.getId());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CryptoKeyStore.PREF_PERSONAL_CRYPTO_KEY, "secret").commit();
        // More contacts than one Select page holds, the first with its options.
        VOptions options = new VOptions();
        options.setId("o1");
        SdbVOptions.uploadToServer(sdb, options, user.getId(), true);
        for (int i = 0; i < 101; i++) {
            VContact contact = new VContact();
            contact.setId("c" + i);
            contact.setContactType(ContactType.Addressbook);
            contact.setServerlUrl("video" + i);
            contact.setOptions(i == 0 ? options : null);
            SdbVContact.uploadToServer(sdb, contact, user.getId());
        }

        DeleteAccountActivity screen = launch(DeleteAccountActivity.class, new Intent(app, DeleteAccountActivity.class));
        CountryInputView input = screen.findViewById(R.id.country_input_view);
        input.phoneNumberEdit.setText("202" + digits(7));
        enter(screen);
        assertEquals(app.getString(R.string.msg_err_wrong_phone_number), dialogMessage());
        input.phoneNumberEdit.setText(user.getPhone().substring(2));
        enter(screen);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertTrue(screen.isFinishing());
        assertNull(accounts.getAccount());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DeleteAccountService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(DeleteAccountService.class, service).create().handleIntent();
        assertFalse(SdbUser.readFromServer(sdb, user.getId()).isExists());
        assertEquals("0", count("vci_v2_vcontact", user.getId()));
        assertEquals("0", count("vci_v2_voptions", user.getId()));
    }

    /** The sign-up screen as the account type's authenticator opens it, answering into answers. */
    private Intent addAccountRequest(List<Object> answers) {
        return new AccountAuthenticator(app).addAccount(new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) { answers.add(result); }
            public void onRequestContinued() { }
            public void onError(int code, String message) { answers.add(code); }
        }), accounts.accountType, null, null, new Bundle()).getParcelable(AccountManager.KEY_INTENT);
    }

    private SdbUser serverUser(String code) throws Exception {
        SdbUser user = SdbUser.create("+1202" + digits(7));
        user.setCode(code);
        SdbUser.saveToServer(sdb, user);
        return user;
    }

    private void assertUser(String phone) throws Exception {
        Account account = accounts.getAccount();
        assertEquals(phone, account.name);
        SdbUser user = SdbUser.readFromServer(sdb, accounts.accountManager.getUserData(account, "account-id"));
        assertTrue(user.isExists());
        assertEquals(phone, user.getPhone());
    }

    private String shownStatus() {
        StatisticActivity screen = launch(StatisticActivity.class, new Intent(app, StatisticActivity.class));
        AwsLoginInfoPanel panel = screen.findViewById(R.id.aws_login_info_panel);
        TextView error = panel.findViewById(R.id.tvErrDesc);
        waitFor(() -> panel.getVisibility() == View.GONE || error.length() > 0);
        screen.finish();
        Login.clearInstance();
        return panel.getVisibility() == View.GONE ? null : error.getText().toString();
    }

    private String enterNumber(SignupActivity screen) {
        CountryInputView input = screen.findViewById(R.id.country_input_view);
        String digits = "202" + digits(7);
        input.phoneNumberEdit.setText(digits);
        enter(screen);
        return "+1" + digits;
    }

    private void logIn(LoginActivity screen, String phone, String code) {
        CountryInputView input = screen.findViewById(R.id.country_input_view);
        input.phoneNumberEdit.setText(phone.substring(2));
        ((TextView) screen.findViewById(R.id.etManualCode)).setText(code);
        enter(screen);
    }

    private static void enter(Activity screen) {
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    private void put(String domain, String item, String name, String value) {
        sdb.putAttributes(new PutAttributesRequest(domain, item,
                Collections.singletonList(new ReplaceableAttribute(name, value, true))));
    }

    private String count(String domain, String userId) {
        return sdb.select(new SelectRequest("select count(*) from " + domain + " where userId = '" + userId + "'")
                .withConsistentRead(true)).getItems().get(0).getAttributes().get(0).getValue();
    }

    private static SmsGateway.Message lastSms() {
        List<SmsGateway.Message> sent = SmsGateway.getSent();
        return sent.get(sent.size() - 1);
    }

    /** The phone's SMS_RECEIVED broadcast for one message (a GSM SMS-DELIVER pdu with an alphanumeric sender). */
    private void receiveSms(String sender, String text) throws Exception {
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, (byte) ((address.length - 1) * 2), (byte) 0xD0});
        pdu.write(address, 1, address.length - 1);
        pdu.write(new byte[]{0, 0, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
        idle();
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
