package com.obdetro.react.init;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.evsafen.sdk.utils.ActivityStackUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Minimised screens ("tasks"): a screen whose type allows it is closed and kept as a task that can
 * be reopened from its intent or dropped.
 */
public class MultiTaskManager {
    /** Screen type that cannot be minimised; every screen starts with it. */
    public static final int MULTI_TASK_TYPE_NONE = 0;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_SCREEN = 1;
    public static final int ERROR_NOT_ALLOWED = 2;
    public static final int ERROR_TASK_EXISTS = 3;
    public static final int ERROR_NO_TASK = 4;

    private static final MultiTaskManager INSTANCE = new MultiTaskManager();

    private final SparseIntArray mVCTypes = new SparseIntArray();
    private final Map<String, Task> mTasks = new LinkedHashMap<>();

    public static MultiTaskManager getInstance() {
        return INSTANCE;
    }

    public static class Task {
        public String id;
        public String title;
        public String projectId;
        public int vcTag;
        public int multiTaskType;
        public long time;
        transient Intent intent;

        @Override
        public String toString() {
            return "Task{id=" + id + ", title=" + title + ", projectId=" + projectId + ", vcTag=" + vcTag + "}";
        }
    }

    public interface TaskListener {
        void onFinish(int errorCode, String errorMsg, Task task);
    }

    public synchronized void updateVCMultiTaskType(int vcTag, int multiTaskType) {
        mVCTypes.put(vcTag, multiTaskType);
    }

    /**
     * Minimises the top screen into the given task: the screen must belong to the task's project
     * and have a type other than MULTI_TASK_TYPE_NONE, and the task id must be new.
     */
    public synchronized void minimizeTask(Task task, TaskListener listener) {
        Activity activity = ActivityStackUtil.getCurrentTopActivity();
        if (activity == null) {
            listener.onFinish(ERROR_NO_SCREEN, "no screen to minimize", task);
            return;
        }
        ActivityStackUtil.ActivityHolder holder = ActivityStackUtil.getHolder(activity);
        int vcTag = holder != null ? holder.uniqueKey : -1;
        int type = mVCTypes.get(vcTag, MULTI_TASK_TYPE_NONE);
        if (type == MULTI_TASK_TYPE_NONE) {
            listener.onFinish(ERROR_NOT_ALLOWED, "screen can not be minimized", task);
            return;
        }
        if (task.id == null || mTasks.containsKey(task.id)) {
            listener.onFinish(ERROR_TASK_EXISTS, "task exists: " + task.id, task);
            return;
        }
        task.vcTag = vcTag;
        task.multiTaskType = type;
        task.time = System.currentTimeMillis();
        task.intent = new Intent(activity.getIntent());
        task.intent.setClass(activity, activity.getClass());
        mTasks.put(task.id, task);
        activity.finish();
        listener.onFinish(ERROR_NONE, null, task);
    }

    public synchronized void restoreTask(String taskId, TaskListener listener) {
        Task task = mTasks.remove(taskId);
        if (task == null) {
            listener.onFinish(ERROR_NO_TASK, "no task: " + taskId, null);
            return;
        }
        Activity top = ActivityStackUtil.getCurrentTopActivity();
        if (top != null) {
            top.startActivity(task.intent);
        } else {
            Intent intent = new Intent(task.intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            com.evsafen.sdk.utils.ApplicationUtil.getApplication().startActivity(intent);
        }
        listener.onFinish(ERROR_NONE, null, task);
    }

    public synchronized void deleteTask(String taskId, TaskListener listener) {
        Task task = mTasks.remove(taskId);
        if (task == null) {
            listener.onFinish(ERROR_NO_TASK, "no task: " + taskId, null);
            return;
        }
        listener.onFinish(ERROR_NONE, null, task);
    }

    /** Calls back with an ArrayList of the tasks, oldest first. */
    public synchronized void getTaskInfo(Callback callback) {
        callback.invoke(new ArrayList<>(mTasks.values()));
    }

    public WritableMap taskToTaskInfo(Task task) {
        WritableMap map = Arguments.createMap();
        if (task == null) {
            return map;
        }
        map.putString("id", task.id);
        map.putString("title", task.title);
        map.putString("projectId", task.projectId);
        map.putInt("vcTag", task.vcTag);
        map.putInt("multiTaskType", task.multiTaskType);
        map.putDouble("time", task.time);
        return map;
    }
}
