package rtsf.root.com.rtmaster;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the server stand-in and the app's launcher activity as a user would,
 * runs the steps given in -Dsteps (separated by ";"), prints each screen it lands on and writes it
 * as target/screen-N.png. Steps:
 *   tap:ID_OR_TEXT ("(HINT)" for an empty text)   icon:ID (the icon at an input's right end)   drag:WHEEL_ID=ROWS
 *   type:ID=TEXT ($sms(MOBILE) is the code the server sent there)   item:LIST_ID:ROW
 *   swipe:ID:DY (drags a finger DY dp over a view: down pulls to refresh, up scrolls)
 *   back   wait:SECONDS   picture (answers the camera or gallery the app opened)   push:JSON (a push message)
 *   day:YYYY-M-D (picks the day on the calendar shown)
 *   notification:TITLE (taps a shown notification)   scroll:ID (to a list's end)   pull:ID (pull-to-refresh)
 *   location:LAT,LNG (the device's GPS fix)
 * It is excluded from the test run; README shows how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Shot 0 is the launch screen, and each non-empty step adds the next numbered shot. For
     * example, "tap:a;;back" writes screen-0 to screen-2.
     */
    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        try {
            driver.start(MainActivity.class);
            int shot = 0;
            show(driver, "启动", shot++);
            String steps = System.getProperty("steps", "");
            // Steps are split on ";", so no step's text can contain one. An unset property gives
            // one empty entry, which is skipped.
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                run(driver, step);
                show(driver, step, shot++);
            }
        } finally {
            // Runs even when a step throws, so a failed run still closes the driver.
            driver.close();
        }
    }

    private static void run(AppDriver driver, String step) {
        // Only the first ':' splits the verb off, so the argument may hold further colons. item
        // and swipe cut their number off at the last ':'.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "tap":
                driver.tap(arg);
                break;
            case "icon":
                driver.icon(arg);
                break;
            case "drag":
                driver.drag(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                break;
            case "type":
                // type cuts at the first '=', so the text may contain '=' but the ID may not.
                String text = arg.substring(arg.indexOf('=') + 1);
                // Only the first $sms(...) in the text is replaced.
                Matcher sms = Pattern.compile("\\$sms\\((\\d+)\\)").matcher(text);
                if (sms.find()) {
                    text = sms.replaceFirst(driver.server.smsCode(sms.group(1)));
                }
                driver.type(arg.substring(0, arg.indexOf('=')), text);
                break;
            case "item":
                driver.item(arg.substring(0, arg.lastIndexOf(':')), Integer.parseInt(arg.substring(arg.lastIndexOf(':') + 1)));
                break;
            case "swipe":
                driver.swipe(arg.substring(0, arg.lastIndexOf(':')), Integer.parseInt(arg.substring(arg.lastIndexOf(':') + 1)));
                break;
            case "back":
                driver.back();
                break;
            case "wait":
                try {
                    // the clock the app's java.util.Timer (the banner) runs on
                    Thread.sleep(Integer.parseInt(arg) * 1000L);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                driver.wait(Integer.parseInt(arg));
                break;
            case "push":
                driver.push(arg);
                break;
            case "day":
                driver.day(arg);
                break;
            case "notification":
                driver.notification(arg);
                break;
            case "scroll":
                driver.scroll(arg);
                break;
            case "pull":
                driver.pull(arg);
                break;
            case "location":
                // Latitude comes first, as in "location:31.2304,121.4737".
                driver.location(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
                break;
            case "picture":
                driver.answerPicture();
                break;
            default:
                // An unknown verb fails the run instead of being skipped, so a typo never yields
                // silent screenshots.
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /**
     * Prints the step with its picture path, then the driver's text description of the screen.
     */
    private static void show(AppDriver driver, String step, int shot) {
        File png = new File("target/screen-" + shot + ".png");
        driver.snapshot(png);
        System.out.println("\n>>> " + step + "  (" + png + ")\n" + driver.describe());
    }
}
