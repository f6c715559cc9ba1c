/*
 * Drives the app's business flows end to end under Robolectric. Each test logs in, then walks the
 * transact or query tab's screens by clicking, typing, ticking and selecting, and checks what the
 * screens and the server report afterwards. Small static helpers wrap the repeated steps: opening
 * a tab entry, agreeing to an introduction, taking a photo through a returned camera result,
 * booking a half-day on the calendar grid, and running the app's async tasks directly. Each helper
 * returns the next screen, so a test chains them in order. Later assertions read back what earlier
 * steps left in the server's records, such as SMS codes, free places and acceptance numbers.
 */
package com.tortavel.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortavel.epo.adapter.NewQueryProgressListAdapter.NewQueryProgressItemData;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.CreateElecTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.task.GetPrevNumTask;
import com.tortavel.epo.ui.*;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.widget.EpoCalendarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Business applications: new connection, ownership transfer, closing an account,
 * changing the direct-debit bank, e-bill, base info and tracking the applications, through the
 * transact and query tabs against the stand-in.
 */
public class BusinessJobsTest extends AppTest {

	// ---------------------------------------------------------------- helpers

	private static void idle() {
		// Runs every task queued on the paused main looper, so posted clicks, list loads and
		// startActivity calls take effect before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Positions index the spinner's adapter, so the numbers the tests pass depend on the order of
	 * its entries.
	 */
	private static void select(Activity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
	}

	/**
	 * A box that is already ticked does not change state, so ticking it again fires no listener.
	 */
	private static void tick(Activity activity, int id) {
		((CompoundButton) activity.findViewById(id)).setChecked(true);
	}

	private static String text(Activity activity, int id) {
		// A CustomEditText is read through its own getText; any other view is cast to TextView, so
		// a view of another type throws ClassCastException.
		View view = activity.findViewById(id);
		return (view instanceof CustomEditText ? ((CustomEditText) view).getText() : ((TextView) view).getText()).toString();
	}

	/**
	 * Same read as above, but inside a list row or another detached view rather than an activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps an entry of a tab's list and opens the screen it starts. */
	private static <T extends Activity> T entry(Class<? extends Activity> tab, int list, int position, Class<T> cls) {
		// The tab opens with a null intent argument, and the position doubles as the item id in
		// the click below.
		Activity activity = start(tab, null);
		((ListView) activity.findViewById(list)).performItemClick(null, position, position);
		// The item click's startActivity only lands in the shadow's queue once the looper runs.
		idle();
		return next(activity, cls);
	}

	/** Ticks an introduction's agreement and goes on to the next screen. */
	private static <T extends Activity> T agree(Activity intro, int box, Class<T> cls) {
		// The introductions gate their next step on this box, so it is ticked before the click;
		// contractLoginIsRefusedBusiness follows the same order.
		tick(intro, box);
		click(intro, R.id.next_step);
		idle();
		return next(intro, cls);
	}

	/** The row of a CustomListView as it shows it. */
	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.normal_lv);
		// Waits for enough rows to cover the position; for example, position 1 needs a count of at
		// least 2.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// Builds the row with a null convertView, giving a fresh view outside the list; a click on
		// its buttons acts through the row's own listeners.
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for the screen the given one starts after a server answer and opens it. */
	private static <T extends Activity> T await(Activity from, Class<T> cls) {
		// peek leaves the started intent in the queue, so next can still consume it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** Takes a photo for the slot behind the given view: the camera's result is the host's part. */
	private static void takePhoto(Activity activity, int slot) {
		click(activity, slot);
		// Item 1 of the chooser dialog is the camera entry; the assertion below checks the intent
		// it starts.
		shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
		// The for-result entry is kept, because receiveResult must be called with the same intent.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The plain queue is drained as well, so a later next or await does not pick up the camera
		// start.
		shadowOf(activity).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Intent result = new Intent();
		// A small 40 x 30 bitmap in the "data" extra, where IMAGE_CAPTURE returns its thumbnail.
		result.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
	}

	private static Calendar daysAhead(int n) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over month ends. Three days after the 30th of a 31-day month is the
		// 2nd of the next month, which is why pickAppointment may turn the calendar a page.
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}

