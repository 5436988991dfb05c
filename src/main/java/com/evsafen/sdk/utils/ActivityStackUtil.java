/*
 * Tracks this app's activities as they are created, resumed, saved and destroyed, once the
 * callbacks from getActivityLifecycleCallbacks are registered with the Application. It keeps two
 * structures. mHolderStack mirrors launch order for activities in the app's own task, with the top
 * being the current activity. mHolderList holds every live holder, including activities running in
 * other tasks. Each holder carries a uniqueKey that is written into the saved-instance Bundle, so
 * an activity the system re-creates is re-bound to its old holder instead of getting a new one.
 * Both structures and the key counter are unsynchronized static state shared by all the callbacks.
 */
package com.evsafen.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ActivityStackUtil {

  private static final Boolean STACK_DEBUG = true;
  /**
   * Bundle key under which a holder's uniqueKey is saved and later looked up, first in saved state
   * and then in the launching Intent's extras.
   */
  public static final String ACTIVITY_STACK_BUNDLE_TOKEN = "ActivityStackUtil_" + "stack_token";
  // 唯一标示 Activity 的id
  private static int activityUniqueKey = 1;

  /**
   * The activity is held through a WeakReference, so a holder never keeps a destroyed activity in
   * memory.
   */
  public static class ActivityHolder {
    public final Class<? extends Activity> clazz;
    private WeakReference<? extends Activity> reference;
    public int uniqueKey;

    public ActivityHolder(Activity activity) {
      this.clazz = activity.getClass();
      reference = new WeakReference<>(activity);
      // Post-increment: the first holder gets key 1 and leaves the counter at 2, which
      // getNextUniquekey then reports.
      uniqueKey = activityUniqueKey++;
    }

    /**
     * A holder built this way has no reference, so getActivity returns null for it unless
     * onActivityCreated later re-binds it by key.
     */
    public ActivityHolder(Class<? extends Activity> clazz, int uniqueKey) {
      this.clazz = clazz;
      this.uniqueKey = uniqueKey;
    }

    public Activity getActivity() {
      // Null both for holders without a reference and for activities that have been garbage
      // collected.
      return reference != null ? reference.get() : null;
    }
  }

  // 维护一个Activity的启动/销毁栈
  private static Stack<ActivityHolder> mHolderStack = new Stack<>();
  // 维护当前存活的Activity
  private static List<ActivityHolder> mHolderList = new ArrayList<>();

  private static void showActivityStack(String tag) {
    Log.d("蛤?", "----------------" + tag + "-----------------");
    for (int i = mHolderStack.size() - 1; i >= 0; i--) {
      ActivityHolder holder = mHolderStack.get(i);
      boolean liveActivity = holder.reference != null && holder.reference.get() != null;
      Log.d(
          "蛤?",
          String.format("| [%s][%s] %s", holder.uniqueKey, liveActivity, holder.clazz));
    }
    Log.d("蛤?", "---------------------------------");
  }

  /**
   * Returns null when the stack is empty or when the top holder's activity is no longer reachable.
   */
  public static Activity getCurrentTopActivity() {
    if (mHolderStack.isEmpty()) {
      return null;
    }

    ActivityHolder holder = mHolderStack.peek();
    if (holder != null) {
      return holder.getActivity();
    }
    return null;
  }

  protected static Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
    return activityLifecycleCallbacks;
  }

  /**
   * Stack iteration runs from index 0 upward, so the list goes from the bottom (oldest) to the top
   * (current).
   */
  public static List<Class<? extends Activity>> getActivityClassList() {
    List<Class<? extends Activity>> classes = new ArrayList<>();
    for (ActivityHolder holder : mHolderStack) {
      classes.add(holder.clazz);
    }
    return classes;
  }

  public static int getActivityStackSize() {
    return mHolderStack.size();
  }

  /**
   * Matches by reference identity and searches only mHolderList, which also covers activities from
   * other tasks.
   */
  public static ActivityHolder getHolder(Activity activity) {
    for (ActivityHolder holder : mHolderList) {
      if (holder.getActivity() == activity) {
        return holder;
      }
    }
    return null;
  }

  /**
   * The stack is searched second because a holder whose activity was destroyed without finishing
   * has already left mHolderList but is still on the stack, and this is how a re-created activity
   * finds it.
   */
  public static ActivityHolder getHolder(int uniqueKey) {
    for (ActivityHolder holder : mHolderList) {
      if (holder.uniqueKey == uniqueKey) {
        return holder;
      }
    }
    for (ActivityHolder holder : mHolderStack) {
      if (holder.uniqueKey == uniqueKey) {
        return holder;
      }
    }
    return null;
  }

  public static List<ActivityHolder> getActivityHolders() {
    // Returns a copy, so callers cannot change the stack through it.
    return new ArrayList<>(mHolderStack);
  }

  public static int getNextUniquekey() {
    return activityUniqueKey;
  }

  private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
      new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
          // Activities from another task are listed, so their key can still be saved, but they
          // never enter the stack.
          if (!isInSelfTask(activity)) {
            // 不是自己的 Task
            mHolderList.add(new ActivityHolder(activity));
            return;
          }
          // A key from saved state takes priority over one passed in the Intent extras.
          int uniqueKey = -1;
          if (savedInstanceState != null) {
            uniqueKey = savedInstanceState.getInt(ACTIVITY_STACK_BUNDLE_TOKEN, -1);
          }
          if (uniqueKey == -1 && activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
              uniqueKey = extras.getInt(ACTIVITY_STACK_BUNDLE_TOKEN, -1);
            }
          }
          // Example: an activity with key 5 is destroyed by the system without finishing and then
          // re-created with 5 in its Bundle; the holder is found on the stack and moved to the
          // top, now pointing at the new instance.
          ActivityHolder holder = getHolder(uniqueKey);
          if (holder == null) {
            holder = new ActivityHolder(activity);
            mHolderStack.push(holder);
            mHolderList.add(holder);
          } else {
            // 被记录过
            mHolderStack.remove(holder);
            mHolderList.remove(holder);
            holder.reference = new WeakReference<>(activity);
            mHolderStack.push(holder);
            mHolderList.add(holder);
          }
          if (STACK_DEBUG) {
            showActivityStack("created");
          }
        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
          if (!isInSelfTask(activity)) {
            return;
          }

          // 弹出位于当前 Activity 之上的记录
          while (!mHolderStack.isEmpty()) {
            ActivityHolder holder = mHolderStack.pop();
            if (holder.getActivity() == activity) {
              mHolderStack.push(holder);
              break;
            }
          }
          if (STACK_DEBUG) {
            showActivityStack("resumed");
          }

          // The mismatch is only logged. A result of -1 from getSystemActivityNum always counts as
          // a mismatch.
          int ownActivityCount = mHolderStack.size();
          int systemActivityCount = getSystemActivityNum();
          if (ownActivityCount != systemActivityCount) {
	            Log.u(
	                "ActivityStackUtil",
	                String.format(
	                    Locale.CHINA,
	                    "own %d != %d",
	                    ownActivityCount,
	                    systemActivityCount));
	          }
	        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
          ActivityHolder holder = getHolder(activity);
          if (holder != null) {
            // This is the key that onActivityCreated reads back from savedInstanceState.
            outState.putInt(ACTIVITY_STACK_BUNDLE_TOKEN, holder.uniqueKey);
          }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
          // The list entry is dropped on every destroy, but only the first match is removed.
          for (int i = 0; i < mHolderList.size(); i++) {
            if (mHolderList.get(i).getActivity() == activity) {
                mHolderList.remove(i);
              break;
            }
          }
          // 只有真正结束的 Activity 才从栈中移除
          if (!activity.isFinishing()) {
            return;
          }

          // Example: for a stack [A, B, C] with B destroyed, C is moved to the temporary stack, B
          // is popped and dropped, and C is pushed back, giving [A, C]. If no match is found,
          // every entry is restored in its original order.
          Stack<ActivityHolder> stack = new Stack<>();
          while (!mHolderStack.isEmpty()) {
            ActivityHolder holder = mHolderStack.pop();
            if (activity == holder.getActivity()) {
              break;
            }
            stack.push(holder);
          }
          while (!stack.isEmpty()) {
            mHolderStack.push(stack.pop());
          }

          if (STACK_DEBUG) {
            showActivityStack("destroyed");
          }
        }
      };

  @Deprecated
  public static void insertActivity(int index, ActivityHolder activityHolder) {
    // The index counts from the bottom of the stack. An index larger than the current size throws,
    // as Vector.add does.
    mHolderStack.add(index, activityHolder);
    if (STACK_DEBUG) {
      showActivityStack("insert");
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static boolean isInSelfTask(Activity activity) {
    int id = activity.getTaskId();

    ActivityManager am =
        (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

    // Before Lollipop the match needs both the task id and a base activity from this package. From
    // Lollipop on, getAppTasks lists only this app's tasks, so the id alone is enough.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      List<ActivityManager.RunningTaskInfo> taskList =
          am.getRunningTasks(Integer.MAX_VALUE);
      for (ActivityManager.RunningTaskInfo task : taskList) {
        String baseActivityPkg = task.baseActivity.getPackageName();
        if (activity.getPackageName().equals(baseActivityPkg) && id == task.id) {
          return true;
        }
      }
      return false;
    } else {
      List<ActivityManager.AppTask> taskList = am.getAppTasks();
      // Builds and logs the whole task list on every call.
      Log.d("ActivityStackUtil", print(taskList,"getRunningTasks"));
      for (ActivityManager.AppTask task : taskList) {
        if (task.getTaskInfo().id == id) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * @return -1 表示不知道
   */
  private static int getSystemActivityNum() {
    // Counts the activities in the first task returned, using M as the API cutoff rather than
    // Lollipop. If no task info is available, it returns -1.
    ActivityManager activityManager =
        (ActivityManager) ApplicationUtil.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    int num = -1;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      List<ActivityManager.RunningTaskInfo> tasks =
          activityManager.getRunningTasks(Integer.MAX_VALUE);
      if (tasks != null && tasks.size() != 0) {
        num = tasks.get(0).numActivities;
      }
    } else {
      List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
      if (tasks != null && !tasks.isEmpty()) {
        num = tasks.get(0).getTaskInfo().numActivities;
      }
    }
    return num;
  }

  /**
   * Produces the tag, the number of tasks and then one line of TaskInfo per task, for logging.
   */
  private static String print(List<ActivityManager.AppTask> taskList, String tag) {
    StringBuilder sb = new StringBuilder(tag);
    sb.append(" size:")
            .append(taskList.size());
    for (ActivityManager.AppTask task : taskList) {
      sb.append("\n")
              .append(task.getTaskInfo());
    }
    return sb.toString();
  }
}
