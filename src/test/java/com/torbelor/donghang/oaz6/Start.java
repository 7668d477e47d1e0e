package com.torbelor.donghang.oaz6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: runs the app from its launcher activity under Robolectric and prints each screen.
 * Steps, separated by ';', come from -Dsteps: click TEXT, back, wait MS, page ACTION [DATA],
 * draw CELLS (e.g. 0,1,2,5), grant / deny (answers the permissions asked for).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        System.out.print(host.screen());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] parts = step.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            System.out.println("> " + step);
            switch (parts[0]) {
                case "click":
                    host.click(arg);
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    host.waitFor(Long.parseLong(arg));
                    break;
                case "page": {
                    String[] pa = arg.split(" ", 2);
                    host.page(pa[0], pa.length > 1 ? pa[1] : "");
                    break;
                }
                case "draw": {
                    String[] cells = arg.split(",");
                    int[] ints = new int[cells.length];
                    for (int i = 0; i < cells.length; i++) {
                        ints[i] = Integer.parseInt(cells[i].trim());
                    }
                    host.draw(ints);
                    break;
                }
                case "grant":
                    host.grantAll();
                    break;
                case "deny":
                    host.denyAll();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.print(host.screen());
        }
    }
}
