/*
 * Checks the payment plugins IAPShenZhouFu, IAPAlipay and IAPUnionPay on a running game: each test
 * builds a plugin on the game, feeds it parameter tables made with Engine.info, and waits until
 * the engine log holds the expected result line. Network paths go through a LocalServer whose
 * reply each case sets, through a closed URL, or through a connectivity manager with no active
 * network. The IAPAlipay tests also pull the signed order string the plugin logs and verify its
 * RSA signature with the key pair they generated.
 */
package com.zallarix.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alipay.sdk.app.PayTask;
import com.zallarix.pocketpet.Engine;
import com.zallarix.pocketpet.GameActivity;
import com.zallarix.pocketpet.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Hashtable;

import static com.zallarix.pocketpet.Engine.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Engine.waitFor matches a whole logged call, so each prefix is finished with the result code,
     * the message and a closing parenthesis.
     */
    private static final String SZF = "nativeOnPayResult(com.zallarix.plugin.IAPShenZhouFu, ";
    private static final String ALIPAY = "nativeOnPayResult(com.zallarix.plugin.IAPAlipay, ";
    private static final String ORDER = "nativeOnGetOrderIdResult(com.zallarix.plugin.IAPAlipay, ";
    private static final String UNIONPAY = "nativeOnPayResult(com.zallarix.plugin.IAPUnionPay, ";
    private GameActivity game;

    @Before
    public void startGame() {
        game = Engine.launchPastPrompt();
    }

    private static void noNetwork(Context context) {
        // With no active network the plugin fails before any request is made; the setting lasts
        // for the rest of the test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private IAPShenZhouFu shenZhouFu() {
        IAPShenZhouFu plugin = new IAPShenZhouFu(game);
        // The key k3y is handed to the engine together with dataInfo, as the logged
        // nativeStrDesEncrypt call shows.
        plugin.configDeveloperInfo(info("encodeKey", "k3y"));
        return plugin;
    }

    private static Hashtable<String, String> card(String url) {
        // actionInfo becomes the start of the request query and dataInfo is the part sent through
        // encryption.
        return info("requestUrl", url, "actionInfo", "action=charge&card=100", "dataInfo", "amount=10 no=7");
    }

    @Test
    public void shenZhouFuPaysThroughTheServer() throws Exception {
        // The reply 0,200 is the only one here that counts as paid.
        try (LocalServer server = new LocalServer("0,200")) {
            shenZhouFu().payForProduct(card(server.url("/szf")));
            Engine.waitFor(SZF + "0, pay success!)");
            assertTrue(Engine.calls().contains("nativeStrDesEncrypt(amount=10 no=7, k3y)"));
            // The query is actionInfo followed by &data= and the encoded dataInfo.
            assertEquals("action=charge&card=100&data=616d6f756e743d3130206e6f3d37", server.requests.get(0).query);
        }
    }

    @Test
    public void shenZhouFuErrors() throws Exception {
        // A reply whose first field is 0 but whose second is not 200 is reported with that second
        // field, so 0,17 gives error code 17.
        try (LocalServer server = new LocalServer("0,17")) {
            shenZhouFu().payForProduct(card(server.url("/szf")));
            Engine.waitFor(SZF + "1, Shenzhoufu error code:17)");
            // When the first field is not 0 the whole reply text is reported, so 9,x gives pay
            // error code:9,x.
            server.reply = "9,x".getBytes("UTF-8");
            shenZhouFu().payForProduct(card(server.url("/szf")));
            Engine.waitFor(SZF + "1, pay error code:9,x)");
        }
        // A connection that fails is reported as a network error, distinct from the no-network
        // case below.
        shenZhouFu().payForProduct(card(LocalServer.closedUrl("/szf")));
        Engine.waitFor(SZF + "1, Network error)");
        noNetwork(game);
        shenZhouFu().payForProduct(card("http://127.0.0.1/szf"));
        Engine.waitFor(SZF + "1, Network unreachable!)");
    }

    @Test
    public void alipayOrderId() throws Exception {
        IAPAlipay alipay = new IAPAlipay(game);
        // JSON code 0 yields true with msg as the order id; any other code yields false with that
        // code in the message.
        try (LocalServer server = new LocalServer("{\"code\":\"0\",\"msg\":\"ORD-1\"}")) {
            alipay.getOrderId(server.url("/order?item=food"));
            Engine.waitFor(ORDER + "true, ORD-1)");
            server.reply = "{\"code\":\"5\",\"msg\":\"sold out\"}".getBytes("UTF-8");
            alipay.getOrderId(server.url("/order?item=food"));
            Engine.waitFor(ORDER + "false, get orderID error! errorCode:5)");
        }
        alipay.getOrderId(LocalServer.closedUrl("/order"));
        Engine.waitFor(ORDER + "false, GetOrderID:Network error)");
    }

    /**
     * Sets partner, seller and both keys in Base64 form (PKCS#8 private, X.509 public), then idles
     * so any work the configuration posts has run before paying.
     */
    private IAPAlipay configuredAlipay(KeyPair keys) {
        IAPAlipay alipay = new IAPAlipay(game);
        alipay.setDebugMode(true);
        alipay.configDeveloperInfo(info("AlipayPartner", "2088", "AlipaySeller", "pets@example.com",
                "AlipayRsaPrivate", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()),
                "AlipayPublic", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
        Engine.idle();
        return alipay;
    }

    private static Hashtable<String, String> product(String tradeInfo) {
        // tradeInfo must be Base64; its decoded text is appended to the order string the plugin
        // signs.
        return info("tradeInfo", tradeInfo, "productName", "Pet food", "productDesc", "A bowl");
    }

    @Test
    public void alipaySignsTheOrderAndAnUnpaidAnswerIsNoSuccess() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The tail is decoded from tradeInfo and must reappear unchanged at the end of the signed
        // order.
        String tail = "&out_trade_no=\"ORD-1\"&total_fee=\"6.00\"";
        configuredAlipay(keys).payForProduct(product(Base64.getEncoder().encodeToString(tail.getBytes("UTF-8"))));
        Engine.idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A progress dialog is shown while the pay runs.
        assertEquals("Paying…", shadowOf(progress).getMessage().toString());
        // With no result status set on PayTask the pay ends as code 1 with trade status 4000.
        Engine.waitFor(ALIPAY + "1, Account Not exist!, TradeStatus:4000)");

        // Keeps the last IAPAlipay log message with the prefix; substring(16) drops the 16
        // characters of java:signStr is:.
        String signed = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAPAlipay")) {
            signed = item.msg.startsWith("java:signStr is:") ? item.msg.substring(16) : signed;
        }
        // The order is everything before &sign=", and the signature runs from 7 characters after
        // it (the length of &sign=") up to the closing "&sign_type="RSA".
        String order = signed.substring(0, signed.indexOf("&sign=\""));
        assertTrue(order.startsWith("partner=\"2088\"&seller_id=\"pets@example.com\"&subject=\"Pet food\"&body=\"A bowl\""));
        assertTrue(order.endsWith(tail));
        String sign = signed.substring(order.length() + 7, signed.indexOf("\"&sign_type=\"RSA\""));
        Signature check = Signature.getInstance("SHA1WithRSA");
        check.initVerify(keys.getPublic());
        check.update(order.getBytes("UTF-8"));
        // The signature is URL-encoded Base64 of SHA1withRSA over the UTF-8 order bytes.
        assertTrue(check.verify(Base64.getDecoder().decode(URLDecoder.decode(sign, "UTF-8"))));
    }

    @Test
    public void alipayBadOrderAndAPaidAnswer() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A tradeInfo that is not Base64 stops the pay with a decode error before any paying.
        configuredAlipay(keys).payForProduct(product("not base64!"));
        Engine.waitFor(ALIPAY + "1, Decode orderID error!)");
        // Status 9000 makes the pay succeed; the finally block clears it so later tests see the
        // default again.
        PayTask.setResultStatus("9000");
        try {
            configuredAlipay(keys).payForProduct(product(Base64.getEncoder().encodeToString("&total_fee=\"1\"".getBytes("UTF-8"))));
            Engine.waitFor(ALIPAY + "0, Pay Success!)");
        } finally {
            PayTask.setResultStatus(null);
        }
    }

    @Test
    public void unionPayWithoutItsPluginOffersTheInstall() {
        // Without the UnionPay plugin installed the pay asks to install it instead of paying.
        new IAPUnionPay(game).payForProduct(info("tn", "TN-2024"));
        Engine.idle();
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hint", shadowOf(install).getTitle().toString());
        assertEquals("The UnionPay plugin is needed to pay. Install it now?", shadowOf(install).getMessage().toString());
        // The negative button is the install choice: it starts a market details intent and reports
        // No Installed to the engine.
        install.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        assertEquals("market://details?id=com.unionpay.uppay", shadowOf(game).getNextStartedActivity().getDataString());
        Engine.waitFor(UNIONPAY + "1, No Installed)");
    }

    @Test
    public void unionPayResultsReachTheEngine() {
        // Constructing the plugin is enough for the game to route request code 10 results to it.
        new IAPUnionPay(game);
        // success, fail and cancel map to codes 0, 1 and 2; any other value, such as timeout, is
        // an unknown error with code 1.
        String[][] cases = { { "success", "0, pay success!" }, { "fail", "1, pay failed!" },
            { "cancel", "2, Cancel" }, { "timeout", "1, unknown error!" } };
        for (String[] c : cases) {
            shadowOf(game).callOnActivityResult(10, -1, new Intent().putExtra("pay_result", c[0]));
            Engine.waitFor(UNIONPAY + c[1] + ")");
        }
    }
}
