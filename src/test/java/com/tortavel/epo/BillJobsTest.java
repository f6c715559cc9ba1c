/*
 * Drives the app's bill, payment-history, bill-image and payment screens against StubServer, as a
 * user would, and checks what each screen shows. Each test either logs in through AppTest.loginAs
 * or stays a guest, opens screens from the home grid or the navigation bar, and waits for the rows
 * that arrive from the server on other threads. The private helpers below the tests find screens,
 * read rows and push through the SMS-code and UnionPay steps. PluginHelper's pay flag and the
 * static image cache outlive a test, so the @After method resets both.
 */
package com.tortavel.epo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.ui.Activity_PayBill;
import com.tortavel.epo.ui.Activity_PaymentBill;
import com.tortavel.epo.ui.Activity_QueryBill;
import com.tortavel.epo.ui.Activity_QueryBillDetail;
import com.tortavel.epo.ui.Activity_QueryBillHistory;
import com.tortavel.epo.ui.Activity_QueryInfo;
import com.tortavel.epo.ui.Activity_QueryPay;
import com.tortavel.epo.ui.Activity_QueryPayHistory;
import com.tortavel.epo.ui.Activity_SearchBill;
import com.tortavel.epo.ui.Activity_SearchBillDetail;
import com.tortavel.epo.until.AsyncBitmapLoader;
import com.tortavel.epo.until.Files;
import com.unionpay.upomp.lthj.util.PluginActivity;
import com.unionpay.upomp.lthj.util.PluginHelper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The bill and payment jobs: current bills, payment history, bill page images, bill history and
 * late fees, paying and the guest bill lookup, through the
 * app's own screens against the stand-in. zhangwei owns 0100000001 (owes 146.20 for 2025-03 and
 * 159.80 for 2025-04, bank deduction set up) and 0100000002 (owes 66.64, no bank account); lina owns
 * 0100000003 (all paid); the contract 0100000005 (no payments) logs in on its own.
 */
public class BillJobsTest extends AppTest {

	private static final String PAID = "您已缴清所有费用，无需再次缴费。";

	/**
	 * Runs after every test so that each one starts with a plugin that refuses to pay and with no
	 * cached bill pages.
	 */
	@After
	public void resetPluginAndImages() {
		PluginHelper.setPayResult(false);
		// imagesCache is static and outlives the test's screens, so without this a later test
		// could find pages already cached and would not see them loaded.
		Activity_QueryBillDetail.imagesCache.clear();
	}

	// ---------------------------------------------------------------- current bills

	@Test
	public void currentBillsShowOneRowPerBoundContractWithTheAmountOwed() {
		loginAs("zhangwei", "abc123");
		// The first account has two bound contracts, so the list is read only once it holds
		// exactly two rows.
		ListView list = rows(tile(0, Activity_QueryBill.class), 2);
		// The amount owed is the sum of both unpaid months of this contract: 146.20 + 159.80 =
		// 306.00.
		assertEquals(Arrays.asList("0100000001", "张伟", "306.00", "我要缴费"), billRow(list, 0));
		assertEquals(Arrays.asList("0100000002", "张伟", "66.64", "我要缴费"), billRow(list, 1));
	}

	// ---------------------------------------------------------------- guest lookup

