/*
 * Drives the contract-account screens under Robolectric: looking up a forgotten account number
 * from the home grid, the login form, the guest bill form and the bind screen; listing and
 * unbinding contracts on the account tab; binding by account and password, by mobile and SMS code,
 * or through a scanned QR code; and the limits on a contract-account login. The private helpers
 * wrap the list, dialog and result plumbing. They read row views built straight from a list's
 * adapter, confirm the latest dialog, and pass a finished screen's result back to the screen that
 * started it. Each test logs in first where it needs to, and it waits for the expected row count
 * before it touches any row.
 */
package com.tortavel.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortavel.epo.Zxing.CaptureActivity;
import com.tortavel.epo.adapter.ContractListAdapter.ContractListData;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.ui.Activity_AccountManager;
import com.tortavel.epo.ui.Activity_BindContract;
import com.tortavel.epo.ui.Activity_ContractManager;
import com.tortavel.epo.ui.Activity_Login;
import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.ui.Activity_QueryAccountNumber;
import com.tortavel.epo.ui.Activity_QueryBill;
import com.tortavel.epo.widget.CustomEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Contract account jobs: find the account number, the account tab, unbind, bind. */
public class ContractJobsTest extends AppTest {

	/**
	 * A CustomEditText is read through its own getText. Every other id must name a TextView, or
	 * the cast throws ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof CustomEditText ? ((CustomEditText) view).getText().toString() : ((TextView) view).getText().toString();
	}

	/** Waits until the list holds the given number of rows. */
	private static ListAdapter rows(Activity activity, int listId, final int count) {
		final ListView list = (ListView) activity.findViewById(listId);
		// The condition needs the count to match exactly, so a list that loads more rows than
		// expected never satisfies it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
		// The adapter is read again after the wait rather than kept from before it.
		return list.getAdapter();
	}

