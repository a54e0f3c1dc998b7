/*
 * Collects activities in an eagerly made singleton so exit can finish all of them in the order
 * added; nothing leaves the list before exit clears it, and an activity added twice is finished
 * twice.
 */
package s.simple;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SysApplication {
    private static SysApplication instance = new SysApplication();
    private List<Activity> activities = new ArrayList<Activity>();

    public static SysApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    //关闭所有界面
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
