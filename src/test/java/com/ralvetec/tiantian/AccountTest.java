/*
 * Robolectric tests that register a fresh account, sign in and open the Account tab. The first
 * test checks the fields filled from userinfo and that Back signs out. The second opens and closes
 * the purchase page, passes its result to the tab host by reflection, and checks that userinfo is
 * fetched again with the credit unchanged.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.ralvetec.tiantian.activity.AccountActivity;
import com.ralvetec.tiantian.activity.LoginActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.PurchaseActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Account tab: what userinfo returns, signing out, and the purchase page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// Starts each test from a blank user with uid 0, so a sign-in left over from an earlier
		// test cannot carry into this one.
		CSFactory.loginedUser = new User();
	}

	/** Shows the Account tab (tab3) and waits for its userinfo call. */
	private static AccountActivity openAccount(MainTabActivity tabs) throws Exception {
		((RadioGroup) tabs.findViewById(R.id.scrolLNavLinearLayout)).getChildAt(3).performClick();
		// Opening the tab starts a userinfo call behind a dialog, so the fields are read only
		// after that answer has arrived.
		TestSupport.waitForDialogToClose();
		return (AccountActivity) tabs.getLocalActivityManager().getActivity("tab3");
	}

	private static String text(AccountActivity account, int id) {
		return ((TextView) account.findViewById(id)).getText().toString();
	}

	@Test
	public void theTabShowsUserinfoAndBackSignsOut() throws Exception {
		String name = TestSupport.uniqueName("ac");
		int uid = TestSupport.register(name, "pw");
		MainTabActivity tabs = LoginTest.signIn(name, "pw");
		// Credit is set after sign-in but before the tab opens, so the shown $4.50 can only come
		// from the tab's own userinfo call, formatted with two decimals.
		TestSupport.setCredit(uid, 4.5f);

		AccountActivity account = openAccount(tabs);

		assertEquals("Test " + name, text(account, R.id.account_nick_name));
		assertEquals(name, text(account, R.id.account_real_name));
		assertEquals("$4.50", text(account, R.id.account_restmoney_text));

		account.findViewById(R.id.account_back).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// Signing out resets the in-memory user and also stores "0" as the UID setting.
		assertEquals(0, CSFactory.loginedUser.getUid());
		assertEquals("0", account.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE).getString("UID", null));
		// A new login screen then stays open with an empty user field, which shows that no
		// automatic sign-in remains.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(again.isFinishing());
		assertEquals("", ((TextView) again.findViewById(R.id.tvUser)).getText().toString());
		assertEquals(0, CSFactory.loginedUser.getUid());
	}

	@Test
	public void thePurchasePageAddsNoCreditAndCloseFetchesUserinfoAgain() throws Exception {
		String name = TestSupport.uniqueName("pu");
		int uid = TestSupport.register(name, "pw");
		// This time credit is set before sign-in, and it stays at 2 because the purchase page adds
		// none.
		TestSupport.setCredit(uid, 2);
		MainTabActivity tabs = LoginTest.signIn(name, "pw");
		AccountActivity account = openAccount(tabs);

		account.findViewById(R.id.account_credit_button).performClick();
		IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(PurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
		// The page loads the payment address with the user's uid as a query parameter.
		assertEquals("http://dev.example/payment-from-phone?uid=" + uid,
				shadowOf((WebView) purchase.findViewById(R.id.purchase_webview)).getLastLoadedUrl());
		purchase.findViewById(R.id.purchase_close).performClick();
		assertTrue(purchase.isFinishing());

		// As ActivityThread does: the result goes to the ActivityGroup under the child's embedded id.
		Dialog before = ShadowDialog.getLatestDialog();
		// Routes the child's result by hand through Activity.dispatchActivityResult, passing the
		// id "tab3", the original request code and the purchase page's result code, with no data.
		ReflectionHelpers.callInstanceMethod(Activity.class, tabs, "dispatchActivityResult",
				ClassParameter.from(String.class, "tab3"), ClassParameter.from(int.class, started.requestCode),
				ClassParameter.from(int.class, shadowOf(purchase).getResultCode()),
				ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
		TestSupport.waitForDialogToClose();

		// A new dialog means that closing the purchase page started a second userinfo call, and
		// its answer still shows $2.00.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertEquals("$2.00", text(account, R.id.account_restmoney_text));
		assertEquals(2f, CSFactory.loginedUser.getCredit(), 0.001);
	}
}