	/** The contract accounts a list of bound contracts shows. */
	private static List<String> accounts(ListAdapter adapter) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The cast holds only for lists whose items are ContractListData, which here is the
			// account tab's contract_list.
			l.add(((ContractListData) adapter.getItem(i)).account);
		}
		return l;
	}

	/** Taps a control inside a row of a list, as the list shows it. */
	private static void clickInRow(Activity activity, int listId, int position, int id) {
		ListView list = (ListView) activity.findViewById(listId);
		// getView with a null convertView builds a fresh row for that position. Its click
		// listeners are then fired without the list having laid out any child.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	private static String rowText(Activity activity, int listId, int position, int id) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row is rebuilt from the adapter's current data on each call, so polling this method
		// sees updates the screen makes later.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void confirm() {
		Dialog dialog = latestDialog();
		// The caller must first do whatever shows the confirmation dialog. Otherwise this clicks
		// the positive button of an older dialog, or of none.
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	/** Queries account numbers on the query screen and waits for the rows. */
	private static ListAdapter queryAccounts(Activity query, String name, int fieldId, String value, int count) {
		// The name field is filled first. The test at the home tile shows that a name alone, with
		// no optional field, is refused.
		type(query, R.id.query_account_customer_name, name);
		type(query, fieldId, value);
		click(query, R.id.query);
		return rows(query, R.id.query_result_listview, count);
	}

	/** Taps a result row: the query screen finishes with the number, handed back to the screen that asked. */
	private static void pickAccount(Activity from, Activity query, int position) {
		((ListView) query.findViewById(R.id.query_result_listview)).performItemClick(null, position, position);
		// Tapping a row must finish the query screen, or no result is handed back.
		assertTrue(query.isFinishing());
		// The caller's started-for-result intent is paired with the query screen's result code and
		// data, the way the framework would return them. The caller must have started the query
		// screen for a result.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
	}

	private Activity_AccountManager accountTab() {
		Activity_MainMenu home = start(Activity_MainMenu.class, null);
		click(home, R.id.navigation_account_btn);
		// Posted work from the tab click runs first, so the account screen has been started before
		// next looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return next(home, Activity_AccountManager.class);
	}

	@Test
	public void findAccountNumberFromHomeTile() {
		Activity_MainMenu home = start(Activity_MainMenu.class, null);
		((GridView) home.findViewById(R.id.mainmenu_grid)).performItemClick(null, 7, 7);
		shadowOf(Looper.getMainLooper()).idle();
		Activity_QueryAccountNumber query = next(home, Activity_QueryAccountNumber.class);
		type(query, R.id.query_account_customer_name, "张伟");
		click(query, R.id.query);
		// The first query has a name but no optional field, so it stops at this toast before any
		// rows load.
		assertEquals("请至少填写一个选填项", latestToast());
		queryAccounts(query, "张伟", R.id.query_account_phone_number, "13800138000", 2);
		assertEquals("0100000001", rowText(query, R.id.query_result_listview, 0, R.id.item_query_account_result));
		assertEquals("0100000002", rowText(query, R.id.query_result_listview, 1, R.id.item_query_account_result));
		// With results present, the empty view stays hidden.
		assertEquals(View.GONE, query.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void forgottenAccountNumberComesBackIntoLoginField() {
		Activity_Login login = start(Activity_Login.class, null);
		click(login, R.id.forget_account_number);
		Activity_QueryAccountNumber query = next(login, Activity_QueryAccountNumber.class);
		queryAccounts(query, "张伟", R.id.query_account_id_card_number, "440301198001011234", 2);
		// Position 1 is the second result, so the login field receives 0100000002 rather than
		// 0100000001.
		pickAccount(login, query, 1);
		assertEquals("0100000002", text(login, R.id.useracc));
	}

	@Test
	public void forgottenAccountNumberComesBackIntoGuestForm() {
		Activity guest = start(Activity_QueryBill.class, null);
		click(guest, R.id.forget_account_number_search);
		Activity_QueryAccountNumber query = next(guest, Activity_QueryAccountNumber.class);
		queryAccounts(query, "李娜", R.id.query_account_bank_account, "6217000010002223334", 1);
		pickAccount(guest, query, 0);
		assertEquals("0100000003", text(guest, R.id.input_contract));
	}

	@Test
	public void accountTabShowsAccountAndBoundContracts() {
		loginAs("lina", "lina2024");
		Activity_AccountManager account = accountTab();
		assertEquals(Arrays.asList("0100000003"), accounts(rows(account, R.id.contract_list, 1)));
		assertEquals("lina", text(account, R.id.useraccount));
		assertEquals("13900139000", text(account, R.id.phone_value));
		assertEquals("(验证通过)", text(account, R.id.phone_validate));
		assertEquals("lina@example.com", text(account, R.id.email_value));
		assertEquals("(未验证)", text(account, R.id.email_validate));
		// The password is shown masked, never in clear.
		assertEquals("********", text(account, R.id.password_value));
		assertEquals(View.VISIBLE, account.findViewById(R.id.acc_bindedaccount).getVisibility());
	}

	@Test
	public void unbindRemovesRowAndBinding() {
		loginAs("zhangwei", "abc123");
		Activity_AccountManager account = accountTab();
		rows(account, R.id.contract_list, 2);
		clickInRow(account, R.id.contract_list, 0, R.id.unlock_layout);
		confirm();
		waitForToast("解除合同帐户绑定成功");
		assertEquals(Arrays.asList("0100000002"), accounts(rows(account, R.id.contract_list, 1)));
		// Finishing and reopening the tab checks that the binding is gone from the server, not
		// only from the list on screen.
		account.finish();
		assertEquals(Arrays.asList("0100000002"), accounts(rows(accountTab(), R.id.contract_list, 1)));
	}

	@Test
	public void bindByAccountAndContractPassword() {
		loginAs("lina", "lina2024");
		Activity_AccountManager account = accountTab();
		rows(account, R.id.contract_list, 1);
		click(account, R.id.bind_contract);
		Activity_BindContract bind = next(account, Activity_BindContract.class);
		click(bind, R.id.industry_customer_label);
		type(bind, R.id.contract_account, "0100000001");
		type(bind, R.id.contract_password, "123456");
		click(bind, R.id.bind);
		// 0100000001 is already bound to another user, so this first attempt is refused with a
		// toast.
		waitForToast("合同帐户已被绑定");
		// The password is cleared so that the later bind, after the account is picked, fails with
		// the enter-password toast at 192.
		type(bind, R.id.contract_password, "");
		click(bind, R.id.forget_account_number);
		Activity_QueryAccountNumber query = next(bind, Activity_QueryAccountNumber.class);
		queryAccounts(query, "王芳", R.id.query_account_power_supply_number, "0300044444", 1);
		pickAccount(bind, query, 0);
		assertEquals("0100000004", text(bind, R.id.contract_account));
		click(bind, R.id.bind);
		assertEquals(bind.getString(R.string.input_contractpassword), latestToast());
		type(bind, R.id.contract_password, "654321");
		click(bind, R.id.bind);
		waitForToast(bind.getString(R.string.bind_success));
		// A successful bind goes back to a new account tab, which now lists both contracts.
		Activity_AccountManager back = next(bind, Activity_AccountManager.class);
		assertEquals(Arrays.asList("0100000003", "0100000004"), accounts(rows(back, R.id.contract_list, 2)));
	}

	@Test
	public void bindByMobileAndSmsCode() {
		loginAs("lina", "lina2024");
		Activity_BindContract bind = start(Activity_BindContract.class, null);
		type(bind, R.id.phonenumber, "13800138000");
		click(bind, R.id.getcode);
		// The getcode click makes the server record a code for the number. The test then types
		// back whatever code was recorded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode("13800138000") != null;
			}
		});
		type(bind, R.id.code, server.smsCode("13800138000"));
		click(bind, R.id.query_by_phonenum);
		// The mobile number matches three contracts. Rows 0 and 1 are bound elsewhere, and only
		// row 2 can be bound directly.
		rows(bind, R.id.contract_list, 3);
		assertEquals("0100000001", rowText(bind, R.id.contract_list, 0, R.id.bind_account));
		assertEquals("已被绑定", rowText(bind, R.id.contract_list, 0, R.id.unlock_text));
		assertEquals("已被绑定", rowText(bind, R.id.contract_list, 1, R.id.unlock_text));
		assertEquals("0100000004", rowText(bind, R.id.contract_list, 2, R.id.bind_account));
		assertEquals("直接绑定", rowText(bind, R.id.contract_list, 2, R.id.unlock_text));
		// Tapping an already-bound row only shows the hotline toast and opens no dialog.
		clickInRow(bind, R.id.contract_list, 0, R.id.unlock_layout);
		assertEquals("该合同帐户已被绑定，如有疑异请拨打95598供电服务热线。", latestToast());
		clickInRow(bind, R.id.contract_list, 2, R.id.unlock_layout);
		confirm();
		// The wait ends when row 2's label turns to the bound state, once the confirmed bind has
		// completed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已绑定".equals(rowText(bind, R.id.contract_list, 2, R.id.unlock_text));
			}
		});
		bind.finish();
		assertEquals(Arrays.asList("0100000003", "0100000004"), accounts(rows(accountTab(), R.id.contract_list, 2)));
	}

	@Test
	public void scannedCodeComesBackToBindScreen() throws Exception {
		loginAs("lina", "lina2024");
		Activity_BindContract bind = start(Activity_BindContract.class, null);
		click(bind, R.id.bind_erweima);
		CaptureActivity capture = next(bind, CaptureActivity.class);
		// The capture screen asks the camera app for a photo. The test answers that request itself
		// with a QR bitmap in the "data" extra.
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qrCode("0100000004")));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture screen's result is handed on to the bind screen's own request.
		Intent request = shadowOf(bind).getNextStartedActivityForResult().intent;
		shadowOf(bind).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		// The bind screen's handling of the scanned number is observed only through the last
		// message logged under epo_debug.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("epo_debug");
		assertEquals("bind:0100000004", logs.get(logs.size() - 1).msg);
	}

	/** A photo of a QR code holding the text, as the camera app hands it back. */
	private static Bitmap qrCode(String text) throws Exception {
		// Encodes the text into a 200 by 200 module matrix.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Pixels are stored row by row. In a 200-wide matrix, (x=3, y=2) lands at index
				// 2*200+3 = 403. Set modules become opaque black and the rest opaque white.
				pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
	}

	@Test
	public void contractManagerShowsItsContract() {
		loginAs("zhangwei", "abc123");
		Activity_AccountManager account = accountTab();
		rows(account, R.id.contract_list, 2);
		((ListView) account.findViewById(R.id.contract_list)).performItemClick(null, 1, 1);
		Activity_ContractManager manager = next(account, Activity_ContractManager.class);
		assertEquals("合同帐户：0100000002\n客户名称：张伟\n用电地址：深圳市南山区科苑路15号2栋503", text(manager, R.id.info));
	}

	@Test
	public void contractLoginMayNotUnbindOrBind() {
		loginAs("0100000001", "123456");
		// Logging in with a contract account leaves UserInfo.code at "04".
		assertEquals("04", UserInfo.code);
		Activity_AccountManager account = accountTab();
		assertEquals(Arrays.asList("0100000001"), accounts(rows(account, R.id.contract_list, 1)));
		clickInRow(account, R.id.contract_list, 0, R.id.unlock_layout);
		assertEquals("合同帐户登录不能解绑", latestToast());
		click(account, R.id.bind_contract);
		assertEquals("合同帐户登录不能绑定新的合同帐户", latestToast());
		// Neither the refused unbind nor the refused bind starts another screen.
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void noMatchingAccountShowsNoData() {
		Activity_QueryAccountNumber query = start(Activity_QueryAccountNumber.class, null);
		// The first query returns two rows. Changing only the phone number to one with no match
		// then switches the screen to its empty view.
		queryAccounts(query, "张伟", R.id.query_account_phone_number, "13800138000", 2);
		type(query, R.id.query_account_phone_number, "13900139000");
		click(query, R.id.query);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return query.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, query.findViewById(R.id.query_result_listview).getVisibility());
	}

	@Test
	public void noBoundContractLeavesListHidden() {
		loginAs("lina", "lina2024");
		Activity_AccountManager account = accountTab();
		rows(account, R.id.contract_list, 1);
		// Unbinding lina's only contract leaves none, so the reopened tab shows a toast and hides
		// both the header and the list.
		clickInRow(account, R.id.contract_list, 0, R.id.unlock_layout);
		confirm();
		waitForToast("解除合同帐户绑定成功");
		account.finish();
		account = accountTab();
		waitForToast("您尚未绑定合同帐户");
		assertEquals(View.GONE, account.findViewById(R.id.acc_bindedaccount).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.contract_list).getVisibility());
	}
}
