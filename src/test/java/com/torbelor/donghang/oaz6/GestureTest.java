/*
 * Runs the gesture-lock flow under Robolectric through one AppHost per test. The first test
 * reaches the app through consent, sets a token through the page and turns gesture on, then draws
 * on CreateGestureActivity and checks each message and the saved hash. The second test writes the
 * agreement, gesture switch, token and a pattern hash straight into storage, so launch opens
 * GestureLoginActivity; it then draws a wrong pattern and the right one. Patterns are written as
 * cell numbers 0-8 and turned into LockPatternView cells by cells().
 */
package com.torbelor.donghang.oaz6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbelor.donghang.oaz6.activity.CreateGestureActivity;
import com.torbelor.donghang.oaz6.activity.GestureLoginActivity;
import com.torbelor.donghang.oaz6.activity.HomeActivity;
import com.torbelor.donghang.oaz6.utils.CacheUtil;
import com.torbelor.donghang.oaz6.utils.LockPatternUtil;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The gesture lock: a pattern is created from the page's switch, then unlocks the app at start. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppHost and
     * nothing carries over through this field.
     */
    private final AppHost host = new AppHost();

    @Test
    public void createsPatternAfterTooShortAndMismatchedDrawings() {
        host.launch();
        host.click("同意");
        host.grantAll();
        host.page("setToken", "abc");
        host.page("gesture", "true");
        assertTrue(host.top() instanceof CreateGestureActivity);

        // Three cells are below the four-point minimum, so nothing is kept. The four cells 0,1,2,5
        // are then taken as the first drawing, and the screen asks for the pattern again.
        host.draw(0, 1, 2);
        assertShows("至少连接4个点，请重新绘制");
        host.draw(0, 1, 2, 5);
        assertShows("请再次绘制解锁图案");
        // This second drawing differs from the first only in its last cell (4 instead of 5), so it
        // is rejected and the create screen stays.
        host.draw(0, 1, 2, 4);
        assertShows("与上次绘制不一致，请重新绘制");
        assertTrue(host.top() instanceof CreateGestureActivity);

        // The next drawing only comes after a 600 ms wait following the error message. The login
        // test uses the same pause.
        host.waitFor(600);
        host.draw(0, 1, 2, 5);
        assertEquals("设置手势密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof HomeActivity);
        // The confirmed pattern is kept in CacheUtil as bytes under gesture_password. checkPattern
        // matches the drawn 0,1,2,5 against it and rejects the 0,1,2,4 that was turned down.
        byte[] saved = CacheUtil.get(AppHost.app()).getAsBinary("gesture_password");
        assertTrue(LockPatternUtil.checkPattern(cells(0, 1, 2, 5), saved));
        assertFalse(LockPatternUtil.checkPattern(cells(0, 1, 2, 4), saved));
    }

    @Test
    public void savedPatternUnlocksAtStartAndAnotherDoesNot() {
        SpUtil.setBoolean("IS_OK_AGREEMENT", true);
        // The key is spelled is_gusture as the app reads it, and the token is set too, so launch
        // skips consent and goes to the gesture login.
        SpUtil.setBoolean("is_gusture", true);
        SpUtil.setString("token", "abc");
        // Stores the hash that patternToHash makes for cells 0,3,6,7, the left column and then one
        // step right along the bottom row.
        CacheUtil.get(AppHost.app()).put("gesture_password", LockPatternUtil.patternToHash(cells(0, 3, 6, 7)));

        host.launch();
        host.grantAll();
        assertTrue(host.top() instanceof GestureLoginActivity);

        host.draw(0, 1, 2, 5);
        assertShows("密码错误，请重新绘制");
        assertTrue(host.top() instanceof GestureLoginActivity);

        host.waitFor(600);
        host.draw(0, 3, 6, 7);
        assertTrue(host.top() instanceof HomeActivity);
        // After the unlock only HomeActivity is left, so the login screen was finished rather than
        // kept under it.
        assertEquals(1, host.activities().size());
    }

    private void assertShows(String text) {
        String screen = host.screen();
        // Passes the whole screen text as the failure message, so a failing check shows what was
        // actually on screen.
        assertTrue(screen, screen.contains(text));
    }

    /** Cells numbered 0-8 row by row, as drawn. */
    private static List<LockPatternView.Cell> cells(int... numbers) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int n : numbers) {
            // For example, n = 5 gives row 5/3 = 1 and column 5%3 = 2, the right cell of the
            // middle row.
            list.add(new LockPatternView.Cell(n / 3, n % 3));
        }
        return list;
    }
}
