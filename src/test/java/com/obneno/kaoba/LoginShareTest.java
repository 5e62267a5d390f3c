/*
 * Checks third-party sign-in and sharing, starting from the page's bridge calls. A QQ user saved
 * in ShareSDK's platform db is read back into thirdLoginCallBack, while Weibo with no saved user
 * gives no callback. For WeChat, the proxy installed by recordWx feeds a SendAuth code to
 * WXEntryActivity, and the app exchanges it against a MockWebServer in two ordered requests: token
 * first, then user info. Share content from the page becomes a SendMessageToWX.Req captured in
 * sentToWx.
 */
package com.obneno.kaoba;

import com.obneno.kaoba.util.ShareUtil;
import com.obneno.kaoba.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginShareTest extends AppTestCase {

    @Test
    public void qqUserSignedInHereReachesThePage() throws Exception {
        // The user is saved before startMain so it already exists when the page asks for QQ with
        // datas "1"; that same "1" returns as the callback's second argument.
        PlatformDb db = ShareSDK.getPlatform(QQ.NAME).getDb();
        db.put("userID", "qq42");
        db.put("token", "t");
        db.put("nickname", "O'Neil");
        startMain();
        bridge("{\"nativefunction\":\"appthirdlogin\",\"datas\":\"1\"}");
        // The nickname's apostrophe arrives as \' so the single-quoted JavaScript argument stays
        // closed.
        assertEquals("javascript:thirdLoginCallBack('qq42','1','O\\'Neil')", lastUrl());
    }

    @Test
    public void weiboWithNoUserCallsNothing() throws Exception {
        startMain();
        // Capturing the URL first lets the final assert show that the Weibo request, datas "3",
        // loaded no callback.
        String before = lastUrl();
        bridge("{\"nativefunction\":\"appthirdlogin\",\"datas\":\"3\"}");
        assertEquals(before, lastUrl());
    }

    @Test
    public void weixinLoginNeedsTheWeixinApp() throws Exception {
        startMain();
        bridge("{\"nativefunction\":\"apploginntf\"}");
        // resetSettings left the WeChat app id empty and recordWx is not called here; the toast
        // reads that the WeChat client is not installed.
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinCodeIsExchangedForTheUser() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in queue order: the first answers the code exchange with token AT
        // and openid oid7, the second answers the user-info call.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"AT\",\"openid\":\"oid7\"}"));
        server.enqueue(new MockResponse().setBody("{\"openid\":\"oid7\",\"nickname\":\"小明\"}"));
        Constants.WEIXIN_API_URL = server.url("/").toString();
        Constants.WEIXIN_APP_SECRET = "secret";
        startMain();
        recordWx("wxapp");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        // wxResp must be set before WXEntryActivity is built, because the proxy's handleIntent
        // passes it to the given handler's onResp during setup.
        wxResp = resp;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();

        // The exchange completes only after setup returns, so waitFor idles the main looper until
        // the callback URL appears.
        waitFor(() -> lastUrl().startsWith("javascript:thirdLoginCallBack"));
        assertEquals("javascript:thirdLoginCallBack('oid7','2','小明')", lastUrl());
        // The token request carries the app id from recordWx, WEIXIN_APP_SECRET and code c1; the
        // second request uses the returned token and openid.
        assertEquals("/sns/oauth2/access_token?appid=wxapp&secret=secret&code=c1&grant_type=authorization_code",
                server.takeRequest().getPath());
        assertEquals("/sns/userinfo?access_token=AT&openid=oid7", server.takeRequest().getPath());
        assertTrue(entry.isFinishing());
        server.shutdown();
    }

    @Test
    public void pageIsSharedToMoments() throws Exception {
        startMain();
        recordWx("wxapp");
        bridge("{\"nativefunction\":\"setShareContent\",\"datas\":{\"source_type\":\"0\",\"type\":\"1\",\"title\":\"好物\","
                + "\"content\":\"看看\",\"url\":\"https://mobile.shop.example/item.html\",\"wx\":{\"appid\":\"wxapp\"}}}");
        // The request is recorded some time after the bridge call, so the test polls sentToWx;
        // type "1" gives the timeline scene asserted below.
        waitFor(() -> !sentToWx.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWx.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("好物", req.message.title);
        assertEquals("https://mobile.shop.example/item.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // WeChat's answer to a share just closes its entry activity
        wxResp = new SendMessageToWX.Resp();
        String before = lastUrl();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertEquals(before, lastUrl());
    }

    @Test
    public void imageThatIsNotAnImageIsLeftOut() throws Exception {
        MockWebServer server = new MockWebServer();
        // Both bodies are HTML: the first answers the thumbnail fetch of the webpage share, the
        // second the direct image share.
        server.enqueue(new MockResponse().setBody("<html>404</html>"));
        server.enqueue(new MockResponse().setBody("<html>404</html>"));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: not an image decodes to null
        startMain();
        recordWx("wxapp");
        bridge("{\"nativefunction\":\"setShareContent\",\"datas\":{\"source_type\":\"0\",\"type\":\"0\",\"title\":\"好物\","
                + "\"url\":\"https://mobile.shop.example/item.html\",\"image_url\":\"" + server.url("/a.png") + "\",\"wx\":{\"appid\":\"wxapp\"}}}");
        waitFor(() -> !sentToWx.isEmpty());
        // The webpage share still goes out, only without thumbnail bytes.
        assertNull(((SendMessageToWX.Req) sentToWx.get(0)).message.thumbData);

        // an image share with no image sends nothing
        ShareUtil.weixinShareImage("wxapp", "0", server.url("/b.png").toString());
        // A count still at 1 shows the undecodable image produced no second request.
        assertEquals(1, sentToWx.size());
        server.shutdown();
    }
}
