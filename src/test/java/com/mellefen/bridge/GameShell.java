package com.mellefen.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the game shell under Robolectric, its host here, and plays the game scripts' part.
 * GameTestBase starts the stand-in server and the launcher Activity from the manifest; this then reads
 * the file named by the system property "calls", one bridge call a line ("method arg1 arg2 ..."), calls
 * the DelegateClass method of that name, runs the main looper until the answers stop coming, and
 * prints what the game received (evalString), the game shell's log, every Activity the SDK started
 * and every toast. It does the host's part: an Activity started for one of this app's own components
 * is created and resumed, as Android would. A line "store productId formattedPrice" puts an INAPP
 * product in the billing stand-in's catalogue; nothing is ever paid.
 * Not part of the test command (its name matches no test pattern): see README.
 */
public class GameShell extends GameTestBase {

    @Test
    public void play() throws Exception {
        printLogs();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "game-calls.txt")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            if (words[0].equals("store")) {
                BillingClient.addTestProduct(BillingClient.ProductType.INAPP, words[1], words[2]);
                continue;
            }
            call(words[0], Arrays.copyOfRange(words, 1, words.length));
            settle();
        }
    }

    private static void call(String name, String[] args) throws Exception {
        for (Method method : DelegateClass.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = method.getParameterTypes()[i] == boolean.class ? Boolean.parseBoolean(args[i]) : args[i];
            }
            Object result = method.invoke(null, values);
            if (result != null) System.out.println("returned: " + result);
            return;
        }
        System.out.println("no DelegateClass method " + name + " with " + args.length + " arguments");
    }

    /** Runs the looper until nothing new has come for 2 s (of the looper's clock and of real time). */
    private static void settle() throws ClassNotFoundException {
        int quiet = 0;
        for (int step = 0; step < 150 && quiet < 20; step++) {
            int before = scripts().size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            boolean news = printStarted() | printToasts() | printLogs() | scripts().size() != before;
            quiet = news ? 0 : quiet + 1;
        }
    }

    private static boolean printStarted() throws ClassNotFoundException {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            any = true;
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction())
                    ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
            System.out.println("activity started: " + (intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData())
                    + extras(shown == null ? null : shown.getExtras()));
            // Android creates and resumes a started Activity of this app's own; Robolectric only records it.
            if (intent.getComponent() != null
                    && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null) {
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup();
            }
        }
        return any;
    }

    private static String extras(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            sb.append(sb.length() == 0 ? " {" : ", ").append(key).append('=')
                    .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return sb.append('}').toString();
    }

    private static int logsShown;

    /** Prints the game shell's new log lines (MyActivityUtils and DelegateClass both log as "SMIL"). */
    private static boolean printLogs() {
        List<String> logs = logs("SMIL");
        logs.subList(logsShown, logs.size()).forEach(l -> System.out.println("log: " + l));
        boolean any = logs.size() != logsShown;
        logsShown = logs.size();
        return any;
    }

    private static int toastsShown;

    private static boolean printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() == toastsShown) return false;
        toastsShown = toasts.size();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        return true;
    }
}
