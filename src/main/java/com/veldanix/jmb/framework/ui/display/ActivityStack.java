/*
 * Keeps the app's open activities in the order they were added, newest last, plus a separate list
 * of fragments that is only added to and removed from. The finish methods call finish() on
 * activities and drop them from the list, while the queries find the main page or the appointment
 * screen by type. Nothing here is synchronized.
 */
package com.veldanix.jmb.framework.ui.display;

import android.app.Activity;

import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.ui.appointment.AppointmentNewActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private List<Activity> activities;

    private List<BasicFragment> fragments;

    public ActivityStack() {
        activities = new ArrayList<Activity>();
        fragments = new ArrayList<BasicFragment>();
    }

    public void addFragment(BasicFragment base) {
        fragments.add(base);
    }

    /**
     * Add an activity to stack
     */
    public void addActivity(BasicActivity act) {
        activities.add(act);
    }

    public void removeFragment(BasicFragment base) {
        fragments.remove(base);
    }

    /**
     * Remove an activity from stack
     */
    public void removeActivity(BasicActivity activity) {
        activities.remove(activity);
    }

    /**
     * finish an activity
     */
    public void finishActivity(int index) {
        // The index must be within 0 to size-1, or get throws IndexOutOfBoundsException before any
        // activity is finished.
        Activity act = activities.get(index);
        act.finish();
        // The int overload removes by position rather than by object.
        activities.remove(index);
    }

    /**
     * Finish all activities
     */
    public void finishAll() {
        for (Activity act : activities) {
            act.finish();
        }
        // The list is cleared after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        activities.clear();
    }


    public void finishAllExceptMain() {

        // Looping over a copy lets entries be removed from activities during the loop; for
        // example, [Main, A, B] ends as [Main].
        List<Activity> tmpRecord = new ArrayList<>(activities);
        for (Activity activity : tmpRecord) {
            if (activity instanceof MainPageUIActivity) {
                continue;
            } else {
                activity.finish();
                activities.remove(activity);
            }
        }
        tmpRecord.clear();
    }

    public boolean hasMainPage() {
        for (Activity activity : activities) {
            if (activity instanceof MainPageUIActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first AppointmentNewActivity, or -1 if there is none.
     */
    public int findAppointmentIndex() {

        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity instanceof AppointmentNewActivity) {
                return i;
            }
        }

        return -1;
    }

    public boolean isMainPageTop() {
        // The last index is the most recently added activity.
        return activities.size() > 0 && (activities.get(activities.size() - 1) instanceof MainPageUIActivity);
    }

    /**
     * This is the live list, so a caller's changes alter the stack itself.
     */
    public List<Activity> getActivities() {
        return activities;
    }
}
