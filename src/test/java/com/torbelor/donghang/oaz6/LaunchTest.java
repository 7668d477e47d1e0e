/*
 * Tests the first launch. AgreementActivity shows a dialog whose text holds two clickable links.
 * Agreeing leads to permission requests and then HomeActivity, with push started and the agreement
 * flag saved. Declining shows a reminder that can go back to the agreement.
 */
package com.torbelor.donghang.oaz6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torbelor.donghang.oaz6.activity.AgreementActivity;
import com.torbelor.donghang.oaz6.activity.BrowserActivity;
import com.torbelor.donghang.oaz6.activity.HomeActivity;
import com.torbelor.donghang.oaz6.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** Launch and consent: agreement dialog, its links, 同意 → permissions → SDKs → home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void agreeingOpensHomeAndIsRemembered() {
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.top() instanceof AgreementActivity);
        assertTrue(host.screen().contains("欢迎使用oaz6"));

        // each link phrase opens its agreement page in the in-app browser
        TextView content = null;
        // Searches every window root, because the dialog is its own window, separate from the
        // activity's view tree. If several roots contain dialogContent, the last one found is
        // used.
        for (android.view.View root : host.windows()) {
            if (root.findViewById(R.id.dialogContent) != null) {
                content = root.findViewById(R.id.dialogContent);
            }
        }
        // The links are ClickableSpans inside the Spanned dialog text. There must be exactly two,
        // and calling onClick on the first acts as a tap on it.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        host.settle();
        assertTrue(host.top() instanceof BrowserActivity);
        // the browser asks for location before it loads the page
        assertFalse(host.screen().contains("#/agreement"));
        // Once location is granted, the browser loads the tactics agreement route with its header
        // hidden.
        host.grantAll();
        assertTrue(host.screen().contains("index.html#/agreement/tactics?showheader=false"));
        host.click("返回");

        host.click("同意");
        // Agreeing alone leaves AgreementActivity on top. HomeActivity only follows after the
        // permissions are answered.
        assertTrue(host.top() instanceof AgreementActivity);
        host.grantAll();
        assertTrue(host.top() instanceof HomeActivity);
        // Push is started only after consent and the permissions. The agreement flag is saved at
        // the same point.
        assertTrue(JPushInterface.isInited());
        assertTrue(SpUtil.getBoolean("IS_OK_AGREEMENT"));

        // the next launch goes straight through to the home screen
        AppHost again = new AppHost();
        again.launch();
        assertTrue(again.top() instanceof HomeActivity);
    }

    @Test
    public void decliningShowsTheReminderAndGoesBack() {
        AppHost host = new AppHost();
        host.launch();
        // Declining shows the reminder dialog, and going back from it shows the welcome dialog
        // again.
        host.click("不同意");
        assertTrue(host.screen().contains("提示信息"));
        host.click("上一步");
        assertTrue(host.screen().contains("欢迎使用oaz6"));
    }
}
