/*
 * Robolectric tests of paid reading, reached from a saved document's share dialog in the History
 * tab through PaymentDialog. A test saves documents with document(), opens the share dialog of a
 * History row, and then walks the steps: sign-in by phone and SMS code, the QR step that waits for
 * WeChat binding, then price, free pages, commission and market. PaymentEndpoints supplies the SMS
 * codes, binds numbers and provides the toast texts, while the results are read from
 * BaseApplication.aCache, keyed by the document's file id. The fields main and fileId are set by
 * each test's first helper and used by find and the assertions after it, so share, find and
 * priceStep need main set first. click pauses 350 ms before every tap and asserts that a listener
 * handled it.
 */
package com.wellatro.huasheng;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.dialog.PaymentDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.fragment.HistoryFragment;
import com.wellatro.huasheng.fragment.PaidFinishFragment;
import com.wellatro.huasheng.fragment.PaidHelpFragment;
import com.wellatro.huasheng.fragment.PaidInMarketFragment;
import com.wellatro.huasheng.fragment.PaidPriceFragment;
import com.wellatro.huasheng.fragment.PaidQRCodeFragment;
import com.wellatro.huasheng.fragment.PaidSharingPlanFragment;
import com.wellatro.huasheng.fragment.PaidTrialReadFragment;
import com.wellatro.huasheng.fragment.PaymentAuthorizeFragment;
import com.wellatro.huasheng.fragment.PaymentFragment;
import com.wellatro.huasheng.server.PaymentEndpoints;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From a saved document's share dialog (History tab): creator sign-up and login by SMS
 * code, WeChat binding, paid reading set-up; and the rules they rest on.
 */
public class PaymentTest extends AppTest {

    /**
     * Counter added to each generated phone number so two numbers made within the same microsecond
     * still differ.
     */
    private static int phones;
    /**
     * The main activity of the current test, set by setUp, openPayment or the test itself before
     * find is used.
     */
    private MainLeadActivity main;
    /**
     * File id of the last document saved, used to read that document's saved options from aCache.
     */
    private String fileId;

    @Test
    public void aWrongSmsCodeIsRefusedAndTheRightOneSignsUp() throws Exception {
        View auth = openPayment().getView();
        String phone = phone();
        type(auth, R.id.payment_personal_phone, phone);
        click(auth.findViewById(R.id.code_tv));
        waitFor(() -> !auth.findViewById(R.id.code_tv).isEnabled()); // sent: the countdown runs
        // The typed code is chosen to differ from the code PaymentEndpoints sent: "111111" when
        // the sent code is "000000", otherwise "000000".
        type(auth, R.id.edite_personal_code_et, PaymentEndpoints.sms(phone).equals("000000") ? "111111" : "000000");
        clickForToast(auth.findViewById(R.id.next_btn), PaymentEndpoints.WRONG_CODE);
        // After a wrong code, the nickname fields of the sign-up form stay hidden and no user code
        // is stored.
        assertEquals(View.GONE, auth.findViewById(R.id.nick_lyt).getVisibility());
        assertNull(BaseApplication.aCache.getAsString("ptor_usercode"));

        type(auth, R.id.edite_personal_code_et, PaymentEndpoints.sms(phone));
        click(auth.findViewById(R.id.next_btn));
        waitFor(() -> auth.findViewById(R.id.nick_lyt).getVisibility() == View.VISIBLE); // not registered: sign up
        type(auth, R.id.payment_personal_nickname, "Ann");
        ((CheckBox) auth.findViewById(R.id.payment_auth_agreement)).setChecked(true);
        click(auth.findViewById(R.id.next_btn));
        waitFor(() -> find(PaidQRCodeFragment.class) != null);
        // Finishing sign-up stores the user code in aCache and moves on to the QR step.
        assertNotNull(BaseApplication.aCache.getAsString("ptor_usercode"));
    }

