/*
 * Opens the System tab of a fresh main screen and checks where each entry leads: web pages served
 * by the tests' server, the rating and website intents, the feedback form, and the share dialog
 * with its link and QR code. The ad page's JS bridge is called by reflection, as the page's script
 * would call it. That runs the paid-reading sign-up, and once a phone is bound the income entry
 * appears and its page names that phone. Pages are checked by fetching the URL the WebView last
 * loaded.
 */
package com.wellatro.huasheng;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.wellatro.huasheng.activity.ContactActivity;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.WebViewActivity;
import com.wellatro.huasheng.dialog.PaymentDialog;
import com.wellatro.huasheng.dialog.QrCodeDialog;
import com.wellatro.huasheng.dialog.ShareToFriendsDialog;
import com.wellatro.huasheng.fragment.PaidQRCodeFragment;
import com.wellatro.huasheng.fragment.PaymentAuthorizeFragment;
import com.wellatro.huasheng.server.PaymentEndpoints;
import com.wellatro.huasheng.server.SiteEndpoints;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.wellatro.huasheng.PaymentTest.click;
import static com.wellatro.huasheng.PaymentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The System tab's entries, the web pages with their JS bridge to paid reading, feedback,
 * recommending the app.
 */
public class SystemTest extends AppTest {

    /**
     * Set by system() at the start of every test, so each test works on its own main screen.
     */
    private MainLeadActivity main;

    @Test
    public void eachEntryOfTheTabOpensItsPageOrDialog() throws Exception {
        system();
        click(main.findViewById(R.id.sys_ad_iv));
        // The ad page must contain the bridge call that the next test invokes directly.
        assertTrue(page(next(main, WebViewActivity.class)).contains("HuashengOpen.open()"));

        click(main.findViewById(R.id.price_lyt));
        // Rating and the website leave the app, so they are checked as the intents started, not as
        // screens.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
        click(main.findViewById(R.id.website_lyt));
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertTrue(website.getDataString().startsWith("http"));

        click(main.findViewById(R.id.feedback_lyt));
        next(main, ContactActivity.class);
        click(main.findViewById(R.id.share_lyt));
        assertNotNull(find(main.getSupportFragmentManager(), ShareToFriendsDialog.class));
    }

    @Test
    public void theAdPagesBridgeOpensPaidReadingAndOnceBoundTheIncomePageShows() throws Exception {
        system();
        // No phone is bound yet, so the income entry is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.my_moeny_lyt).getVisibility());
        click(main.findViewById(R.id.sys_ad_iv));
        WebViewActivity ad = next(main, WebViewActivity.class);
        WebView web = ad.findViewById(R.id.webView);
        Object bridge = shadowOf(web).getJavascriptInterface("HuashengOpen");
        Method open = bridge.getClass().getMethod("open");
        // A public method of a class that is not public can't be invoked by reflection without
        // setAccessible.
        open.setAccessible(true);
        open.invoke(bridge); // the page's button: window.HuashengOpen.open()
        idleFor(100);
        assertNotNull(find(ad.getSupportFragmentManager(), PaymentAuthorizeFragment.class));

        String phone = PaymentTest.signUp(ad);
        // The phone is bound on the server before next_btn is tapped, so the QR step finds the
        // account signed in and bound and closes the page.
        PaymentEndpoints.bind(phone);
        click(find(ad.getSupportFragmentManager(), PaidQRCodeFragment.class).getView().findViewById(R.id.next_btn));
        waitFor(ad::isFinishing); // signed in and bound: the page closes
        assertNull(find(ad.getSupportFragmentManager(), PaymentDialog.class));

        // Leaving the tab and coming back shows the System tab afresh after the binding, and
        // my_moeny_lyt must now be clickable there.
        click(main.findViewById(R.id.tab_picture));
        click(main.findViewById(R.id.tab_system));
        click(main.findViewById(R.id.my_moeny_lyt));
        assertTrue(page(next(main, WebViewActivity.class)).contains("Creator " + phone));
    }

    @Test
    public void aFeedbackTextReachesTheServer() throws Exception {
        system();
        click(main.findViewById(R.id.feedback_lyt));
        ContactActivity contact = next(main, ContactActivity.class);
        ((EditText) contact.findViewById(R.id.contact_content_et)).setText("The pen is too thin " + System.nanoTime());
        ((EditText) contact.findViewById(R.id.contact_email_et)).setText("ann@example.com");
        // The nanoTime suffix makes the text unique to this run, so the server entry compared
        // below can only come from this send.
        String text = ((EditText) contact.findViewById(R.id.contact_content_et)).getText().toString();
        click(contact.findViewById(R.id.contact_send_btn));
        waitFor(contact::isFinishing);
        // The newest entry of SiteEndpoints.feedback is taken as the one this send produced.
        Map<String, Object> received = SiteEndpoints.feedback.get(SiteEndpoints.feedback.size() - 1);
        assertEquals(text, received.get("content"));
        assertEquals("ann@example.com", received.get("email"));
    }

    @Test
    public void copyingTheAppsLinkOnlyCopiesIt() throws Exception {
        system();
        click(main.findViewById(R.id.share_lyt));
        ShareToFriendsDialog friends = find(main.getSupportFragmentManager(), ShareToFriendsDialog.class);
        click(friends.getView().findViewById(R.id.link_lyt));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts a link on the clipboard and shows the share_link_ok toast, while the last
        // check proves the dialog stays open.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http"));
        assertEquals(main.getString(R.string.share_link_ok), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(main.getSupportFragmentManager(), ShareToFriendsDialog.class));
    }

    /**
     * Native graphics give decoded bitmaps real pixels, which scanning the code back needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAppsQrCodeCarriesItsLink() throws Exception {
        system();
        click(main.findViewById(R.id.share_lyt));
        click(find(main.getSupportFragmentManager(), ShareToFriendsDialog.class).getView().findViewById(R.id.qr_lyt));
        // mQrUrl is private to QrCodeDialog and holds the path of the code's image file, which is
        // decoded and scanned back into its link.
        Field picture = QrCodeDialog.class.getDeclaredField("mQrUrl");
        picture.setAccessible(true);
        Bitmap code = BitmapFactory.decodeFile((String) picture.get(find(main.getSupportFragmentManager(), QrCodeDialog.class)));
        assertEquals("http://www.app-share.example/", scan(code));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every test starts here, so main is always a new main screen with the System tab selected.
     */
    private void system() throws Exception {
        main = main();
        click(main.findViewById(R.id.tab_system));
    }

    /** @return the page the web screen loaded, as the server serves it */
    private static String page(WebViewActivity web) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL must point at the tests' server, so the same page can be fetched from it again.
        assertTrue(url, url.startsWith(server.url()));
        try (InputStream in = new URL(url).openStream()) {
            // With \A as the delimiter the whole stream is one token, so next() returns the full
            // page.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
