/*
 * Hosts the shop's mobile web pages in one WebView and surrounds them with native chrome: a top
 * bar with title, search box and left and right menu buttons, plus a five-tab bottom bar. Pages
 * drive the native side through the "control" JavaScript bridge, sending JSON messages that are
 * parsed on the UI thread and dispatched by function name to payment, sharing, third-party login,
 * photo picking and menu setup. Results go back to the page by loading "javascript:" URLs, either
 * directly or from EventBus events, so the activity is registered with EventBus from onCreate
 * until onDestroy. On start it also writes cookies for the web side, checks for an app update, and
 * can download and launch the installer for a new package.
 */
package com.obneno.kaoba.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.jph.takephoto.model.TResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.obneno.kaoba.App;
import com.obneno.kaoba.Constants;
import com.obneno.kaoba.R;
import com.obneno.kaoba.bean.BaseMessageEvent;
import com.obneno.kaoba.bean.BaseWebMessage;
import com.obneno.kaoba.bean.MenuBean;
import com.obneno.kaoba.bean.OrderInfoBean;
import com.obneno.kaoba.bean.PhotoBean;
import com.obneno.kaoba.bean.ResponseObject;
import com.obneno.kaoba.bean.ScrollBean;
import com.obneno.kaoba.bean.SearchTitleBean;
import com.obneno.kaoba.bean.ShareBean;
import com.obneno.kaoba.bean.StatusBarBean;
import com.obneno.kaoba.bean.UpdateBean;
import com.obneno.kaoba.bean.WeixinPayBean;
import com.obneno.kaoba.bean.WeixinUserInfoBean;
import com.obneno.kaoba.download.Download;
import com.obneno.kaoba.download.MyProvider;
import com.obneno.kaoba.net.ApiException;
import com.obneno.kaoba.net.ApiModel;
import com.obneno.kaoba.net.ApiObservable;
import com.obneno.kaoba.util.Base64Util;
import com.obneno.kaoba.util.FileUtil;
import com.obneno.kaoba.util.FileUtils;
import com.obneno.kaoba.util.GlideUtil;
import com.obneno.kaoba.util.ShareUtil;
import com.obneno.kaoba.util.ThirdPayUtils;
import com.obneno.kaoba.util.ToastUtil;
import com.obneno.kaoba.util.alipay.PayResult;
import com.obneno.kaoba.util.wxpay.WxPay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends PhotoChooseActivity, whose picker dialogs report back through takeSuccess, takeFail and
 * takeCancel. It is also the click listener for the toolbar views and the ShareSDK
 * PlatformActionListener that receives QQ and Weibo authorization results.
 */