    @Test
    public void anUnboundAccountWaitsAtTheQrStepAndGoesOnOnceBound() throws Exception {
        openPayment();
        String phone = signUp(main);
        View qr = find(PaidQRCodeFragment.class).getView();
        clickForToast(qr.findViewById(R.id.next_btn), PaymentEndpoints.NOT_BOUND);
        // While unbound, the next button only shows a toast and the flow stays at the QR step.
        assertNotNull(find(PaidQRCodeFragment.class));
        assertNull(find(PaidPriceFragment.class));

        PaymentEndpoints.bind(phone); // the creator follows the official account in WeChat
        click(qr.findViewById(R.id.next_btn));
        waitFor(() -> find(PaidPriceFragment.class) != null);
        // Reaching the price step also records the finished login in aCache as "1".
        assertEquals("1", BaseApplication.aCache.getAsString("ptorLoginFinishKey"));
    }

    @Test
    public void priceFreePagesCommissionAndMarketReachTheShareDialog() throws Exception {
        ShareDialog share = setUp(3);
        View price = find(PaidPriceFragment.class).getView();
        type(price, R.id.payment_price_set, "3.5");
        click(price.findViewById(R.id.next_tvb));
        View trial = find(PaidTrialReadFragment.class).getView();
        RecyclerView pages = trial.findViewById(R.id.payment_trial_read_recycler);
        // Ticking the first two of three pages makes two pages free, saved below as freeNumKey
        // "2".
        click(pages.getChildAt(0).findViewById(R.id.slide_delete_ck));
        click(pages.getChildAt(1).findViewById(R.id.slide_delete_ck));
        click(trial.findViewById(R.id.next_tvb));
        View plan = find(PaidSharingPlanFragment.class).getView();
        // Half the bar is a 50% commission, saved as "0.5".
        drag(plan, 0.5f);
        assertEquals("50%", text(plan, R.id.commssion_tv));
        click(plan.findViewById(R.id.next_tvb));
        View market = find(PaidInMarketFragment.class).getView();
        click(market.findViewById(R.id.ptor_market_ck_lyt));
        click(market.findViewById(R.id.next_tvb));

        assertNull(find(PaymentDialog.class));
        // The price typed as "3.5" is kept with two decimals, so the share dialog and the saved
        // options both show "3.50".
        assertTrue(text(share.getView(), R.id.share_join_msg).contains("3.50"));
        Map<?, ?> saved = (Map<?, ?>) BaseApplication.aCache.getAsObject("ptorPayStatusKey" + fileId);
        assertEquals("3.50", saved.get("priceKey"));
        assertEquals("2", saved.get("freeNumKey"));
        assertEquals("0.5", saved.get("commssionKey"));
        assertEquals("1", saved.get("sharePlanKey"));
        assertEquals("1", saved.get("marketKey"));
        // payReadKey "1" marks the document as paid reading; the other values are the price, free
        // pages, commission, plan and market chosen above.
        assertEquals("1", saved.get("payReadKey"));
    }

    @Test
    public void aPriceAboveTheGradesCapIsHeldToItAndAnUpgradeRaisesTheCap() throws Exception {
        setUp(2);
        View price = find(PaidPriceFragment.class).getView();
        type(price, R.id.payment_price_set, "."); // a price begun with its point
        click(price.findViewById(R.id.next_tvb));
        // A lone point is not a price, so pressing next shows the invalid-price toast.
        assertEquals(main.getString(R.string.pay_set_price_invailed), ShadowToast.getTextOfLatestToast());
        type(price, R.id.payment_price_set, "30");
        // The first grade caps the price at 5, so typing 30 is replaced by 5.
        assertEquals("5", text(price, R.id.payment_price_set));
        click(price.findViewById(R.id.payment_upgrade));
        // The upgrade's new cap appears in the pay info text, and the button is then disabled.
        waitFor(() -> text(price, R.id.payment_price_pay_info).contains("20"));
        assertFalse(price.findViewById(R.id.payment_upgrade).isEnabled());
        type(price, R.id.payment_price_set, "30");
        // After the upgrade the cap is 20, so 30 is held to 20.
        assertEquals("20", text(price, R.id.payment_price_set));
    }

    @Test
    public void aMalformedPhoneNumberIsRefused() throws Exception {
        View auth = openPayment().getView();
        // A number starting 128 is refused before any request is made.
        type(auth, R.id.payment_personal_phone, "12800138000");
        click(auth.findViewById(R.id.code_tv));
        click(auth.findViewById(R.id.next_btn));
        assertEquals(main.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());
        // No code was sent for the number and no register-or-login request carried it.
        assertNull(PaymentEndpoints.sms("12800138000"));
        assertTrue(server.requests("/UserList/userRegLogin").stream().noneMatch(r -> "12800138000".equals(r.get("mobile"))));
    }