	private static String shown(Calendar day, String half) {
		// Zero-padded year, month and day in the screen's format, then four spaces and the
		// half-day label (上午 or 下午), matching the text the screens display.
		return new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()) + "    " + half;
	}

	/** Opens the calendar from the given screen, taps the day and half-day, confirms, and hands any result back. */
	private static void pickAppointment(Activity from, int area, Calendar day, boolean afternoon) {
		click(from, area);
		idle();
		// Kept so the calendar's result can be handed back to the caller with receiveResult.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		Activity_CalendarView calendar = next(from, Activity_CalendarView.class);
		EpoCalendarView view = (EpoCalendarView) calendar.findViewById(R.id.calendarview);
		// For a day in a later month than today, a tap on the right end of the title row turns the
		// calendar one page. Only one turn is made, so days within the next month are the reach.
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			tap(view, 6, 0);
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Leading blanks in a Sunday-first grid are DAY_OF_WEEK of the 1st minus 1. For example,
		// if the 1st is a Wednesday (4) and the day is the 10th, cell = 3 + 9 = 12, giving column
		// 5 and grid row 12 / 7 + 2 = 3, the second week row.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		tap(view, cell % 7, cell / 7 + 2);
		// Morning stays the default unless the pm button is clicked.
		if (afternoon) {
			click(calendar, R.id.calendar_pm);
		}
		// Counted before confirming, so a refusal toast can be told apart from earlier ones.
		int toasts = ShadowToast.shownToastCount();
		click(calendar, R.id.calendar_sure);
		// The calendar either finishes once it accepts, or stays open and shows a toast once it
		// refuses.
		waitFor(() -> calendar.isFinishing() || ShadowToast.shownToastCount() > toasts);
		// Only an accepted pick returns a result. On refusal the caller's time field is left
		// untouched, as fullHalfDayCannotBeBooked checks by reading "".
		if (calendar.isFinishing()) {
			shadowOf(from).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		}
	}

	/** A tap on a cell of the calendar's 7 x 8 grid (title row, weekday row, 6 week rows). */
	private static void tap(View view, int col, int row) {
		// Aims at the cell centre, with the width split into 7 columns and the height into 8 rows.
		// Column 6, row 0 is the right end of the title row.
		float x = (col + 0.5f) * view.getWidth() / 7, y = (row + 0.5f) * view.getHeight() / 8;
		// A lone ACTION_UP at time zero with no meta state; the calendar view is expected to act
		// on it without a preceding DOWN.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs one of the app's tasks and waits for its answer. */
	private static BaseAsyncTask.ResponseData run(BaseAsyncTask task, String... params) {
		// A one-element array lets the anonymous listener store the answer from inside the
		// callback.
		final BaseAsyncTask.ResponseData[] result = new BaseAsyncTask.ResponseData[1];
		task.setAsyncTaskManagerListener(new BaseAsyncTask.AsyncTaskManagerListener() {
			public void onLoadFinished(Context c, BaseAsyncTask.ResponseData r) {
				result[0] = r;
			}

			// A canceled task never fills the slot, so the wait below does not end through a
			// cancel.
			public void onLoadCanceled(Context c) {
			}
		});
		// The parameters go to the task in the order that task reads them.
		task.execute(params);
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Free places of a half-day as the calendar's task reads them. */
	private static int freeSlots(Context context, String area, Calendar day, String half) {
		// The task takes the date as yyyy-MM-dd, then the half-day ("2" is used with afternoon
		// bookings here), then the area code.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// prevNum arrives as a string; a non-numeric value throws NumberFormatException.
		return Integer.parseInt((String) run(new GetPrevNumTask(context), date, half, area).objectData.getData().get("prevNum"));
	}

	/** The progress screen, opened from the query tab, with its lists loaded. */
	private static Activity_NewQueryProgess progress() {
		// A toast counted from here signals that the lists failed to load.
		int toasts = ShadowToast.shownToastCount();
		// Position 2 of the query tab's second list opens the progress screen.
		Activity_NewQueryProgess progress = entry(Activity_QueryInfo.class, R.id.content_list_two, 2, Activity_NewQueryProgess.class);
		// Returns once the lists load or a toast appears. Callers that read the lists rely on the
		// load having succeeded.
		waitFor(() -> ((ListView) progress.findViewById(R.id.transacting_list)).getAdapter() != null
				|| ShadowToast.shownToastCount() > toasts);
		return progress;
	}

	private static List<String> orders(Activity progress, int list) {
		ListView view = (ListView) progress.findViewById(list);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// prevNum holds the acceptance number that the confirmation screens show, such as SL….
			l.add(((NewQueryProgressItemData) view.getAdapter().getItem(i)).prevNum);
		}
		return l;
	}

	/** Taps the first in-progress application and returns the page that its in-app detail screen shows. */
	private static String progressPage(Activity_NewQueryProgess progress) {
		((ListView) progress.findViewById(R.id.transacting_list)).performItemClick(null, 0, 0);
		// The detail screen loads its page with loadDataWithBaseURL, so the shadow keeps the last
		// HTML passed in.
		WebView web = (WebView) next(progress, Activity_ProgressDetailWebView.class).findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	// ---------------------------------------------------------------- new connection

	@Test
	public void newConnection() {
		// loginAs comes from the base test and signs in before any business entry.
		loginAs("zhangwei", "abc123");
		// Storage is reported as mounted before the photo step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Position 0 of the transact tab's second list opens the new-connection introduction.
		Activity_NewSetupIntroduce intro = entry(Activity_Transact.class, R.id.content_list_two, 0, Activity_NewSetupIntroduce.class);
		Activity_NewSetupInputImage image = agree(intro, R.id.newsetup_introduce_agreement, Activity_NewSetupInputImage.class);
		// Only the front ID card photo is taken before this screen is submitted.
		takePhoto(image, R.id.idcard_front_layout);
		click(image, R.id.electransfer_two_confirm_submit);
		idle();
		Activity_NewSetupInputInfo info = next(image, Activity_NewSetupInputInfo.class);
		select(info, R.id.newsetup_sel_idcard, 1);
		type(info, R.id.newsetup_sel_idcard_code, "440301199203034567");
		// Area position 3 is paired with area code 440305 in the slot reads below and in
		// fullHalfDayCannotBeBooked.
		select(info, R.id.sel_area, 3);
		select(info, R.id.v_level, 2);
		select(info, R.id.bp_type, 1);
		type(info, R.id.newsetup_address, "深圳市南山区科技园路1号");
		type(info, R.id.newsetup_contactname, "陈明");
		click(info, R.id.next_step);
		// With the phone and code still empty, the refusal names the missing appointment time.
		assertEquals("请选择预约上门时间", latestToast());

		Calendar day = daysAhead(3);
		// Read before booking, so the count after submitting can be compared with it.
		int free = freeSlots(info, "440305", day, "2");
		pickAppointment(info, R.id.datetimearea, day, true);
		assertEquals(shown(day, "下午"), text(info, R.id.newsetup_ordertime));
		type(info, R.id.newsetup_contactphone, "13612345678");
		click(info, R.id.getcode);
		// The SMS is sent after a server round trip, so the test waits until a code is recorded
		// for the number.
		waitFor(() -> server.smsCode("13612345678") != null);
		type(info, R.id.code, server.smsCode("13612345678"));
		click(info, R.id.next_step);
		// The confirm screen is started only after the server accepts the application.
		Activity_NewSetupConfirm confirm = await(info, Activity_NewSetupConfirm.class);
		String order = text(confirm, R.id.order_number);
		assertTrue(order, order.startsWith("SL"));
		assertEquals(shown(day, "下午"), text(confirm, R.id.orderTime));
		assertEquals("陈明", text(confirm, R.id.name));
		// The booking takes exactly one place; for example, 2 free places before means 1 after.
		assertEquals(free - 1, freeSlots(confirm, "440305", day, "2"));
		// The new acceptance number appears among the in-progress applications.
		assertTrue(orders(progress(), R.id.transacting_list).contains(order));
	}

	/** An area with two places a half-day: two bookings fill it, and the calendar then refuses it. */
	@Test
	public void fullHalfDayCannotBeBooked() {
		loginAs("zhangwei", "abc123");
		// The screen is opened directly, only to serve as the Context for the tasks below.
		Activity_NewSetupInputInfo info = start(Activity_NewSetupInputInfo.class, null);
		Calendar day = daysAhead(5);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// Two bookings for the same area, day and afternoon, each with its own phone number and
		// SMS code.
		for (String mobile : new String[] { "13611110001", "13611110002" }) {
			run(new GetCodeTask(info), mobile, "getValidateCode", "1");
			CreateElecTask create = new CreateElecTask(info);
			create.setFileArray(new File[0]);
			// substring(9) of an 11-digit number is its last two digits, so the two addresses
			// differ; "00" is the success code.
			assertEquals("00", run(create, "深圳市南山区学府路" + mobile.substring(9) + "号", "2", date, mobile, "陈明", "440305",
					server.smsCode(mobile), "01", "440301199203034567", "低压", "01").objectData.getCode());
		}
		// Two bookings empty the half-day, so the area holds two places per half-day.
		assertEquals(0, freeSlots(info, "440305", day, "2"));
		select(info, R.id.sel_area, 3);
		pickAppointment(info, R.id.datetimearea, day, true);
		assertEquals("当前可预约名额已满", latestToast());
		assertEquals("", text(info, R.id.newsetup_ordertime));
	}

	// ---------------------------------------------------------------- ownership transfer

	/** Transact tab, transfer intro, the old account checked with the SMS code sent to the user's phone (a wrong one first). */
	private Activity_ElecTransferOldAccountInfo oldAccount(String account) {
		// Position 1 of the transact tab's first list opens the transfer introduction.
		Activity_ElecTransferIntroduce intro = entry(Activity_Transact.class, R.id.content_list, 1, Activity_ElecTransferIntroduce.class);
		Activity_ElecTransferOwnership owner = agree(intro, R.id.newsetup_introduce_agreement, Activity_ElecTransferOwnership.class);
		// The code is sent to the phone this field loads, so the test waits for it.
		waitFor(() -> text(owner, R.id.electransferownership_phone).length() > 0);
		type(owner, R.id.electransferownership_oldaccount, account);
		click(owner, R.id.getcode);
		// The tips text appears once the code has been sent.
		waitFor(() -> text(owner, R.id.tips).length() > 0);
		String code = server.smsCode(text(owner, R.id.electransferownership_phone));
		// Picks a wrong code for the first try: "000000", or "111111" if the real code is
		// "000000".
		type(owner, R.id.code, "000000".equals(code) ? "111111" : "000000");
		click(owner, R.id.electransferownership_nextbutton);
		waitForToast("验证码错误或已过期");
		type(owner, R.id.code, code);
		click(owner, R.id.electransferownership_nextbutton);
		// The old account's screen is started after the server accepts the right code.
		return await(owner, Activity_ElecTransferOldAccountInfo.class);
	}

	/** From a settled old account: the new holder's data, with or without a new direct-debit account, up to the photos. */
	private static Activity_ElecTransferInputNewAccountTwo newHolder(Activity_ElecTransferOldAccountInfo old, boolean bank) {
		assertEquals("您的电费已结清", text(old, R.id.electransfer_old_result));
		// The next step stays disabled until the agreement below is ticked.
		assertFalse(old.findViewById(R.id.electransfer_next_step).isEnabled());
		tick(old, R.id.electransferownership_agreement);
		click(old, R.id.electransfer_next_step);
		idle();
		Activity_ElecTransferInputNewAccount input = next(old, Activity_ElecTransferInputNewAccount.class);
		type(input, R.id.new_customername, "周强");
		select(input, R.id.sel_id_type, 1);
		type(input, R.id.new_idcardcode, "440303199004045678");
		type(input, R.id.new_phonenumber, "13512345678");
		type(input, R.id.new_email, "zq@example.com");
		if (bank) {
			tick(input, R.id.new_bank_checkbox);
			type(input, R.id.new_bankusername, "周强");
			// Bank position 6 is the one the confirmation later shows as 招商银行.
			select(input, R.id.sel_bank, 6);
			type(input, R.id.new_bankaccount, "6225880011223344");
			select(input, R.id.sel_man_id_type, 1);
			type(input, R.id.new_man_idcardcode, "440303199004045678");
		}
		click(input, R.id.next_step);
		idle();
		return next(input, Activity_ElecTransferInputNewAccountTwo.class);
	}

	private static Activity_ElecTransferConfirmInfo confirmation(Activity photos) {
		click(photos, R.id.electransfer_two_confirm_submit);
		idle();
		return next(photos, Activity_ElecTransferConfirmInfo.class);
	}

	/** Submits only once the agreement is ticked; the success dialog leads back to the transact tab. */
	private static void submit(Activity_ElecTransferConfirmInfo confirm) {
		// Disabled until the confirmation's own agreement is ticked.
		assertFalse(confirm.findViewById(R.id.electransfer_confirm_button).isEnabled());
		tick(confirm, R.id.electransferownership_conifrm_agreement);
		click(confirm, R.id.electransfer_confirm_button);
		// The success dialog has a custom layout, so the wait needs both the dialog showing and
		// its positive button in place.
		waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.positiveButton) != null);
		latestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		// next checks that the transact tab was started.
		next(confirm, Activity_Transact.class);
	}

	@Test
	public void ownershipTransfer() throws Exception {
		loginAs("lina", "lina2024");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity_ElecTransferInputNewAccountTwo photos = newHolder(oldAccount("0100000003"), true);
		File saved = new File(photos.getFilesDir(), Activity_ElecTransferInputNewAccountTwo.PIC_PATH);
		// Files already in the folder are counted first, so the check below measures only what
		// these five photos add.
		int before = saved.exists() ? saved.list().length : 0;
		for (int slot : new int[] { R.id.idcard_front_layout, R.id.electransfer_idcard_back_layout, R.id.electransfer_man_front_layout,
				R.id.electransfer_man_back_layout, R.id.electransfer_idcard_bank_layout }) {
			takePhoto(photos, slot);
		}
		// If two slots wrote to the same file, the count would come up short of before + 5.
		assertEquals("each slot keeps its own photo", before + 5, saved.list().length);
		Activity_ElecTransferConfirmInfo confirm = confirmation(photos);
		assertEquals("周强", text(confirm, R.id.electransfer_confirm_username));
		assertEquals("招商银行", text(confirm, R.id.electransfer_confirm_bankl));
		submit(confirm);
		String page = progressPage(progress());
		// The progress page names the old account and reports five documents received.
		assertTrue(page, page.contains("0100000003") && page.contains("收到资料5份"));
	}

	/** Without a new direct-debit account only the new holder's three photos are asked for and sent. */
	@Test
	public void transferWithoutBankChange() throws Exception {
		loginAs("lina", "lina2024");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity_ElecTransferInputNewAccountTwo photos = newHolder(oldAccount("0100000003"), false);
		// Without a bank change, the bank holder's photo block is hidden.
		assertEquals(View.GONE, photos.findViewById(R.id.new_man_picture_layout).getVisibility());
		takePhoto(photos, R.id.electransfer_man_front_layout);
		takePhoto(photos, R.id.electransfer_man_back_layout);
		click(photos, R.id.electransfer_two_confirm_submit);
		// After two of three photos, submitting is refused, so all three visible slots are
		// required.
		assertEquals("请上传全部图片", latestToast());
		takePhoto(photos, R.id.electransfer_idcard_bank_layout);
		Activity_ElecTransferConfirmInfo confirm = confirmation(photos);
		// The confirmation hides the new bank account block.
		assertEquals(View.GONE, confirm.findViewById(R.id.newaccount_layout).getVisibility());
		submit(confirm);
		String page = progressPage(progress());
		assertTrue(page, page.contains("收到资料3份"));
	}

	/** An account that owes money: a transfer must pay first, a bank change may pay now or later. */
	@Test
	public void accountInDebtIsSentToPay() {
		loginAs("zhangwei", "abc123");
		Activity_ElecTransferOldAccountInfo old = oldAccount("0100000001");
		// Account 0100000001 owes 306.00.
		assertEquals("您尚有306.00元电费未结清", text(old, R.id.electransfer_old_result));
		// For a transfer the next step is hidden, not merely disabled, while money is owed.
		assertEquals(View.GONE, old.findViewById(R.id.electransfer_next_step).getVisibility());
		click(old, R.id.electransfer_pay_before_change);
		idle();
		next(old, Activity_PaymentBill.class);

		Activity_SetBankAccount accounts = bankAccounts();
		// Built only to wait until the account list has loaded before clicking its first row.
		row(accounts, 0);
		((ListView) accounts.findViewById(R.id.normal_lv)).performItemClick(null, 0, 0);
		Activity_ViewAccountBankState state = await(accounts, Activity_ViewAccountBankState.class);
		waitFor(() -> state.findViewById(R.id.viewaccountbankstate_layout).getVisibility() == View.VISIBLE);
		assertEquals("您尚有306.00元电费未结清", text(state, R.id.account_state));
		// A bank change offers paying now, but also lets the user go on with the later-pay button.
		assertEquals(View.VISIBLE, state.findViewById(R.id.bankstate_payfor_button).getVisibility());
		click(state, R.id.bankstate_later_payfor_button);
		idle();
		next(state, Activity_ChangeBankInputInfo.class);
	}

	// ---------------------------------------------------------------- close an account

	@Test
	public void closeAccount() {
		loginAs("zhangwei", "abc123");
		// Position 1 of the transact tab's second list opens the close-account introduction.
		Activity_CloseAccountIntroduce intro = entry(Activity_Transact.class, R.id.content_list_two, 1, Activity_CloseAccountIntroduce.class);
		Activity_CloseAccountList list = agree(intro, R.id.closeaccount_introduce_agreement, Activity_CloseAccountList.class);
		// Row 1 is account 0100000002; row 0 is the one closed here.
		assertEquals("0100000002", text(row(list, 1), R.id.accountnumber));
		row(list, 0).findViewById(R.id.close_button).performClick();
		Activity_CloseAccount close = await(list, Activity_CloseAccount.class);
		assertEquals("深圳市福田区福华路88号3栋1201", text(close, R.id.address));
		Calendar day = daysAhead(2);
		// false keeps the morning half, which is checked as 上午 on the confirmation.
		pickAppointment(close, R.id.datetimearea, day, false);
		select(close, R.id.close_sel_idcard, 1);
		// A 26-character number is refused by the 25-character limit; an 18-digit number then
		// passes.
		type(close, R.id.close_sel_idcard_code, "44030119800101123456789012");
		click(close, R.id.next_step);
		assertEquals("证件号码不能超过25位", latestToast());
		type(close, R.id.close_sel_idcard_code, "440301198001011234");
		// With the same contact ticked, the code goes to 13800138000, the number the test reads it
		// back for.
		tick(close, R.id.closeaccount_used_same_contact);
		click(close, R.id.getcode);
		waitFor(() -> server.smsCode("13800138000") != null);
		type(close, R.id.code, server.smsCode("13800138000"));
		click(close, R.id.next_step);
		Activity_CloseAccountConfirm confirm = await(close, Activity_CloseAccountConfirm.class);
		// The acceptance number is shown in the accountnumber field.
		String order = text(confirm, R.id.accountnumber);
		assertTrue(order, order.startsWith("SL"));
		assertEquals("张伟", text(confirm, R.id.name));
		assertEquals(shown(day, "上午"), text(confirm, R.id.ordertime));
		assertTrue(orders(progress(), R.id.transacting_list).contains(order));
	}

	/** An account with an application in progress may not start another business. */
	@Test
	public void accountWithBusinessInProgressIsRefused() {
		loginAs("zhangwei", "abc123");
		Activity_CloseAccountList list = start(Activity_CloseAccountList.class, null);
		// Row 1's account has transfer SL202503150001 in progress, as the toast reports.
		row(list, 1).findViewById(R.id.close_button).performClick();
		waitForToast("该帐户有正在办理的过户业务（受理号SL202503150001），暂不能办理新业务");
		// The refusal starts no screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- direct-debit bank

	private static Activity_SetBankAccount bankAccounts() {
		// Position 3 of the transact tab's first list opens the bank-change introduction.
		Activity_ChangeBankIntroduce intro = entry(Activity_Transact.class, R.id.content_list, 3, Activity_ChangeBankIntroduce.class);
		return agree(intro, R.id.newsetup_introduce_agreement, Activity_SetBankAccount.class);
	}

	@Test
	public void changeDirectDebitBank() {
		loginAs("lina", "lina2024");
		Activity_SetBankAccount accounts = bankAccounts();
		// Reading the row also ensures the list has loaded before the click.
		assertEquals("中国建设银行", text(row(accounts, 0), R.id.paybill_bankl));
		((ListView) accounts.findViewById(R.id.normal_lv)).performItemClick(null, 0, 0);
		Activity_ViewAccountBankState state = await(accounts, Activity_ViewAccountBankState.class);
		waitFor(() -> state.findViewById(R.id.viewaccountbankstate_layout).getVisibility() == View.VISIBLE);
		assertEquals("6217000010002223334", text(state, R.id.bankstate_bankn));
		click(state, R.id.next_step);
		idle();
		Activity_ChangeBankInputInfo input = next(state, Activity_ChangeBankInputInfo.class);
		type(input, R.id.new_bankusername, "李娜");
		select(input, R.id.sel_bank, 6);
		type(input, R.id.new_bankaccount, "6225880099887766");
		select(input, R.id.sel_id_type, 1);
		type(input, R.id.new_idcardcode, "440303198505052345");
		click(input, R.id.next_step);
		idle();
		Activity_ChangeBankInputInfoTwo photos = next(input, Activity_ChangeBankInputInfoTwo.class);
		for (int slot : new int[] { R.id.idcard_front_layout, R.id.idcard_back_layout, R.id.idcard_bank_layout }) {
			takePhoto(photos, slot);
		}
		// Counts every file in the "image" folder, so three means each slot saved a separate file.
		assertEquals("each slot keeps its own photo", 3, new File(photos.getFilesDir(), "image").list().length);
		click(photos, R.id.changebank_two_confirm_submit);
		idle();
		Activity_ChangeBankConfirm confirm = next(photos, Activity_ChangeBankConfirm.class);
		assertEquals("招商银行", text(confirm, R.id.new_bankl));
		tick(confirm, R.id.changebank_conifrm_agreement);
		click(confirm, R.id.changebank_confirm_button);
		await(confirm, Activity_Transact.class);
		// The list is reopened from the tab, so the new bank and account shown come from the
		// server's saved data.
		View again = row(bankAccounts(), 0);
		assertEquals("招商银行", text(again, R.id.paybill_bankl));
		assertEquals("6225880099887766", text(again, R.id.paybill_bankn));
	}

	// ---------------------------------------------------------------- e-bill, base info

	/** A list screen of the transact tab with its rows laid out. */
	private static ListView rows(int list, int position, Class<? extends Activity> cls) {
		// Waits for at least one row, then advances the looper clock 100 ms so delayed posts run
		// and the rows are laid out as children.
		Activity screen = entry(Activity_Transact.class, list, position, cls);
		ListView rows = (ListView) screen.findViewById(R.id.normal_lv);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// getChildAt returns only attached, visible rows, which is why the tests using this run on
		// a tall screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return rows;
	}

	/** Confirms the "save?" dialog and waits for the save to finish. */
	private static void confirmSave() {
		// Confirms the "save?" dialog; the dialog that is latest after this click is the one
		// waitForSave watches.
		latestDialog().findViewById(R.id.positiveButton).performClick();
		waitForSave();
	}

	private static void waitForSave() {
		// Captured once, so the wait follows this dialog even if another one appears later.
		Dialog saving = latestDialog();
		waitFor(() -> !saving.isShowing());
	}

	/** On a screen tall enough to show both of the user's accounts, as the first-bound one's e-mail bill is switched on. */
	@Test
	@Config(qualifiers = "w360dp-h1200dp")
	public void eBillSwitchStaysSet() {
		loginAs("zhangwei", "abc123");
		ListView list = rows(R.id.content_list, 2, Activity_SetEBill.class);
		// Row 0 starts with the phone bill on and the e-mail bill off.
		assertEquals("已开通", text(list.getChildAt(0), R.id.mobile_phone_state_tv));
		assertEquals("未开通", text(list.getChildAt(0), R.id.mobile_email_state_tv));
		list.getChildAt(1).findViewById(R.id.mobile_email_statelayout).performClick();
		// Row 1 is refused because its e-mail address is not valid.
		assertEquals("请修改填写正确的电子邮箱地址后再开通此功能", latestToast());
		list.getChildAt(0).findViewById(R.id.mobile_email_statelayout).performClick();
		waitForSave();
		// Reopening reads the saved state: row 0's e-mail bill is on, its phone bill is unchanged,
		// and row 1 is untouched.
		ListView again = rows(R.id.content_list, 2, Activity_SetEBill.class);
		assertEquals("已开通", text(again.getChildAt(0), R.id.mobile_email_state_tv));
		assertEquals("已开通", text(again.getChildAt(0), R.id.mobile_phone_state_tv));
		assertEquals("未开通", text(again.getChildAt(1), R.id.mobile_email_state_tv));
	}

	/** Both accounts on screen: a save of the first keeps its other values and leaves the second as it was. */
	@Test
	@Config(qualifiers = "w360dp-h1200dp")
	public void changeBaseInfo() {
		loginAs("zhangwei", "abc123");
		View row = rows(R.id.content_list_two, 2, Activity_SetBaseInfo.class).getChildAt(0);
		row.findViewById(R.id.communication_address_button).performClick();
		// The row's context is the base-info screen that started the address screen.
		Activity_SetBaseInfoPostAddress address = next((Activity) row.getContext(), Activity_SetBaseInfoPostAddress.class);
		// Area position 3 yields the 深圳市南山区 prefix checked after the save.
		select(address, R.id.postaddr_area_spinner, 3);
		type(address, R.id.postaddress_communication, "科技南路18号2栋");
		click(address, R.id.postaddress_save);
		confirmSave();
		// The address screen finishes once the save completes.
		assertTrue(address.isFinishing());

		View again = rows(R.id.content_list_two, 2, Activity_SetBaseInfo.class).getChildAt(0);
		assertEquals("深圳市南山区科技南路18号2栋", text(again, R.id.communication_address_value));
		// The same layout toggles editing: the first click opens the field, and later clicks
		// submit it.
		again.findViewById(R.id.modify_postcode_layout).performClick();
		EditText postcode = (EditText) again.findViewById(R.id.postcode_edit);
		postcode.setText("5180490");
		again.findViewById(R.id.modify_postcode_layout).performClick();
		// Seven digits are refused; the six-digit code then saves.
		assertEquals("邮编输入有误！", latestToast());
		postcode.setText("518049");
		again.findViewById(R.id.modify_postcode_layout).performClick();
		confirmSave();
		assertEquals("518049", text(again, R.id.postcode_value));

		// After reloading, row 0 keeps its phone and e-mail, and row 1 keeps its own postcode.
		ListView saved = rows(R.id.content_list_two, 2, Activity_SetBaseInfo.class);
		assertEquals("518049", text(saved.getChildAt(0), R.id.postcode_value));
		assertEquals("0755-83001234", text(saved.getChildAt(0), R.id.baseinfo_phone_value));
		assertEquals("zhangwei@example.com", text(saved.getChildAt(0), R.id.baseinfo_email_value));
		assertEquals("518057", text(saved.getChildAt(1), R.id.postcode_value));
	}

	// ---------------------------------------------------------------- tracking, and who may apply

	@Test
	public void trackApplications() {
		loginAs("zhangwei", "abc123");
		Activity_NewQueryProgess progress = progress();
		// This user has one application in progress and one finished.
		assertEquals(Arrays.asList("SL202503150001"), orders(progress, R.id.transacting_list));
		assertEquals(Arrays.asList("SL202411020007"), orders(progress, R.id.transacted_list));
		String page = progressPage(progress);
		// The detail page names the in-progress number and its current step.
		assertTrue(page, page.contains("SL202503150001") && page.contains("等待新户主签订供用电合同"));
	}

	/** Screens no code starts open and show their content when started. */
	@Test
	public void unlinkedScreensOpen() {
		loginAs("zhangwei", "abc123");
		Activity_QueryProgess list = start(Activity_QueryProgess.class, null);
		((ListView) list.findViewById(R.id.normal_lv)).performItemClick(null, 0, 0);
		Activity_QueryProgessDetail detail = next(list, Activity_QueryProgessDetail.class);
		assertEquals("新装用电的业务办理进度", text(detail, R.id.progess_name));

		Activity_NewSetupSecurityCode code = start(Activity_NewSetupSecurityCode.class, null);
		// confirm_order leads straight to the new-connection confirmation.
		click(code, R.id.confirm_order);
		idle();
		next(code, Activity_NewSetupConfirm.class);
	}

	/** A contract-account login may not start a business: each introduction refuses with its message. */
	@Test
	public void contractLoginIsRefusedBusiness() {
		loginAs("0100000001", "123456");
		// A contract-account login leaves UserInfo.code at "04".
		assertEquals("04", UserInfo.code);
		List<Class<? extends Activity>> intros = Arrays.asList(Activity_NewSetupIntroduce.class, Activity_ElecTransferIntroduce.class,
				Activity_CloseAccountIntroduce.class, Activity_ChangeBankIntroduce.class);
		for (Class<? extends Activity> cls : intros) {
			Activity intro = start(cls, null);
			// The close-account introduction has its own agreement box; the other three share one
			// id.
			tick(intro, cls == Activity_CloseAccountIntroduce.class ? R.id.closeaccount_introduce_agreement : R.id.newsetup_introduce_agreement);
			click(intro, R.id.next_step);
			idle();
			assertEquals("由于使用合同帐户登录，不能办理业务。", latestToast());
			// Each refusal shows the same message and starts no screen.
			assertNull(shadowOf(intro).getNextStartedActivity());
		}
	}

	/** Logged out, a business entry of the transact tab opens the login screen, then the entry itself. */
	@Test
	public void loggedOutUserLogsInFirst() {
		Activity_Transact transact = start(Activity_Transact.class, null);
		((ListView) transact.findViewById(R.id.content_list)).performItemClick(null, 2, 2);
		idle();
		// The login screen is started for a result, and that result is handed back to the tab
		// below.
		Intent request = shadowOf(transact).getNextStartedActivityForResult().intent;
		Activity_Login login = next(transact, Activity_Login.class);
		type(login, R.id.useracc, "zhangwei");
		type(login, R.id.userpsw, "abc123");
		click(login, R.id.login);
		waitFor(() -> login.isFinishing());
		// Passing the login's result back lets the tab go on to the entry that was tapped.
		shadowOf(transact).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		idle();
		next(transact, Activity_SetEBill.class);
	}
}