	@Test
	public void guestLooksUpABillWithAnSmsCode() {
		Activity query = tab(home(), R.id.navigation_query_btn, Activity_QueryInfo.class);
		ListView menu = (ListView) query.findViewById(R.id.content_list);
		// Row 0 of the query menu opens the bill lookup form, the same Activity_QueryBill class
		// that the home tile opens.
		menu.performItemClick(null, 0, 0);
		Activity form = next(query, Activity_QueryBill.class);

		// Pressing next with the contract field still empty must stop at the first check and show
		// its toast.
		click(form, R.id.next_step);
		assertEquals("请输入合同帐户", latestToast());
		type(form, R.id.input_contract, "0100000002");
		type(form, R.id.newphonenumber, "12345678901");
		click(form, R.id.getcode);
		// This eleven-digit number is refused before any code is asked for, so no server call is
		// made.
		assertEquals("请填写正确的手机号码", latestToast());
		Activity detail = lookUp(form, "13800138000", Activity_SearchBillDetail.class);

		assertEquals("0100000002", text(detail, R.id.paymentbill_accountnumber));
		assertEquals("3600", text(detail, R.id.paymentbill_currentnumber));
		assertEquals("66.64", text(detail, R.id.paymentbill_ownmoney));
		// A guest lookup shows the contract, reading and amount but hides the name and address
		// rows.
		assertEquals(View.GONE, detail.findViewById(R.id.accountname_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.elecaddress_layout).getVisibility());
	}