    @Test
    public void aNewNumberTypedAfterACodeStillWaitsBeforeResending() throws Exception {
        View auth = openPayment().getView();
        TextView code = auth.findViewById(R.id.code_tv);
        String first = phone();
        type(auth, R.id.payment_personal_phone, first);
        click(code);
        waitFor(() -> !code.isEnabled());
        // A different number typed during the countdown enables the code button again.
        String second = phone(); // a slip in the number: the user types it again
        type(auth, R.id.payment_personal_phone, second);
        waitFor(code::isEnabled);
        click(code);
        waitFor(() -> PaymentEndpoints.sms(second) != null);
        // The button text leaves its default "get code" wording once the new countdown starts.
        waitFor(() -> !code.getText().toString().equals(main.getString(R.string.payment_personal_get_code)));
        assertFalse(code.isEnabled());
        // Typing the first number back stops the second countdown too, so the button is enabled
        // again.
        type(auth, R.id.payment_personal_phone, first); // and again: the countdown stops
        waitFor(code::isEnabled);
    }

    @Test
    public void aDocumentWhoseShareOptionsWereSavedStartsPaidReadingAtThePrice() throws Exception {
        // Each test of this kind saves its own document and opens the main activity before share()
        // is called, since share reads main.
        fileId = document(2);
        main = main();
        ShareDialog share = share(0);
        click(share.getView().findViewById(R.id.read_notice_lyt)); // saves the share options
        click(share.getView().findViewById(R.id.share_join_plan));
        // Signing up and binding then lead straight to the price step.
        bindAfterSignUp(signUp(main));
        assertNotNull(find(PaidPriceFragment.class));
    }

    @Test
    public void untickingTheMarketAfterGoingBackLeavesTheDocumentOutOfItAndTheCommissionAsSet() throws Exception {
        setUp(2);
        View price = find(PaidPriceFragment.class).getView();
        type(price, R.id.payment_price_set, "2");
        click(price.findViewById(R.id.next_tvb));
        click(find(PaidTrialReadFragment.class).getView().findViewById(R.id.next_tvb));
        // 0.345 of the bar gives 34%, and the saved commission is "0.34", not rounded up.
        drag(find(PaidSharingPlanFragment.class).getView(), 0.345f); // 34%
        click(find(PaidSharingPlanFragment.class).getView().findViewById(R.id.next_tvb));
        click(find(PaidInMarketFragment.class).getView().findViewById(R.id.ptor_market_ck_lyt));
        // Going back from the market step and forward again keeps the market box ticked as it was
        // left.
        click(find(PaidInMarketFragment.class).getView().findViewById(R.id.up_tvb));
        click(find(PaidSharingPlanFragment.class).getView().findViewById(R.id.next_tvb));
        View market = find(PaidInMarketFragment.class).getView();
        assertTrue(((CheckBox) market.findViewById(R.id.ptor_market_ck)).isChecked());
        click(market.findViewById(R.id.ptor_market_ck_lyt));
        click(market.findViewById(R.id.next_tvb));
        Map<?, ?> saved = (Map<?, ?>) BaseApplication.aCache.getAsObject("ptorPayStatusKey" + fileId);
        // marketKey "2" records the document as out of the market once the box is unticked.
        assertEquals("2", saved.get("marketKey"));
        assertEquals("0.34", saved.get("commssionKey"));
    }

    @Test
    public void freePagesStayALeadingRunAndTheLastPageStaysPaid() throws Exception {
        setUp(3);
        View price = find(PaidPriceFragment.class).getView();
        type(price, R.id.payment_price_set, "1");
        click(price.findViewById(R.id.next_tvb));
        RecyclerView pages = find(PaidTrialReadFragment.class).getView().findViewById(R.id.payment_trial_read_recycler);
        click(box(pages, 0));
        click(box(pages, 1));
        // Page 1 cannot be made paid while page 2 after it is free, so free pages stay a leading
        // run.
        click(box(pages, 0)); // refused: page 2 is still free
        click(box(pages, 2)); // refused: the last page
        // Pages 1 and 2 stay free and the last page stays paid after the refused taps.
        assertTrue(box(pages, 0).isChecked());
        assertTrue(box(pages, 1).isChecked());
        assertFalse(box(pages, 2).isChecked());
    }