public class MainActivity extends PhotoChooseActivity implements View.OnClickListener,
        PlatformActionListener {

    private ImageView mBack;
    private TextView mClose;
    private ImageView rightImage;
    private TextView rightText;
    private ImageView leftImage;
    private TextView leftText;
    private View background;

    /**
     * Tag of the left menu item from the last setLeftOptionMenu message. menuClick sends it back
     * to the page when the left text or image is tapped, and it stays null until such a message
     * arrives.
     */
    private String leftMenuTag;

    /**
     * Tag of the right menu item from the last setOptionMenu message, sent back through menuClick
     * when the right text or image is tapped.
     */
    private String rightMenuTag;

    private TextView tvTitle;

    private RadioGroup menus;

    private View bottomLayout;

    private RelativeLayout toolBar, rlTopBar;

    private EditText search;

    private WebView webView;

    /**
     * Index of the checked bottom tab, in the order of tabClick's page array: 0 home, 1 category,
     * 2 service, 3 cart, 4 mine. The listener assigns it after calling tabClick, so tabClick
     * receives the previous index.
     */
    private int currentPage = 0;// tab页面
    /**
     * Read in onPageFinished to show or hide the left menu views. It starts true and the bridge
     * only ever sets it to true, so the left menu views are made visible after every page load.
     */
    private boolean isShowLeftMenu = true;
    /**
     * Read in onPageFinished for the right menu views. Like the left flag, only the bridge sets
     * it, and only to true.
     */
    private boolean isShowRightMenu = true;
    /**
     * Set by the page's hideBack message and cleared by every intercepted navigation and page
     * start. While it is true, the back arrow stays hidden and onBackPressed uses the double-press
     * exit instead of web history.
     */
    private boolean isHiddenBack;
    private boolean isHomePage = true;  //是否是首页;
    /**
     * Stops tabClick from reloading. onPageStarted clears it before checking the radio button for
     * the page already loading, so the check-change it triggers loads nothing. The listener then
     * sets it back to true, so the user's next tap does load its page.
     */
    private boolean isNeedLoad = true; //是否需要加载;
    /**
     * Created by showDownloadDialog. download and the download_progress event dismiss or update
     * it, so they depend on the dialog having been shown first.
     */
    private ProgressDialog progressDialog;
    /**
     * Last progress value pushed to the dialog. It throttles updates so the dialog only moves in
     * steps of more than 2 points, or on reaching 100.
     */
    private int currentProgress = 0;
    /**
     * 文件保存位置
     */
    private String filePath;
    /**
     * Makes installApk run at most once per activity instance, even if the download observer
     * receives more than one onNext.
     */
    private boolean isFirst = true;

    /**
     * Registers with EventBus, finds the views, configures the WebView and listeners, loads the
     * home page and starts the update check. The push registration cookie is written 500 ms later
     * through mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatusBar();
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        webView = findViewById(R.id.web_view);
        tvTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.iv_left);
        mClose = findViewById(R.id.tv_close);
        toolBar = findViewById(R.id.rl_toolbar);
        rightImage = findViewById(R.id.iv_right);
        rightText = findViewById(R.id.tv_right);
        leftImage = findViewById(R.id.iv_left2);
        leftText = findViewById(R.id.tv_left);
        background = findViewById(R.id.background);
        menus = findViewById(R.id.rg_menus);
        bottomLayout = findViewById(R.id.layout_bottom);
        search = findViewById(R.id.et_search);
        rlTopBar = findViewById(R.id.rlTopBar);

        // The header background starts fully transparent; scrolldelegate messages raise its alpha
        // as the page scrolls.
        background.setAlpha(0);

        initWebView();
        initListener();
        // loadWebSite clears the WebView cache and writes the version cookie before the first
        // request is made.
        loadWebSite("https://mobile.shop.example/shop-web/Home/index.html");
        // Fixed target path for the update package. download writes to it and installApk reads the
        // same path.
        filePath = Environment.getExternalStorageDirectory() + "/" + "商城.apk";
        getVersion();
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initJpush("mobile.shop.example/");
            }
        }, 500);
    }


    /**
     * Styles the status bar with ImmersionBar before setContentView. fitsSystemWindows keeps the
     * content below the status bar, and keyboardEnable lets the layout respond when the soft
     * keyboard opens.
     */
    private void showStatusBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.green)
                .statusBarDarkFont(false)
                .flymeOSStatusBarFontColor(R.color.white)
                .fitsSystemWindows(true)
                .fullScreen(false)      //有导航栏的情况下,为true时代表隐藏导航栏,false为显示,默认为false
                .keyboardEnable(true)
                .init();
    }

    /**
     * Applies the settings, the user-agent suffix, the "control" bridge, the page client and the
     * chrome client. It must run before the first loadUrl so all of them are in place for the home
     * page.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);                                // 支持js
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);                             // 缩放至屏幕的大小
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());// 缓存路径
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);              // 开启缓存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some HTTP subresources under WebView's compatibility rules
            // instead of blocking all mixed content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);            // 支持通过JS打开新窗口
        settings.setBuiltInZoomControls(false);                             // 设置是否显示缩放控件
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);                                  // 支持viewport
        settings.setSupportMultipleWindows(false);                          // 不支持多窗口
        settings.setDatabaseEnabled(true);                                  //是否开启数据库,这个是缓存的一种
        // Pins text scaling at 100% so the system font-size setting does not resize page text.
        settings.setTextZoom(100);

        String userAgentString = settings.getUserAgentString();
        // Appends a fixed marker to the default user agent, giving the web pages a way to detect
        // that they run inside this app.
        settings.setUserAgentString(userAgentString + ";bbqappid Android"); // 添加自定义的UA
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Hardware layer on Android 6.0 and above, software layer on older versions.
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);//支持GPU渲染
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // Exposes a WebAppInterface instance to page scripts as window.control. Only its
        // @JavascriptInterface method, bridgeIdentify, can be called from JavaScript.
        webView.addJavascriptInterface(new WebAppInterface(), "control");

        webView.setWebViewClient(new MyWebViewClient());
        // 加载、进度控制
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Leaves the title empty while rlTopBar is visible, which onPageStarted allows
                // only on the home tab page. Every other page shows its document title.
                if (rlTopBar.getVisibility() == View.VISIBLE) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(title);
                }
                super.onReceivedTitle(view, title);
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("onJsAlert====", message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e("onJsPrompt====", message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to every origin without asking the user. The false retain
                // flag means the grant is not remembered across requests.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Used on Android 5.0 and above. Any pending single-URI callback is first answered
                // with null, then the array callback is held in mUploadMessages until
                // onActivityResult answers it. Returning true tells the WebView that this code
                // will deliver the result. Only images are offered, whatever fileChooserParams
                // asks for.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessages = filePathCallback;
                Intent content = new Intent(Intent.ACTION_GET_CONTENT);
                content.addCategory(Intent.CATEGORY_OPENABLE);
                content.setType("image/*");
                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INTENT, content);
                chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                startActivityForResult(chooser, FILE_CHOOSER_RESULT_CODE);
                return true;
            }

            // Not an override of the public WebChromeClient API; this signature matches a
            // file-input hook that older WebView versions look up by name. It stores the callback
            // in mUploadMessage and offers files of any type.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                MainActivity.this.startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE);

            }

            // Same flow as the one-argument hook, but the page's accept type becomes the MIME
            // filter, with any type as the fallback when it is empty.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                MainActivity.this.startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE);
            }


            // Variant with a capture hint. The capture argument is not read, and the flow matches
            // the two-argument hook.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                MainActivity.this.startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE);
            }
        });

        // Hands every download URL to the system with ACTION_VIEW, so whichever app handles the
        // link fetches the file, not the WebView.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype,
                                     contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });


    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        leftText.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        // Maps each radio id to a tab index, asks tabClick to load that page and records the index
        // in currentPage. isNeedLoad is reset to true afterward, so only a check made by
        // onPageStarted, which clears the flag first, skips the load.
        menus.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_menu_cart:
                    tabClick(3, currentPage);
                    currentPage = 3;
                    break;
                case R.id.rb_menu_classify:
                    tabClick(1, currentPage);
                    currentPage = 1;
                    break;
                case R.id.rb_menu_home:
                    tabClick(0, currentPage);
                    currentPage = 0;
                    break;
                case R.id.rb_menu_mine:
                    tabClick(4, currentPage);
                    currentPage = 4;
                    break;
                case R.id.rb_menu_service:
                    tabClick(2, currentPage);
                    currentPage = 2;
                    break;
            }
            isNeedLoad = true;
        });


        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action, sends the trimmed text to the page's search
                // handler, then hides the keyboard using the focused view's window token. Other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //自定义动作
                    searchClick(search.getText().toString().trim());
                    InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * initCookie runs first, so the first request of the load already carries the version cookie.
     */
    private void loadWebSite(String url) {
        initCookie("mobile.shop.example/");
        webView.loadUrl(url);
    }

    /**
     * 获取版本更新信息
     */
    private void getVersion() {
        // Only the first entry of the returned list is checked. Any version string other than
        // "2.2", the same value initCookie writes, shows the update dialog. This is an inequality
        // test, not a numeric comparison, so a lower server version prompts as well. An empty or
        // null list does nothing, and errors only show a debug toast.
        new ApiModel(this).getVersion("1", "1313", new ApiObservable<ResponseObject<List<UpdateBean>>>() {
            @Override
            public void onSuccess(ResponseObject<List<UpdateBean>> data) {
                if (null != data && data.getDatas() != null && data.getDatas().size() > 0) {
                    if (!TextUtils.equals(data.getDatas().get(0).getVersion(), "2.2")) {
                        showNoticeDialog(data.getDatas().get(0).getRemark(), data.getDatas().get(0).getUrl());
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastUtil.ToastDebugMessage(e.getMessage());
            }
        });
    }

    /**
     * Writes the push registration ID as a cookie for the given host, so requests to that host
     * carry it. The setup mirrors initCookie: accept cookies, allow third-party cookies for this
     * WebView on 5.0 and above, then persist with flush on 5.0 and above or with
     * CookieSyncManager.sync below that.
     */
    private void initJpush(String url) {
        final CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().acceptCookie();
        }
        String cookie = String.format("1313_JpushregistrationID=%s", JPushInterface.getRegistrationID(App.getInstance()));
        cookieManager.setCookie(url, cookie);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            syncManager.sync();
        }
    }

    private void searchClick(String key) {
        // Calls the page's search handler by loading a javascript: URL. escapeJs keeps quotes and
        // backslashes in the key from ending the single-quoted argument early, so a key of it's is
        // sent as it\'s.
        String url = String.format("javascript:YouJueManager.getInstance().youjueSearchBarSearchButtonClicked('%s')", escapeJs(key));
        webView.loadUrl(url);
    }

    /**
     * 转义字符串, 使其可安全放入js的单引号字符串中
     */
    private static String escapeJs(String value) {
        // A null value stays null, and String.format then writes the text null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped, or the backslash added for each
        // quote would be doubled too. For example, a\'b becomes a\\\'b: an escaped backslash
        // followed by an escaped quote.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Created in onCreate and used only to delay initJpush by 500 ms.
     */
    private Handler mHandler;

    /**
     * Clears the WebView cache, including its disk files, then sets the native version cookie
     * using the same version string that getVersion compares against. It persists the cookie with
     * flush or sync depending on the API level, like initJpush.
     */
    private void initCookie(String url) {
        webView.clearCache(true);
        final CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().acceptCookie();
        }
        // 应用版本
        String versionCookie = String.format("1313_native_app_version=%s", "2.2");
        cookieManager.setCookie(url, versionCookie);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            syncManager.sync();
        }
    }


    /**
     * 弹出对话框提示更新
     */
    private void showNoticeDialog(String content, String url) {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("检测到新版本！");
        builder.setMessage(content);
        // 更新
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is shown before download starts, so progressDialog is set by
                // the time download_progress events, onNext or onError reach it.
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
                download(url);
            }
        });
        // The dialog has no negative button and cannot be cancelled, so the download button is the
        // only way to close it.
        builder.setCancelable(false);
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示软件下载对话框
     */
    public void showDownloadDialog() {
        // 构造软件下载对话框
        progressDialog = new ProgressDialog(this);
        // 设置正在下载
        progressDialog.setTitle("正在下载...");
        // 点击外部不可取消
        progressDialog.setCanceledOnTouchOutside(false);
        // The bar runs from 0 to 100, matching the percentage values that the download_progress
        // handler passes in.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 显示
        progressDialog.show();
        // Consumes back presses whose repeat count is 0, so a single back press cannot close the
        // download dialog. Other keys return false and keep their default handling.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 下载
     */
    private void download(String url) {
        // Streams the update through ApiModel.downloadFile. onNext writes the body to filePath and
        // launches the installer once if the write succeeds; a failed write only closes the
        // progress dialog. onError posts to the UI thread before dismissing the dialog and showing
        // the message.
        new ApiModel(this).downloadFile(url, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody result) {
                if (FileUtil.writeResponseBodyToDisk(result, filePath)) {
                    if (isFirst) {
                        isFirst = false;
                        installApk(MainActivity.this, filePath);
                    }
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    ToastUtil.toastMessage(e.getMessage());
                });
            }

            @Override
            public void onComplete() {
                Log.e("complete", "===========");
            }
        });
    }

    /**
     * Returns false without doing anything unless filePath is an existing, non-empty regular file.
     * On Android 7.0 and above the file is shared as a content URI from MyProvider with read
     * permission, because file URIs cannot be passed to other apps there. Older versions use a
     * file URI with the new-task flag.
     */
    private boolean installApk(Context context, final String filePath) {
        final File file = new File(filePath);
        if (file.exists() && file.isFile() && file.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // android 7.0 及以上
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = MyProvider.getUriForFile(context, "com.obneno.kaoba.provider", file);
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down before unregistering from EventBus, and the field is null
        // afterward.
        destroyWebView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 销毁WebView
     *
     */
    private void destroyWebView() {
        // Clears history and cache, moves to a blank page, pauses timers and destroys the view,
        // then sets the field to null so the destroyed instance is never reused. pauseTimers
        // pauses JavaScript timers for every WebView in the process, not just this one.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank"); // clearView() should be changed to loadUrl("about:blank"), since clearView() is deprecated now
            webView.freeMemory();
            webView.pauseTimers();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The search view opens the search page, and the close and back views both go through
        // onBackPressed. The side menu views send their stored tag to the page through menuClick.
        switch (v.getId()) {
            case R.id.tv_search:
                webView.loadUrl("https://mobile.shop.example/shop-web/searchgoods.html");
                break;
            case R.id.tv_close:
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
            case R.id.iv_right:
                menuClick(rightMenuTag);
                break;
            case R.id.tv_left:
            case R.id.iv_left2:
                menuClick(leftMenuTag);
                break;
        }
    }

    /**
     * Object bound as window.control. Bridge methods run on a WebView background thread, not the
     * main thread, so bridgeIdentify posts all its work to the UI thread before touching any view.
     */
    class WebAppInterface {
        private WebAppInterface() {

        }

        /**
         * 桥接口方法
         */
        @JavascriptInterface
        public void bridgeIdentify(final String param) {
            // param is JSON for a BaseWebMessage: nativefunction names the action, and the type of
            // the datas payload depends on that action, so each case parses param again with its
            // own generic type. A message is ignored unless the current URL starts with the shop's
            // https origin. String.valueOf turns a null URL into the text null, which fails that
            // check.
            runOnUiThread(() -> {
                if (!String.valueOf(webView.getUrl()).startsWith("https://mobile.shop.example/")) {
                    return; // 只响应商城自己的页面
                }
                Type type = new TypeToken<BaseWebMessage>() {
                }.getType();
                BaseWebMessage data = new Gson().fromJson(param, type);
                ToastUtil.ToastDebugMessage(data.getNativefunction());
                // Names not listed here fall through with no effect, and several listed names are
                // accepted but do nothing.
                switch (data.getNativefunction()) {
                    case "hideBack":
                        // 隐藏返回键
                        isHiddenBack = true;
                        mBack.setVisibility(View.GONE);
                        break;
                    case "setNavigation":
                        // 导航栏(沉浸栏)
                        Type navType = new TypeToken<BaseWebMessage<StatusBarBean>>() {
                        }.getType();
                        BaseWebMessage<StatusBarBean> barBean = new Gson().fromJson(param, navType);

                        break;
                    case "setPayment":
                        //支付
                        Type payType = new TypeToken<BaseWebMessage<OrderInfoBean>>() {
                        }.getType();
                        BaseWebMessage<OrderInfoBean> orderInfoBean = new Gson().fromJson(param, payType);
                        // datas.type selects the provider: "0" builds an Alipay order from the
                        // message's money, order number and Alipay fields; "1" starts a WeChat
                        // payment. Any other value does nothing.
                        if (TextUtils.equals(orderInfoBean.getDatas().getType(), "0")) {
                            //支付宝
                            ThirdPayUtils.aliPay(MainActivity.this,
                                    "商城支付",
                                    "商城支付",
                                    orderInfoBean.getDatas().getMoney(),
                                    orderInfoBean.getDatas().getOrder_no(),
                                    orderInfoBean.getDatas().getAlipay().getNotify_urlX(),
                                    orderInfoBean.getDatas().getAlipay().getAppid(),
                                    orderInfoBean.getDatas().getAlipay().getRsa2privatekey());
                        } else if (TextUtils.equals(orderInfoBean.getDatas().getType(), "1")) {
                            //微信支付
                            Constants.WEIXIN_APP_ID = orderInfoBean.getDatas().getWx().getAppid();
                            WxPay wxPay = new WxPay(MainActivity.this);
                            // Turns the decimal money string into whole cents as text. For
                            // example, 12.5 becomes 1250.0 and then "1250"; the int cast drops any
                            // fraction of a cent.
                            wxPay.startPay("" + (int) (Double.valueOf(orderInfoBean.getDatas().getMoney()) * 100),
                                    orderInfoBean.getDatas().getOrder_no(),
                                    orderInfoBean.getDatas().getWx().getAppid(),
                                    orderInfoBean.getDatas().getWx().getMchid(),
                                    orderInfoBean.getDatas().getWx().getPartnerid(),
                                    orderInfoBean.getDatas().getWx().getNotify_urlX()
                            );
                        }
                        break;
                    case "setTitleSearchBar":
                        //显示搜索框
                        Type searchType = new TypeToken<BaseWebMessage<SearchTitleBean>>() {
                        }.getType();
                        BaseWebMessage<SearchTitleBean> searchBean = new Gson().fromJson(param, searchType);
                        search.setVisibility(View.VISIBLE);
                        // substring(2) drops the first two characters of each color string and a #
                        // is added in front. A value like XX336699 becomes #336699, which
                        // Color.parseColor accepts, as it does #AARRGGBB.
                        search.setHintTextColor(Color.parseColor("#" + searchBean.getDatas().getPlaceholder_color().substring(2)));
                        search.setHint(searchBean.getDatas().getPlaceholder());
                        search.setTextColor(Color.parseColor("#" + searchBean.getDatas().getText_color().substring(2)));
                        // The title is hidden while the search box is shown; onPageStarted
                        // restores both views on the next load.
                        tvTitle.setVisibility(View.GONE);
                        break;
                    case "showTitleSearchBar":
                        break;
                    case "hideTitleSearchBar":
                        break;
                    case "login":
                        break;
                    case "scrolldelegate":
                        //滚动代理
                        Type scrollType = new TypeToken<BaseWebMessage<ScrollBean>>() {
                        }.getType();
                        BaseWebMessage<ScrollBean> scrollBean = new Gson().fromJson(param, scrollType);
                        // Header opacity grows linearly with vertical scroll over the first 60
                        // units. position_y 30 gives alpha 0.5, and 60 gives fully opaque.
                        background.setAlpha(scrollBean.getDatas().getPosition_y() / 60f);
                        break;
                    case "gobuycarNTF":
                        // 打开购物车
                        webView.loadUrl("https://mobile.shop.example/shop-web/gwc.html");
                        break;
                    case "cart":
                        break;
                    case "goBack":
                        break;
                    case "userCenter":
                        break;
                    case "openSystemPhoto":
                        // 上传图片
                        Type photoType = new TypeToken<BaseWebMessage<PhotoBean>>() {
                        }.getType();
                        BaseWebMessage<PhotoBean> photoMessage = new Gson().fromJson(param, photoType);
                        PhotoBean photoBean = photoMessage.getDatas();
                        // tag, isCrop and isMulti are kept on the activity because the images
                        // arrive later in takeSuccess, which reads them to pick the path and to
                        // echo tag to the page. Each flag is on only when its string is exactly
                        // "1".
                        tag = photoBean.getTag();
                        isCrop = TextUtils.equals(photoBean.getImage_editing(), "1");
                        isMulti = TextUtils.equals(photoBean.getIsmultiselect(), "1");
                        if (!isMulti) {
                            showPhotoChooseDialog(isCrop);
                        } else {
                            // The multi-select limit comes from max_number and defaults to 100
                            // when it is missing or empty.
                            if (!TextUtils.isEmpty(photoBean.getMax_number())) {
                                showMultiPhotoChooseDialog(Integer.valueOf(photoBean.getMax_number()), isCrop);
                            } else {
                                showMultiPhotoChooseDialog(100, isCrop);
                            }
                        }
                        break;
                    case "setOptionMenu":
                        // Only the first menu entry is used. Its image, title and tag fill the
                        // right menu, and menuClick later sends that tag back when the menu is
                        // tapped.
                        isShowRightMenu = true;
                        //显示右菜单
                        Type rightMenuType = new TypeToken<BaseWebMessage<List<MenuBean>>>() {
                        }.getType();
                        BaseWebMessage<List<MenuBean>> rightMenus = new Gson().fromJson(param, rightMenuType);
                        GlideUtil.loadImage(MainActivity.this, rightMenus.getDatas().get(0).getMenu_src(), rightImage);
                        rightText.setText(rightMenus.getDatas().get(0).getMenu_title());
                        rightMenuTag = rightMenus.getDatas().get(0).getMenu_tag();
                        break;
                    case "setLeftOptionMenu":
                        isShowLeftMenu = true;
                        //显示左菜单
                        Type leftMenuType = new TypeToken<BaseWebMessage<List<MenuBean>>>() {
                        }.getType();
                        BaseWebMessage<List<MenuBean>> leftMenus = new Gson().fromJson(param, leftMenuType);
                        // Same handling for the left menu, using the first entry and trimming its
                        // title text.
                        GlideUtil.loadImage(MainActivity.this, leftMenus.getDatas().get(0).getMenu_src(), leftImage);
                        leftText.setText(leftMenus.getDatas().get(0).getMenu_title().trim());
                        leftMenuTag = leftMenus.getDatas().get(0).getMenu_tag();
                        break;
                    case "hideOptionMenu":
                        break;
                    case "close":

                        break;
                    case "updateCartCount":

                        break;
                    case "setShareContent":
                        // 分享
                        Type shareType = new TypeToken<BaseWebMessage<ShareBean>>() {
                        }.getType();
                        // Sharing runs on a new thread. source_type "0" shares a link with title,
                        // content and thumbnail image, "1" shares only an image, and any other
                        // value shares nothing.
                        BaseWebMessage<ShareBean> shareBean = new Gson().fromJson(param, shareType);
                        Runnable runnable = () -> {
                            if (TextUtils.equals(shareBean.getDatas().getSource_type(), "0")) {
                                //分享url
                                ShareUtil.weixinShareUrl(shareBean.getDatas().getWx().getAppid(),
                                        shareBean.getDatas().getTitle(),
                                        shareBean.getDatas().getContent(),
                                        shareBean.getDatas().getUrl(),
                                        shareBean.getDatas().getType(),
                                        shareBean.getDatas().getImage_url());
                            } else if (TextUtils.equals(shareBean.getDatas().getSource_type(), "1")) {
                                ShareUtil.weixinShareImage(shareBean.getDatas().getWx().getAppid(),
                                        shareBean.getDatas().getType(),
                                        shareBean.getDatas().getImage_url());
                            }
                        };
                        new Thread(runnable).start();

                        break;
                    case "showOptionMenu":
                        break;
                    case "updateInfo":
                        break;
                    case "appthirdlogin":
                        // 第三方登录:1:qq,2:微信;3:微博
                        Type loginType = new TypeToken<BaseWebMessage<String>>() {
                        }.getType();
                        // datas is the provider number as text: 1 for QQ, 2 for WeChat, 3 for
                        // Weibo, as handled by thirdLogin.
                        BaseWebMessage<String> thirdType = new Gson().fromJson(param, loginType);
                        thirdLogin(Integer.parseInt(thirdType.getDatas()));

                        break;
                    case "apploginntf":
                        //微信
                        App.getInstance().registerToWX();
                        wxLogin();
                        break;
                    case "openPushActivity":
                        //打开新窗口
                        Type urlType = new TypeToken<BaseWebMessage<String>>() {
                        }.getType();
                        BaseWebMessage<String> openActivity = new Gson().fromJson(param, urlType);
                        // Opens WebActivity on the URL carried in datas instead of navigating this
                        // WebView.
                        startActivity(new Intent(MainActivity.this, WebActivity.class).putExtra("url", openActivity.getDatas()));
                        break;
                    case "allResignFirstResponder":
                        break;
                    case "appwxpaypara":
                        // 微信支付
                        Type weixinType = new TypeToken<BaseWebMessage<WeixinPayBean>>() {
                        }.getType();
                        BaseWebMessage<WeixinPayBean> weixinPayBeanBaseWebMessage = new Gson().fromJson(param, weixinType);
                        // The page supplies a complete, already signed request. Its fields are
                        // copied unchanged into a PayReq and sent through App.mWxApi after
                        // registering with the message's app id. onEvent(BaseResp) sends a
                        // response's errCode back to the page.
                        PayReq request = new PayReq();
                        request.appId = weixinPayBeanBaseWebMessage.getDatas().getAppid();
                        request.partnerId = weixinPayBeanBaseWebMessage.getDatas().getPartnerid();
                        request.prepayId = weixinPayBeanBaseWebMessage.getDatas().getPrepayid();
                        request.packageValue = weixinPayBeanBaseWebMessage.getDatas().getPackageX();
                        request.nonceStr = weixinPayBeanBaseWebMessage.getDatas().getNoncestr();
                        request.timeStamp = weixinPayBeanBaseWebMessage.getDatas().getTimestamp();
                        request.sign = weixinPayBeanBaseWebMessage.getDatas().getSign();
                        Constants.WEIXIN_APP_ID = weixinPayBeanBaseWebMessage.getDatas().getAppid();
                        App.getInstance().registerToWX();
                        App.mWxApi.sendReq(request);
                        break;
                    case "appalipaypaypara":
                        // 支付宝支付
                        Type aliPayType = new TypeToken<BaseWebMessage<String>>() {
                        }.getType();
                        BaseWebMessage<String> aliPayBean = new Gson().fromJson(param, aliPayType);
                        // datas is passed unchanged to the one-string overload of aliPay.
                        // onEvent(PayResult) sends the outcome back to the page.
                        ThirdPayUtils.aliPay(MainActivity.this, aliPayBean.getDatas());
                        break;

                }

            });

        }


    }


    /**
     * Request code shared by every file-chooser launch, so onActivityResult can tell these results
     * from others.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10;
    /**
     * Array callback from onShowFileChooser, held until onActivityResult. A WebView file chooser
     * callback must receive one value, null on cancel, or the page's file input stops responding.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Single-URI callback from the older openFileChooser hooks, answered in onActivityResult or
     * cancelled with null when a new chooser opens.
     */
    private ValueCallback<Uri> mUploadMessage;


    /**
     * Intercepts phone and WeChat pay links, and keeps the native header, back arrow and tab bar
     * in step with each page load.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Phone links open the dialer and WeChat pay links go to the system. Both return true
            // so the WebView does not load them itself. Matching uses contains, so the scheme text
            // anywhere in the URL counts.
            if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if(url.contains("weixin://wap/pay")){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch (Exception e){
                    // startActivity throws when no app can handle the pay link, and the user is
                    // then told that WeChat is missing.
                    ToastUtil.toastMessage("未检测到微信客户端，请安装后重试。");
                }
                return true;
            }
            // Any other navigation clears the hidden-back state, so the next page can show the
            // arrow again.
            isHiddenBack = false;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default implementation forwards to the string overload above, so newer WebViews
            // get the same phone and pay handling.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets per-page state: it syncs the bottom tab with the URL, shows the top bar only
            // on the home tab page, and clears menu icons, menu texts and the search box. Each new
            // page must set those again through the bridge.
            isHiddenBack = false;
            isHomePage = url.contains("/Home/index.html");
            // BottomBar
            boolean isTab = isShowTabBar(url);
            if (isTab) {
                if (url.contains("/Home/index.html")) {
                    // isNeedLoad is cleared before setChecked so the check-change it causes does
                    // not make tabClick reload the page already loading.
                    isNeedLoad = false;
                    ((RadioButton) findViewById(R.id.rb_menu_home)).setChecked(true);
                } else if (url.contains("/Category/category.html")) {
                    isNeedLoad = false;
                    ((RadioButton) findViewById(R.id.rb_menu_classify)).setChecked(true);
                } else if (url.contains("/findservice.html")) {
                    isNeedLoad = false;
                    ((RadioButton) findViewById(R.id.rb_menu_service)).setChecked(true);
                } else if (url.contains("/gwc.html")) {
                    isNeedLoad = false;
                    ((RadioButton) findViewById(R.id.rb_menu_cart)).setChecked(true);
                } else if (url.contains("/user.html")) {
                    isNeedLoad = false;
                    ((RadioButton) findViewById(R.id.rb_menu_mine)).setChecked(true);
                }
            }

            // 顶栏只在首页显示
            if (isTab && url.contains("/Home/index.html")) {
                rlTopBar.setVisibility(View.VISIBLE);
            } else {
                rlTopBar.setVisibility(View.GONE);
            }
            rightImage.setImageDrawable(null);
            leftImage.setImageDrawable(null);
            leftText.setText("");
            rightText.setText("");
            search.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("getRegistrationID", JPushInterface.getRegistrationID(App.getInstance()));
            // The back arrow is shown only when there is history, the page has not hidden it, and
            // the page is not a tab root. For example, after moving from the home tab to a product
            // page, canGoBack is true and the URL is not a tab page, so the arrow appears.
            if (webView.canGoBack() && !isHiddenBack && !isShowTabBar(url)) {
                mBack.setVisibility(View.VISIBLE);
            } else {
                mBack.setVisibility(View.GONE);
            }
            if (isShowRightMenu) {
                rightImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
            } else {
                rightImage.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
            }
            if (isShowLeftMenu) {
                leftImage.setVisibility(View.VISIBLE);
                leftText.setVisibility(View.VISIBLE);
            } else {
                leftImage.setVisibility(View.GONE);
                leftText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error) {
            super.onReceivedHttpError(webView, request, error);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Logs the error and keeps the default handling, which cancels the load.
            Log.e(getClass().getName(), sslError.toString());
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * 菜单点击事件, 提供给js进行回调
     */

    private void menuClick(String type) {
        // Tells the page which menu item was tapped by passing the stored tag. A tag that was
        // never set arrives as the text null.
        String url = String.format("javascript:YouJueManager.getInstance().youjueButtonOptionMenuClik('%s')", escapeJs(type));
        webView.loadUrl(url);
    }

    /**
     * index must be 0 to 4, matching both the pages array and the radio mapping in initListener.
     * Nothing loads while isNeedLoad is false.
     */
    private void tabClick(int index, int currentPage) {
        if (isNeedLoad) {
            String[] pages = {"Home/index.html", "Category/category.html", "findservice.html", "gwc.html", "user.html"};
            webView.loadUrl("https://mobile.shop.example/shop-web/" + pages[index]);
        }
    }

    /**
     * True for the five tab root pages. Each path is matched as a substring anywhere in the URL.
     */
    private boolean isShowTabBar(String url) {
        return url.contains("/Home/index.html") ||
                url.contains("/Category/category.html") ||
                url.contains("/findservice.html") ||
                url.contains("/gwc.html") ||
                url.contains("/user.html");

    }

    private void startScanActivity() {
        startActivity(new Intent(MainActivity.this, ScanActivity.class));
    }


    /**
     * QQ and Weibo go through ShareSDK's authorize, WeChat goes through the WeChat SDK, and any
     * other number is ignored.
     */
    private void thirdLogin(int type) {
        switch (type) {
            case 1://qq
                authorize(ShareSDK.getPlatform(QQ.NAME));
                break;
            case 2://weixin
                App.getInstance().registerToWX();
                wxLogin();
                break;
            case 3://weibo
                authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
        }
    }

    /**
     * Platform record last read in onComplete for a user-info result.
     */
    private PlatformDb platDB;

    /**
     * If the platform already has valid authorization and a stored user id, that id and name go
     * straight to the page. Otherwise the listener is set, authorization starts and showUser(null)
     * requests the current user's profile; the result arrives in onComplete.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }

        if (plat.isAuthValid()) {
            PlatformDb db = plat.getDb();
            String userId = db.getUserId();
            String name = db.getUserName();
            String platformname = db.getPlatformNname();

            if (userId != null) {
                if (platformname.equals(SinaWeibo.NAME)) {
                    loginSuccess(userId, "3", name);
                } else if (platformname.equals(QQ.NAME)) {
                    loginSuccess(userId, "1", name);
                }


                return;
            }
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        plat.authorize();
        plat.showUser(null);

    }

    // 微信登录
    private void wxLogin() {
        // Shows a toast and stops if WeChat is not installed. Otherwise it requests the
        // snsapi_userinfo scope, and WeChat returns the state value unchanged in its response.
        boolean mInstall = App.mWxApi.isWXAppInstalled();

        if (!mInstall) {
            Toast.makeText(this, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "jiyouge";
        App.mWxApi.sendReq(req);
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }


    // 登录成功，返回数据
    private void loginSuccess(final String openid, final String type, final String nickname) {
        // Posts to the UI thread because ShareSDK callbacks such as onComplete may arrive off the
        // main thread, while WebView calls must run on it. type is a fixed code, 1 for QQ and 3
        // for Weibo, and is not escaped.
        runOnUiThread(() -> {
            String url = String.format("javascript:thirdLoginCallBack('%s','%s','%s')", escapeJs(openid), type, escapeJs(nickname));
            webView.loadUrl(url);

        });

    }

    // 微信登录
    @Subscribe
    public void onEvent(WeixinUserInfoBean bean) {
        // A plain @Subscribe runs on the posting thread, so the event must be posted from the main
        // thread for this WebView call. The 2 marks WeChat in the same code set that loginSuccess
        // uses.
        String url = String.format("javascript:thirdLoginCallBack('%s','%s','%s')", escapeJs(bean.getOpenid()), 2, escapeJs(bean.getNickname()));
        webView.loadUrl(url);
    }


    @Subscribe
    public void onEvent(BaseResp resp) {
        // Forwards a WeChat response's error code to the page. In the WeChat SDK, errCode 0 means
        // success.
        String url = String.format("javascript:appPayCompleteCallBack('%s')", resp.errCode);
        webView.loadUrl(url);
    }

    @Subscribe
    public void onEvent(PayResult payResult) {
        // Passes the Alipay result status string to the page unchanged.
        String url = String.format("javascript:appAliPayCompleteCallBack('%s')", payResult.getResultStatus());
        webView.loadUrl(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseMessageEvent event) {
        // Runs on the main thread. "url" loads the given address. "download_progress" updates the
        // dialog only when progress rose by more than 2 or reached 100: from 0, a value of 3
        // updates, a following 5 is skipped, and 100 always updates.
        switch (event.type) {
            case "url":
                webView.loadUrl((String) event.data);
                break;
            case "download_progress":
                Download download = (Download) event.data;
                if (download.getProgress() - currentProgress > 2 || download.getProgress() == 100) {
                    currentProgress = download.getProgress();
                    progressDialog.setProgress(currentProgress);
                }
                break;

        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long firstTime;
    /**
     * Set by openSystemPhoto and read by takeSuccess to choose between single and multiple
     * handling.
     */
    private boolean isMulti;
    /**
     * Picker tag received from the page and echoed back with the images, so the page can tell
     * which request they answer.
     */
    private int tag;
    /**
     * When true, takeSuccess sends the compressed path's image; when false, the original.
     */
    private boolean isCrop;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Answers whichever file-chooser callback is pending. A cancel, a failed result or missing
        // data sends null to both callbacks and clears them. On success, Android 5.0 and above
        // converts the content URI to a file URI through FileUtils.getPath for the array callback,
        // and older versions pass the raw data string to the single callback.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadMessage && null == mUploadMessages) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result == null) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }
            } else {
                String dataString = intent.getDataString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri url = Uri.parse("file://" + FileUtils.getPath(MainActivity.this, result));
                    mUploadMessages.onReceiveValue(new Uri[]{url});
                } else {
                    Uri url = Uri.parse(dataString);
                    mUploadMessage.onReceiveValue(url);
                }
                mUploadMessage = null;
            }
        }
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // Only the user-info action is handled. The platform's stored id and name are forwarded
        // with code 3 for Weibo or 1 for QQ.
        if (action == Platform.ACTION_USER_INFOR) {
            platDB = plat.getDb();
            if (plat.getName().equals(SinaWeibo.NAME)) {
                loginSuccess(platDB.getUserId(), "3", platDB.getUserName());
            } else if (plat.getName().equals(QQ.NAME)) {
                loginSuccess(platDB.getUserId(), "1", platDB.getUserName());
            }

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void takeSuccess(TResult result) {
        // Encodes each chosen image as Base64 and sends it, together with the stored tag, to the
        // page's photo callback. For multiple images, each is prefixed with * and replaceFirst
        // removes the leading one, so images A and B become A*B.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMulti) {
                    if (result.getImages() != null && result.getImages().size() > 0) {
                        String image64 = "";
                        for (int i = 0; i < result.getImages().size(); i++) {
                            String path = isCrop ? result.getImages().get(i).getCompressPath() : result.getImages().get(i).getOriginalPath();
                            image64 += "*" + Base64Util.imageToBase64(path);
                        }
                        String url = String.format(
                                "javascript:YouJueManager.getInstance().youjueSystemPhotoDidFinishInfo('%s','%s')",
                                image64.replaceFirst("[*]", ""), tag);
                        webView.loadUrl(url);
                    }
                } else {
                    // Sends nothing when the image or its selected path is missing, so the page
                    // gets no reply in that case.
                    if (result.getImage() != null && !TextUtils.isEmpty(isCrop ? result.getImage().getCompressPath() : result.getImage().getOriginalPath())) {
                        String url = String.format(
                                "javascript:YouJueManager.getInstance().youjueSystemPhotoDidFinishInfo('%s','%s')",
                                Base64Util.imageToBase64(isCrop ? result.getImage().getCompressPath() : result.getImage().getOriginalPath()), tag);
                        webView.loadUrl(url);
                    }
                }
            }
        });

    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void onBackPressed() {
        // Web history is used only on pages that have history, are not tab roots and have not
        // hidden back. On a tab root, with no history, or while back is hidden, the double-press
        // exit runs instead.
        if (isHiddenBack) {
            doubleClickExit();
            return;
        }
        if (webView.canGoBack()) {
            if (isShowTabBar(webView.getUrl())) {
                doubleClickExit();
            } else {
                webView.goBack();
            }
        } else {
            doubleClickExit();
        }
    }

    private void doubleClickExit() {
        // The first press shows a toast and records the time; a second press within 2000 ms
        // finishes the activity. Presses at 10000 and 11500 exit, while presses at 10000 and 12500
        // only show the toast again and reset the time.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;// 更新firstTime
        } else {
            finish();
        }
    }
}
