/*
 * Checks MainActivity as a shell around the shop's WebView: home load and cookies, bottom tabs,
 * the top bar and search, bar and menu functions called over the bridge, the second WebActivity,
 * refusing the bridge to other hosts, scan results, the file chooser, tel, pay and download links,
 * titles, location and back handling. Robolectric's WebView only records URLs, so many tests call
 * the shadow's WebViewClient and WebChromeClient callbacks directly to act as page events.
 */
package com.obneno.kaoba;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.obneno.kaoba.activity.ScanActivity;
import com.obneno.kaoba.activity.WebActivity;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebShellTest extends AppTestCase {
    private static final String SHOP = "https://mobile.shop.example/shop-web/";

    @Test
    public void startLoadsHomeWithCookies() {
        startMain();
        assertEquals(SHOP + "Home/index.html", lastUrl());
        CookieManager cookies = CookieManager.getInstance();
        // The version cookie is there right after start; the push registration cookie is checked
        // only after the main looper has run for 500 ms.
        assertTrue(cookies.getCookie("mobile.shop.example/").contains("1313_native_app_version=2.2"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String id = JPushInterface.getRegistrationID(activity);
        // A non-empty ID keeps the following contains check from matching an empty value.
        assertFalse(id.isEmpty());
        assertTrue(cookies.getCookie("mobile.shop.example/").contains("1313_JpushregistrationID=" + id));
    }

    @Test
    public void tabsLoadTheirPageUnlessThePageCheckedThem() {
        startMain();
        ((RadioButton) activity.findViewById(R.id.rb_menu_classify)).performClick();
        assertEquals(SHOP + "Category/category.html", lastUrl());
        ((RadioButton) activity.findViewById(R.id.rb_menu_mine)).performClick();
        assertEquals(SHOP + "user.html", lastUrl());

        // A page start for the cart page checks the cart tab without loading anything: the last
        // URL stays user.html, and the top bar is hidden.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SHOP + "gwc.html", null);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_menu_cart)).isChecked());
        assertEquals(SHOP + "user.html", lastUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.rlTopBar).getVisibility());
    }

    @Test
    public void homeSearchOpensSearchPage() {
        startMain();
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals(SHOP + "searchgoods.html", lastUrl());
    }

    @Test
    public void titleSearchBarSendsKeyToPage() throws Exception {
        startMain();
        bridge("{\"nativefunction\":\"setTitleSearchBar\",\"datas\":{\"placeholder\":\"搜索\","
                + "\"placeholder_color\":\"0x999999\",\"text_color\":\"0x333333\"}}");
        EditText search = activity.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals("搜索", search.getHint().toString());
        shadowOf(activity).setCurrentFocus(search);
        // The padded text with an apostrophe must arrive trimmed and escaped as \' inside the
        // single-quoted argument.
        search.setText(" it's ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("javascript:YouJueManager.getInstance().youjueSearchBarSearchButtonClicked('it\\'s')", lastUrl());
    }

    @Test
    public void barFunctionsChangeTheBars() throws Exception {
        startMain();
        // Two history entries give the WebView a page to go back to, and onPageFinished on a
        // non-home page shows the back arrow.
        shadowOf(webView).pushEntryToHistory(SHOP + "Home/index.html");
        shadowOf(webView).pushEntryToHistory(SHOP + "goods.html");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SHOP + "goods.html");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_left).getVisibility());
        bridge("{\"nativefunction\":\"hideBack\"}");
        assertEquals(View.GONE, activity.findViewById(R.id.iv_left).getVisibility());
        bridge("{\"nativefunction\":\"scrolldelegate\",\"datas\":{\"position_y\":30}}");
        // The small delta absorbs float rounding in the computed alpha.
        assertEquals(0.5f, activity.findViewById(R.id.background).getAlpha(), 0.001);
        bridge("{\"nativefunction\":\"gobuycarNTF\"}");
        assertEquals(SHOP + "gwc.html", lastUrl());
    }

    @Test
    public void optionMenusCallThePageWithTheirTags() throws Exception {
        startMain();
        bridge("{\"nativefunction\":\"setOptionMenu\",\"datas\":[{\"menu_title\":\"分享\",\"menu_tag\":\"share\"}]}");
        // The padded title " 城市 " must be shown trimmed.
        bridge("{\"nativefunction\":\"setLeftOptionMenu\",\"datas\":[{\"menu_title\":\" 城市 \",\"menu_tag\":\"city\"}]}");
        TextView right = activity.findViewById(R.id.tv_right);
        TextView left = activity.findViewById(R.id.tv_left);
        assertEquals("分享", right.getText().toString());
        assertEquals("城市", left.getText().toString());
        right.performClick();
        assertEquals("javascript:YouJueManager.getInstance().youjueButtonOptionMenuClik('share')", lastUrl());
        left.performClick();
        assertEquals("javascript:YouJueManager.getInstance().youjueButtonOptionMenuClik('city')", lastUrl());
    }

    @Test
    public void secondWindowShowsUrlAndGoesBackThenCloses() throws Exception {
        startMain();
        bridge("{\"nativefunction\":\"openPushActivity\",\"datas\":\"https://mobile.shop.example/news.html\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Passing the captured intent gives WebActivity the URL chosen by the page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("https://mobile.shop.example/news.html", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory("https://mobile.shop.example/news.html");
        shadowOf(view).pushEntryToHistory("https://mobile.shop.example/more.html");
        // The first back press has an earlier page to return to, so the activity stays; the second
        // finds none left and finishes.
        web.onBackPressed();
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void otherSitesCannotUseTheBridge() throws Exception {
        startMain();
        // The shop host appears only in this URL's path, so the bridge must judge the loaded URL
        // by its host to refuse the call.
        webView.loadUrl("https://other.example/mobile.shop.example/");
        bridge("{\"nativefunction\":\"openPushActivity\",\"datas\":\"https://other.example/x.html\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scanResultIsLoaded() {
        startMain();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.barcodeResult(new BarcodeResult(new Result("https://mobile.shop.example/item.html", null, null, BarcodeFormat.QR_CODE), null));
        // Idling lets the scanned URL reach MainActivity's WebView before the assert.
        ShadowLooper.idleMainLooper();
        assertEquals("https://mobile.shop.example/item.html", lastUrl());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void fileChooserHandsThePathOrNothing() {
        startMain();
        // A one-slot array lets the lambda store what the chooser returns.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("file:///sdcard/a.jpg", chosen[0][0].toString());

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // chosen[0] still held the first array, so null here proves the callback ran again and
        // received null on cancel.
        assertNull(chosen[0]);
    }

    @Test
    public void telLinksOpenTheDialer() {
        startMain();
        // true means the WebView does not load the tel link itself; the dialer gets it instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void payLinksDownloadsTitlesAndLocation() {
        startMain();
        // The weixin pay link is handed to another activity unchanged as its data.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // A download start opens the file's URL in an ACTION_VIEW activity.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://mobile.shop.example/a.pdf", "", "", "application/pdf", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://mobile.shop.example/a.pdf", view.getDataString());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, SHOP + "goods.html", null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "商品详情");
        assertEquals("商品详情", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        boolean[] allowed = new boolean[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://mobile.shop.example",
                (origin, allow, retain) -> allowed[0] = allow);
        // The location prompt for the shop's origin is answered with allow set to true.
        assertTrue(allowed[0]);
    }

    @Test
    public void backGoesBackThenAsksTwiceToExit() {
        startMain();
        shadowOf(webView).pushEntryToHistory(SHOP + "Home/index.html");
        shadowOf(webView).pushEntryToHistory(SHOP + "goods.html");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SHOP + "goods.html", null);
        // On a non-home page, back goes back in the WebView history once.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SHOP + "Home/index.html", null);
        activity.onBackPressed();
        // On the home page, the first back press only shows the toast asking to press once more to
        // exit, and the second finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