    @Test
    public void aChangeLeftUnsavedDoesNotSkipTheStepsOfTheNextDocument() throws Exception {
        // Two documents of two pages are saved; fileId ends as the second one's id.
        ShareDialog share = setUp(2, 2);
        View price = find(PaidPriceFragment.class).getView();
        type(price, R.id.payment_price_set, "2");
        click(price.findViewById(R.id.next_tvb));
        click(find(PaidTrialReadFragment.class).getView().findViewById(R.id.next_tvb));
        click(find(PaidSharingPlanFragment.class).getView().findViewById(R.id.next_tvb));
        click(find(PaidInMarketFragment.class).getView().findViewById(R.id.next_tvb));
        click(share.getView().findViewById(R.id.share_join_plan)); // opens at the summary
        click(find(PaidFinishFragment.class).getView().findViewById(R.id.price_lyt));
        click(priceStep().findViewById(R.id.payment_price_close)); // closed without saving
        click(share.getView().findViewById(R.id.share_close_iv));

        click(share(1).getView().findViewById(R.id.share_join_plan));
        type(priceStep(), R.id.payment_price_set, "2");
        click(priceStep().findViewById(R.id.next_tvb));
        // The second document, whose options were never saved, goes from the price step to the
        // free-page step instead of jumping ahead.
        assertNotNull(find(PaidTrialReadFragment.class));
    }

    @Test
    public void theGradesAndPriceLimitsOpenFromThePriceStepAndClose() throws Exception {
        setUp(2);
        click(find(PaidPriceFragment.class).getView().findViewById(R.id.payment_price_specific));
        View help = find(PaymentFragment.class).getView().findViewById(R.id.help_frame);
        // The grades and limits page opens in the payment fragment's help frame and closing it
        // hides the frame again.
        assertEquals(View.VISIBLE, help.getVisibility());
        click(find(PaidHelpFragment.class).getView().findViewById(R.id.back_btn));
        assertEquals(View.GONE, help.getVisibility());
        assertNotNull(find(PaidPriceFragment.class));
    }

    /** A saved document of the pages, its share dialog, signed up and bound: the price step. */
    private ShareDialog setUp(int... documents) throws Exception {
        // Each count saves one document of that many pages; fileId holds the id of the last one
        // saved.
        for (int pages : documents) {
            fileId = document(pages);
        }
        main = main();
        ShareDialog share = share(0);
        // The payment flow opens from row 0's share dialog, then sign-up and binding bring it to
        // the price step.
        click(share.getView().findViewById(R.id.share_join_plan));
        bindAfterSignUp(signUp(main));
        return share;
    }

    /** Opens PaymentDialog from a saved document's share dialog; @return its sign-in step */
    private PaymentAuthorizeFragment openPayment() throws Exception {
        fileId = document(1);
        main = main();
        click(share(0).getView().findViewById(R.id.share_join_plan));
        return find(PaymentAuthorizeFragment.class);
    }

    /** @return the share dialog of the History tab's row */
    private ShareDialog share(int row) throws Exception {
        // The History tab is tapped only when its fragment is not already shown.
        if (find(HistoryFragment.class) == null) {
            click(main.findViewById(R.id.tab_history));
        }
        RecyclerView list = main.findViewById(R.id.recycler_list);
        // A fixed 720 by 1280 layout makes the list create child views, so getChildAt can reach
        // the row.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        click(list.getChildAt(row).findViewById(R.id.share_btn));
        return find(ShareDialog.class);
    }

    /** Signs a new number up in the sign-in step shown in the activity; @return the number */
    static String signUp(FragmentActivity activity) throws Exception {
        View auth = find(activity.getSupportFragmentManager(), PaymentAuthorizeFragment.class).getView();
        String phone = phone();
        type(auth, R.id.payment_personal_phone, phone);
        click(auth.findViewById(R.id.code_tv));
        // Waits for the countdown to start, which shows the code was sent before it is read from
        // PaymentEndpoints.
        waitFor(() -> !auth.findViewById(R.id.code_tv).isEnabled());
        type(auth, R.id.edite_personal_code_et, PaymentEndpoints.sms(phone));
        click(auth.findViewById(R.id.next_btn));
        waitFor(() -> auth.findViewById(R.id.nick_lyt).getVisibility() == View.VISIBLE);
        // The nickname includes the phone number so each sign-up gets a name of its own.
        type(auth, R.id.payment_personal_nickname, "Creator " + phone);
        ((CheckBox) auth.findViewById(R.id.payment_auth_agreement)).setChecked(true);
        click(auth.findViewById(R.id.next_btn));
        waitFor(() -> find(activity.getSupportFragmentManager(), PaidQRCodeFragment.class) != null);
        return phone;
    }

