/*
 * Drives the example game from typed lines. The JUnit method, run under Robolectric, starts the
 * game through a Phone, prints "ready", and then reads standard input in UTF-8 one line at a time.
 * Each non-blank line is split on whitespace and handed to the static run, which maps the first
 * word to an SDK call, a call on the game activity, or a Phone action. After every command,
 * whether it failed or not, the phone settles and "ok" is printed. Input ends at "quit" or end of
 * stream, and then the app's services are shut down.
 */
package com.weltatra.example;

import android.content.Context;

import com.weltatra.android.sdk.WeltatraGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** Hosts the example game under Robolectric and runs the typed commands of the launcher (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleSession {
    /**
     * Annotated as a test only so that a JUnit runner hosts it under Robolectric.
     */
    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        phone.startGame();
        // Printed after startGame has settled, so a reader of the output knows the game and SDK
        // are up.
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            // A blank line trims to "", which splits to a single empty word and is skipped.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("quit")) {
                break;
            }
            // A missing argument (ArrayIndexOutOfBoundsException) or a non-number
            // (NumberFormatException) is printed as "error …" and the loop goes on.
            try {
                run(phone, words);
            } catch (Exception e) {
                System.out.println("error " + e);
            }
            // Settling still runs after an error, so "ok" always means the phone has gone quiet.
            phone.settle();
            System.out.println("ok");
        }
        Phone.endProcess(); // the app's process ends: its services stop before the sandbox goes
    }

    /** Runs one typed command: the game's calls, then the phone's. */
    static void run(Phone phone, String[] w) throws Exception {
        // Words beyond those a command reads are ignored.
        WeltatraSuper sdk = WeltatraSuper.getInstance();
        Context game = phone.game();
        switch (w[0]) {
            case "login": sdk.login(game); break;
            case "logout": sdk.logout(game); break;
            // For example, "pay gem 600 o1" sends goods code "gem", amount 600, CP order "o1",
            // count 1, multiple 1 and description "gem".
            case "pay": sdk.pay(game, payParams(w[1], Integer.parseInt(w[2]), w[3])); break;
            // The arguments are role id, name, level, server id and server name. None of them can
            // contain spaces, because the line is split on whitespace.
            case "role": sdk.submitExtendData(game, roleData(w[1], w[2], Integer.parseInt(w[3]), w[4], w[5])); break;
            case "exit": sdk.doExitGame(game); break;
            case "finish": sdk.finish(game); break;
            case "back": sdk.onBackPressed(game); break;
            case "islogined": System.out.println("islogined " + sdk.isLogined()); break;
            case "menu": WeltatraGame.getInstance().showMenu(game); break;
            case "service": WeltatraGame.getInstance().showCustomerService(game); break;
            case "blog": phone.game().bindBlog(Integer.parseInt(w[1])); break;
            case "images": phone.game().selectImages(); break;
            case "capture": phone.game().capture(); break;
            case "banner": phone.game().banner(w[1]); break;
            case "screen": System.out.print(phone.screen()); break;
            // The words after the id are rejoined with single spaces, so "type user a   b" types
            // "a b".
            case "type": phone.type(w[1], String.join(" ", Arrays.copyOfRange(w, 2, w.length))); break;
            // With a number after the id, item n of the list is tapped; without one, the view
            // itself is clicked.
            case "click": if (w.length > 2) phone.clickItem(w[1], Integer.parseInt(w[2])); else phone.click(w[1]); break;
            case "deny": phone.deny(); break;
            case "drag": phone.drag(w[1], Integer.parseInt(w[2])); break;
            // Every argument is passed as a String, so only bridge methods with that many
            // parameters can match.
            case "js": System.out.println("js " + phone.js(w[1], Arrays.copyOfRange(w, 2, w.length))); break;
            // The number is seconds on the phone's clock.
            case "wait": phone.idle(Long.parseLong(w[1])); break;
            case "shot": phone.shot(w[1]); System.out.println("shot " + w[1]); break;
            default: System.out.println("unknown command " + w[0]);
        }
    }

    static NiuSuperPayParams payParams(String goods, int amountCents, String cpOrder) {
        NiuSuperPayParams params = new NiuSuperPayParams();
        // The two-character token "" stands for an empty goods code. The order description still
        // receives the raw token, so "pay \"\" 100 o2" sends code "" with description "\"\"".
        params.setGoodCode(goods.equals("\"\"") ? "" : goods); // "" types an empty code
        params.setPayAmount(amountCents);
        params.setPayCPOrder(cpOrder);
        params.setGoodCount(1);
        params.setGoodMultiple(1);
        params.setOrderDesc(goods);
        return params;
    }

    static NiuSuperUpLoadData roleData(String roleId, String name, int level, String serverId, String serverName) {
        NiuSuperUpLoadData data = new NiuSuperUpLoadData();
        data.setRoleId(roleId);
        data.setRoleName(name);
        data.setRoleLevel(level);
        data.setServerID(serverId);
        data.setServerName(serverName);
        return data;
    }
}