	@Test
	public void guestLookupRejectsAWrongCodeAndAMobileOfAnotherContract() {
		Activity search = start(Activity_SearchBill.class, null);
		type(search, R.id.input_contract, "0100000003");
		type(search, R.id.newphonenumber, "13800138000");
		click(search, R.id.getcode);
		// The mobile is masked as its first three digits, four stars and its last four:
		// "13800138000" gives "138****8000".
		waitForToast("验证码已发送至138****8000，请稍后查看短信");
		String code = server.smsCode("13800138000");
		type(search, R.id.code, code);
		click(search, R.id.next_step);
		// The code is right but this mobile is not the one on file for contract 0100000003, so no
		// screen opens.
		waitForToast("手机号码与合同帐户预留手机号码不一致");

		type(search, R.id.input_contract, "0100000001");
		// Picks a code that surely differs from the one sent: "111111" when the real code happens
		// to be "000000", otherwise "000000".
		type(search, R.id.code, code.equals("000000") ? "111111" : "000000");
		click(search, R.id.next_step);
		waitForToast("验证码错误或已过期");
		// Neither refused attempt may have started a screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- payment history

	@Test
	public void paymentHistoryListsThePaymentsNewestFirst() {
		loginAs("zhangwei", "abc123");
		Activity_QueryPay pay = queryPay();
		ListView accounts = rows(pay, 2);
		accounts.performItemClick(null, 0, 0);
		ListView history = payments(next(pay, Activity_QueryPayHistory.class));
		assertEquals(2, history.getAdapter().getCount());
		// Newest first: the payment of 2025-03-09 comes before the one of 2025-02-08.
		assertEquals(Arrays.asList("2025-03-09 20:41:05", "170.00", "银联在线支付"), payRow(history, 0));
		assertEquals(Arrays.asList("2025-02-08 09:12:33", "190.40", "银行代扣"), payRow(history, 1));
	}

	@Test
	public void paymentHistoryShowsADashRowWhenThereAreNoPayments() {
		loginAs("0100000005", "112233");
		Activity_QueryPay pay = queryPay();
		// The contract login has only itself to show, so its list holds one row.
		rows(pay, 1).performItemClick(null, 0, 0);
		ListView history = payments(next(pay, Activity_QueryPayHistory.class));
		assertEquals(1, history.getAdapter().getCount());
		// A contract with no payments still gets one row, with a dash in each column.
		assertEquals(Arrays.asList("-", "-", "-"), payRow(history, 0));
	}

	// ---------------------------------------------------------------- bill history

	@Test
	public void billHistoryShowsMonthlyBillsAndLateFeesAndLeadsToPayment() {
		loginAs("zhangwei", "abc123");
		Activity_QueryBill bills = tile(0, Activity_QueryBill.class);
		ListView list = rows(bills, 2);
		// rowView builds a fresh row that is not attached to the list, so the click relies on the
		// listener the adapter sets while building it.
		rowView(list, 0).findViewById(R.id.querybill_history_layout).performClick();
		final Activity history = next(bills, Activity_QueryBillHistory.class);
		final ListView months = (ListView) history.findViewById(R.id.queryhistorypay_list);
		final ListView owed = (ListView) history.findViewById(R.id.own_list);
		// The monthly list and the owed list fill separately, so both counts are awaited together.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return months.getAdapter().getCount() == 4 && owed.getAdapter().getCount() == 2;
			}
		});
		assertEquals(Arrays.asList("2025-04", "235", "159.80"), payRow(months, 0));
		assertEquals(Arrays.asList("2025-01", "280", "190.40"), payRow(months, 3));
		assertEquals(Arrays.asList("2025-04", "159.80", "0.00"), payRow(owed, 0));
		// Only the older unpaid month, 2025-03, carries a late fee (2.19); the current month's is
		// 0.00.
		assertEquals(Arrays.asList("2025-03", "146.20", "2.19"), payRow(owed, 1));
		// The total is again 146.20 + 159.80 = 306.00, as on the current-bill row.
		assertEquals("306.00", text(history, R.id.own_total_money));

		click(history, R.id.historybill_payfor_button);
		assertEquals("0100000001", text(next(history, Activity_PaymentBill.class), R.id.paymentbill_accountnumber));
	}

	@Test
	public void billHistoryOfAPaidAccountRefusesToPay() {
		loginAs("lina", "lina2024");
		Activity_QueryBill bills = tile(0, Activity_QueryBill.class);
		rowView(rows(bills, 1), 0).findViewById(R.id.querybill_history_layout).performClick();
		final Activity history = next(bills, Activity_QueryBillHistory.class);
		final ListView owed = (ListView) history.findViewById(R.id.own_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owed.getAdapter().getCount() == 1;
			}
		});
		// A fully paid account gets a single dash row in the owed list instead of an empty list.
		assertEquals(Arrays.asList("-", "-", "-"), payRow(owed, 0));
		click(history, R.id.historybill_payfor_button);
		assertEquals(PAID, latestToast());
	}

	// ---------------------------------------------------------------- bill page images

	@Test
	public void billPagesLoadAreCachedAndShowInTheGallery() throws Exception {
		loginAs("zhangwei", "abc123");
		Activity_QueryBill bills = tile(0, Activity_QueryBill.class);
		rowView(rows(bills, 2), 0).findViewById(R.id.querybill_detail_layout).performClick();
		Activity detail = next(bills, Activity_QueryBillDetail.class);
		// The detail screen reports the page count in a toast before the pages are loaded.
		waitForToast("账单共2页");
		final Adapter pages = ((Gallery) detail.findViewById(R.id.billdetail_gallery)).getAdapter();
		assertEquals(2, pages.getCount());
		// Pages load on other threads; the wait ends when both page URLs are keys of the cache.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Activity_QueryBillDetail.imagesCache.containsKey(pages.getItem(0))
						&& Activity_QueryBillDetail.imagesCache.containsKey(pages.getItem(1));
			}
		});
		for (int i = 0; i < 2; i++) {
			String url = (String) pages.getItem(i);
			// Page i's URL names the contract, the month and the page number from 1: for i = 0 it
			// contains "P0100000001202504_1.jpg".
			assertTrue(url, url.contains("P0100000001202504_" + (i + 1) + ".jpg"));
			// Files here is the app's com.tortavel.epo.until.Files, not java.nio.file.Files.
			assertTrue(Files.compare(url));
			// the same page through the image loader of the other screens, from the address the code names
			assertArrayEquals(Files.readImage(url), readAll(AsyncBitmapLoader.getStreamFromURL(url)));
			Bitmap shown = ((BitmapDrawable) ((ImageView) pages.getView(i, null, null)).getDrawable()).getBitmap();
			// The gallery shows the very Bitmap held in the cache, not a second decode of the
			// page.
			assertSame(Activity_QueryBillDetail.imagesCache.get(url), shown);
		}
	}

	// ---------------------------------------------------------------- pay

	@Test
	public void unionPayFailsUnlessThePluginPays() {
		Activity form = tile(1, Activity_PayBill.class);
		type(form, R.id.input_contract, "0100000002");
		// Ten digits are one short of a mobile number, so next is refused with a toast.
		type(form, R.id.newphonenumber, "1380013800");
		click(form, R.id.next_step);
		assertEquals("请输入正确的手机号码", latestToast());
		Activity_PaymentBill payment = lookUp(form, "13800138000", Activity_PaymentBill.class);
		assertEquals("66.64", text(payment, R.id.paymentbill_ownmoney));

		unionPay(payment);
		// PluginHelper's pay flag is still false, so the plugin reports failure and the payment
		// screen stays open.
		assertEquals("支付失败（0001）", latestToast());
		assertFalse(payment.isFinishing());

		// With the flag set, the same payment screen is paid a second time and then finishes.
		PluginHelper.setPayResult(true);
		unionPay(payment);
		assertEquals("支付成功", latestToast());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void bankDeductionClearsTheBillAndShowsInThePaymentHistory() {
		loginAs("zhangwei", "abc123");
		Activity_PayBill pay = tile(1, Activity_PayBill.class);
		ListView list = rows(pay, 2);
		rowView(list, 0).findViewById(R.id.pay).performClick();
		Activity_PaymentBill payment = next(pay, Activity_PaymentBill.class);
		assertEquals("306.00", text(payment, R.id.paymentbill_ownmoney));
		// Bank deduction asks for confirmation in a dialog before any server call.
		click(payment, R.id.auto_realtime_deduct);
		confirm();
		waitForToast("银行实时划扣成功，共划扣306.00元");
		// A successful deduction closes the payment screen.
		assertTrue(payment.isFinishing());

		Activity_QueryBill bills = tile(0, Activity_QueryBill.class);
		list = rows(bills, 2);
		// After paying, the same contract owes 0.00 and its button text changes.
		assertEquals(Arrays.asList("0100000001", "张伟", "0.00", "已缴费"), billRow(list, 0));
		rowView(list, 0).findViewById(R.id.querybill_pay_layout).performClick();
		assertEquals(PAID, latestToast());
		rowView(list, 0).findViewById(R.id.querybill_record_layout).performClick();
		ListView history = payments(next(bills, Activity_QueryPayHistory.class));
		// Three payments: the two listed before plus the new deduction.
		assertEquals(3, history.getAdapter().getCount());
		List<String> last = payRow(history, 0);
		// The time column is left out because it depends on when the deduction ran.
		assertEquals(Arrays.asList("306.00", "银行实时划扣"), last.subList(1, 3));
	}

	@Test
	public void bankDeductionWithoutABankAccountShowsTheReason() {
		loginAs("zhangwei", "abc123");
		Activity_PayBill pay = tile(1, Activity_PayBill.class);
		rowView(rows(pay, 2), 1).findViewById(R.id.pay).performClick();
		Activity_PaymentBill payment = next(pay, Activity_PaymentBill.class);
		click(payment, R.id.auto_realtime_deduct);
		confirm();
		// The server's reason reaches the toast with its double quotes kept.
		waitForToast("\"该合同帐户未办理银行代扣，无法实时划扣\"");
		// A refused deduction leaves the payment screen open.
		assertFalse(payment.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private Activity_MainMenu home() {
		return start(Activity_MainMenu.class, null);
	}

	/** Taps a home tile and opens the screen it starts. */
	private <T extends Activity> T tile(int position, Class<T> cls) {
		return tile(home(), position, cls);
	}

	private <T extends Activity> T tile(Activity_MainMenu home, int position, Class<T> cls) {
		((GridView) home.findViewById(R.id.mainmenu_grid)).performItemClick(null, position, position);
		// Lets the click's posted work run so that the started screen is recorded before next
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return next(home, cls);
	}

	/** Taps a tab of the navigation bar and opens the screen it starts. */
	private <T extends Activity> T tab(Activity from, int tab, Class<T> cls) {
		click(from, tab);
		shadowOf(Looper.getMainLooper()).idle();
		return next(from, cls);
	}

	/** The query tab's payment record entry. */
	private Activity_QueryPay queryPay() {
		Activity query = tab(home(), R.id.navigation_query_btn, Activity_QueryInfo.class);
		((ListView) query.findViewById(R.id.content_list_two)).performItemClick(null, 0, 0);
		return next(query, Activity_QueryPay.class);
	}

	/** The list of a screen built on CustomListView, once it holds n rows. */
	private static ListView rows(Activity activity, final int n) {
		// content_list is the CustomListView container; the ListView itself is its child
		// normal_lv.
		final ListView list = (ListView) activity.findViewById(R.id.content_list).findViewById(R.id.normal_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for an exact count, so a list with more or fewer rows fails the test after
				// waitFor's 20 seconds.
				return list.getAdapter().getCount() == n;
			}
		});
		return list;
	}

	private static ListView payments(Activity history) {
		final ListView list = (ListView) history.findViewById(R.id.queryhistorypay_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any count above zero ends the wait, since an account without payments still
				// shows its dash row.
				return list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private static View rowView(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row on every call; nothing is reused
		// between calls.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> billRow(ListView list, int i) {
		View row = rowView(list, i);
		return Arrays.asList(text(row, R.id.querybill_accountnumber), text(row, R.id.querybill_accountusername),
				text(row, R.id.querybill_ownmoney), text(row, R.id.billlist_item_pay));
	}

	private static List<String> payRow(ListView list, int i) {
		View row = rowView(list, i);
		return Arrays.asList(text(row, R.id.record_time), text(row, R.id.record_money), text(row, R.id.record_type));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Asks for an SMS code for the mobile on a guest form, enters it and opens the bill screen. */
	private <T extends Activity> T lookUp(Activity form, String mobile, Class<T> cls) {
		type(form, R.id.newphonenumber, mobile);
		click(form, R.id.getcode);
		// The expected toast masks the mobile the same way: digits 0 to 2, four stars, then digits
		// 7 onward.
		waitForToast("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "，请稍后查看短信");
		type(form, R.id.code, server.smsCode(mobile));
		click(form, R.id.next_step);
		// peekNextStartedActivity leaves the started screen in place, so next below can still take
		// and check it.
		final ShadowActivity shadow = shadowOf(form);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		return next(form, cls);
	}

	/** Presses OK on the confirmation dialog that shows last. */
	private static void confirm() {
		Dialog dialog = latestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	/** Pays with the UnionPay plugin: confirms, waits for the order and hands the plugin's answer back. */
	private static void unionPay(Activity_PaymentBill payment) {
		click(payment, R.id.cup);
		confirm();
		final ShadowActivity shadow = shadowOf(payment);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// screens started earlier are listed too: skip to the plugin's
				for (started[0] = shadow.getNextStartedActivityForResult(); started[0] != null
						&& !PluginActivity.class.getName().equals(started[0].intent.getComponent().getClassName());)
					started[0] = shadow.getNextStartedActivityForResult();
				return started[0] != null;
			}
		});
		// Setting up the plugin screen lets it set its result as it is created; that result is
		// read straight after.
		PluginActivity plugin = Robolectric.buildActivity(PluginActivity.class, started[0].intent).setup().get();
		ShadowActivity answer = shadowOf(plugin);
		// Hands the plugin's result code and data back to the payment screen as if the plugin had
		// finished.
		shadow.receiveResult(started[0].intent, answer.getResultCode(), answer.getResultIntent());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			return in.readAllBytes();
		} finally {
			// The stream is closed even when reading it fails.
			in.close();
		}
	}
}