    /** Binds the number and goes on from the QR step to the loaded price step. */
    private void bindAfterSignUp(String phone) throws Exception {
        PaymentEndpoints.bind(phone);
        click(find(PaidQRCodeFragment.class).getView().findViewById(R.id.next_btn));
        priceStep();
    }

    /** @return the price step, once the creator's grade and cap are loaded */
    private View priceStep() throws Exception {
        // The pay info text is filled only once the creator's grade and cap arrive, so an empty
        // text means the step is not ready.
        waitFor(() -> find(PaidPriceFragment.class) != null
                && text(find(PaidPriceFragment.class).getView(), R.id.payment_price_pay_info).length() > 0);
        return find(PaidPriceFragment.class).getView();
    }

    private static CheckBox box(RecyclerView pages, int page) {
        // getChildAt counts laid-out child views, so page indexes match only while all pages are
        // on screen.
        return pages.getChildAt(page).findViewById(R.id.slide_delete_ck);
    }

    /** Drags the commission thumb to the fraction of the bar. */
    private static void drag(View plan, float fraction) {
        View bar = plan.findViewById(R.id.commmssion_iv);
        View thumb = plan.findViewById(R.id.ptor_pay_seekbar_iv);
        long t = SystemClock.uptimeMillis();
        // The press starts at the thumb's horizontal centre, 5 pixels down, in the thumb's own
        // coordinates.
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.getWidth() / 2f, 5, 0));
        // Events go to the thumb, so the target on the bar is turned into the thumb's coordinates:
        // with bar left 100, width 400, fraction 0.5 and thumb x 80, x is 100 + 200 - 80 = 220.
        float x = bar.getLeft() + bar.getWidth() * fraction - thumb.getX();
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
    }

    private static String phone() {
        // Eight digits from the microsecond clock plus the counter follow "139": for example
        // 123456789012 + 1 modulo 100000000 gives 56789013, so "13956789013".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
    }

    static void click(View view) throws InterruptedException {
        // The same 350 ms wait as in HistoryShareTest.tab(), kept before every click so none falls
        // within the ignored 300 ms.
        Thread.sleep(350);
        // performClick returns true only when a click listener ran, so a tap on a view with no
        // handler fails the test here.
        assertTrue(view.performClick());
        idleFor(100);
    }

    /** Clicks and waits for the toast that answers it. */
    private static void clickForToast(View view, String toast) throws Exception {
        click(view);
        // Waits until the latest toast has this exact text.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** @return the id of a new saved document of the pages, saved as the editor saves them */
    private static String document(int pages) throws Exception {
        // The first page passes "-1" to start a new file; each later page passes the file id read
        // back from the previous page's row.
        String fid = "-1";
        for (int i = 0; i < pages; i++) {
            String page = picture("docs", System.nanoTime() + ".jpg", 300, 400);
            // The time ends in the page index so each page's time differs; one picture serves as
            // photo, finished picture and the third path.
            int doc = DbManager.getInstance().insertDocument(fid, "2026-05-01", "10:00:0" + i, page, page, page,
                    "ops" + i, 24, 0, 0, 0, 300, 400);
            fid = DbManager.getInstance().getModel(DocumentTable.class, "id", "=", doc).fid;
        }
        return fid;
    }

    private <T extends Fragment> T find(Class<T> type) {
        return find(main.getSupportFragmentManager(), type);
    }

    /** @return the fragment of the type shown under the manager, at any depth */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Only an added fragment counts as a match, unlike HistoryShareTest.shown, which
            // returns a match whether added or not.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            // Fragments without a host are not searched for children; matches nested deeper are
            // returned only when no earlier fragment matched.
            T inner = fragment.getHost() == null ? null : find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
