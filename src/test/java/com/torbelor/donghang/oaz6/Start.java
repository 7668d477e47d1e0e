package com.torbelor.donghang.oaz6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher activity under Robolectric and prints each screen.
 * Steps, separated by ';', come from -Dsteps: click TEXT, back, wait MS, page ACTION [DATA],
 * draw CELLS (e.g. 0,1,2,5), grant / deny (answers the permissions asked for),
 * location LAT,LNG,ADDRESS (the location device's fix), network on|off, file TYPES [multiple]
 * (the page's file input, accept types separated by ','), pick N (the system picker answers
 * with N pictures), push received|message|opened DATA (the push service's broadcast: DATA as its
 * extra, or as its message for message), launch (the launcher icon is tapped again), return
 * KEY=VALUE (another app brings HomeActivity back with that extra). When the app ends itself
 * (System.exit), the next step runs in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        System.out.print(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] parts = step.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            System.out.println("> " + step);
            AppHost current = host;
            if (AppHost.exits(() -> run(current, parts[0], arg))) {
                System.out.println("(the app ended itself: System.exit; the next step runs in a new process)");
                host = new AppHost();
                continue;
            }
            System.out.print(host.screen());
        }
    }

    private static void run(AppHost host, String command, String arg) {
        {
            switch (command) {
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
                case "location": {
                    String[] la = arg.split(",", 3);
                    host.location(Double.parseDouble(la[0]), Double.parseDouble(la[1]), la[2]);
                    break;
                }
                case "geolocation":
                    host.geolocation(arg);
                    break;
                case "network":
                    host.network("on".equals(arg));
                    break;
                case "file": {
                    String[] fa = arg.split(" ");
                    host.fileInput(fa.length > 1 && fa[1].equals("multiple"), fa[0].isEmpty() ? new String[0] : fa[0].split(","));
                    break;
                }
                case "pick":
                    host.pick(Integer.parseInt(arg));
                    break;
                case "deny":
                    host.denyAll();
                    break;
                case "push": {
                    String[] pu = arg.split(" ", 2);
                    String data = pu.length > 1 ? pu[1] : "";
                    switch (pu[0]) {
                        case "received":
                            host.push("NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", data);
                            break;
                        case "message":
                            host.push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", data);
                            break;
                        case "opened":
                            host.push("NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", data);
                            break;
                        default:
                            throw new IllegalArgumentException("unknown push: " + pu[0]);
                    }
                    break;
                }
                case "launch":
                    host.launch();
                    break;
                case "return": {
                    String[] kv = arg.split("=", 2);
                    host.returnFromAnotherApp(kv[0], kv[1]);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown step: " + command);
            }
        }
    }
}
