/*
 * Samples device network facts (IP, DNS, subnet mask, gateway, network type, SSID, BSSID, RSSI) on
 * one background Timer and caches the latest value of each in a map keyed by NetworkEnum. Each key
 * is registered as a TimerTaskWork holding a Supplier plus an initial delay and a period. start()
 * turns every registered work into a TimerTask that writes its supplier's result into resultMap.
 * Readers either take the cached value (getValue) or force a fresh read that also updates the
 * cache (getAccuracyValue, refreshCache). Works added after construction are scheduled only by the
 * next restart(), which cancels the timer, clears the cache and reschedules every registered work.
 */
package com.evsafen.sdk.network;

import android.content.Context;
import android.os.Build;

import com.evsafen.sdk.bean.Supplier;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.NetworkUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkManager {

    private static final String TAG = NetworkManager.class.getName();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile NetworkManager instance;

    /**
     * Latest sampled value per key, written by timer tasks and by forced refreshes. A key stays
     * absent until its task first runs, and during that time getValue falls back to calling the
     * supplier.
     */
    private ConcurrentHashMap<NetworkEnum, Object> resultMap = new ConcurrentHashMap<>(10);
    /**
     * Registered samplers; each entry present when start() runs gets exactly one scheduled task.
     */
    private ConcurrentHashMap<NetworkEnum, TimerTaskWork> mTaskWorkMap = new ConcurrentHashMap<>(10);
    private Timer mTimer = new Timer("NetworkManager");

    /**
     * Registration has to finish before start(), because start() schedules only what is in
     * mTaskWorkMap at that moment.
     */
    private NetworkManager() {
        Context application = ApplicationUtil.getApplication();
        init(application);
        start();
    }

    /**
     * Every sampler here first runs after 1 ms and then repeats every 10 000 ms.
     */
    private void init(final Context application) {
        addWork(NetworkEnum.IP, new Supplier() {
            @Override
            public Object get() {
                return NetworkUtils.getIpAddress(true);
            }
        }, 1L, 10 * 1000L);

        // DNS, subnet mask and gateway are registered only on API 21 and above. Below that no work
        // exists for them, so getValue and their getters return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addWork(NetworkEnum.DNS, new Supplier() {
                @Override
                public Object get() {
                    return NetworkUtils.list2String(NetworkUtils.getDNS(application));
                }
            }, 1L, 10 * 1000L);
            addWork(NetworkEnum.SubnetMask, new Supplier() {
                @Override
                public Object get() {
                    return NetworkUtils.getSubnetMask(application);
                }
            }, 1L, 10 * 1000L);
            addWork(NetworkEnum.GateWay, new Supplier() {
                @Override
                public Object get() {
                    return NetworkUtils.list2String(NetworkUtils.getGateway(application));
                }
            }, 1L, 10 * 1000L);
        }
        addWork(NetworkEnum.NetType, new Supplier() {
            @Override
            public Object get() {
                return NetworkUtils.getCurrentNetType(application);
            }
        }, 1L, 10 * 1000L);
        addWork(NetworkEnum.SSID, new Supplier<String>() {
            @Override
            public String get() {
                return NetworkUtils.getSSID(application);
            }
        }, 1L, 10 * 1000L);
        addWork(NetworkEnum.BSSID, new Supplier() {
            @Override
            public Object get() {
                return NetworkUtils.getBSSID(application);
            }
        }, 1L, 10 * 1000L);
        addWork(NetworkEnum.RSSI, new Supplier() {
            @Override
            public Object get() {
                return NetworkUtils.getRssi(application);
            }
        }, 1L, 10 * 1000L);
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bypasses the cache: runs the supplier on the calling thread, stores the result, then returns
     * it. Returns null if the type was never registered or was removed.
     */
    public Object getAccuracyValue(NetworkEnum type) {
        if (!mTaskWorkMap.containsKey(type)) {
            return null;
        }
        resultMap.put(type, mTaskWorkMap.get(type).getSupplier().get());
        return resultMap.get(type);
    }

    /**
     * Prefers the cached sample. Before the first timer run for a type, it computes the value
     * directly on the calling thread without caching it. Returns null for a type with neither a
     * cached value nor a registered work.
     */
    public Object getValue(NetworkEnum type) {
        if (resultMap.containsKey(type)) {
            return resultMap.get(type);
        }
        if (mTaskWorkMap.containsKey(type)) {
            return mTaskWorkMap.get(type).getSupplier().get();
        }
        return null;
    }

    public String getDNS() {
        return (String) getValue(NetworkEnum.DNS);
    }

    public String getSubnetMask() {
        return (String) getValue(NetworkEnum.SubnetMask);
    }

    public String getGateWay() {
        return (String) getValue(NetworkEnum.GateWay);
    }

    public String getNetType() {
        return (String) getValue(NetworkEnum.NetType);
    }

    public String getSSID() {
        return (String) getValue(NetworkEnum.SSID);
    }

    public String getBSSID() {
        return (String) getValue(NetworkEnum.BSSID);
    }

    public int getRSSI() {
        return (int) getValue(NetworkEnum.RSSI);
    }

    public void refreshCache(NetworkEnum type) {
        if (!mTaskWorkMap.containsKey(type)) {
            return;
        }
        TimerTaskWork timerTaskWork = mTaskWorkMap.get(type);
        resultMap.put(type, timerTaskWork.getSupplier().get());
    }

    /**
     * Only records the work; nothing is scheduled until start() runs, which after construction
     * happens only through restart(). Registering a type that already exists replaces its entry.
     */
    public void addWork(NetworkEnum type, Supplier supplier, Long delay, Long period) {
        mTaskWorkMap.put(type, TimerTaskWork.of(delay, period, supplier));
    }

    /**
     * A null supplier makes the task a no-op instead of writing into the cache.
     */
    private TimerTask getTimerTask(final NetworkEnum networkEnum, final Supplier supplier) {
        return new TimerTask() {

            @Override
            public void run() {
                if (supplier == null) {
                    return;
                }
                Object result = supplier.get();
                resultMap.put(networkEnum, result);
            }
        };
    }

    public void cancelTasks() {
        mTimer.cancel();
    }

    /**
     * Because the cache is cleared, getValue computes values directly until each rescheduled task
     * has run once.
     */
    public void restart() {
        cancelTasks();
        resultMap.clear();
        // a cancelled Timer cannot schedule again
        mTimer = new Timer("NetworkManager");
        start();
    }

    private void start() {
        for (Map.Entry<NetworkEnum, TimerTaskWork> entry : mTaskWorkMap.entrySet()) {
            TimerTaskWork timerTaskWork = entry.getValue();
            startTime(entry.getKey(), timerTaskWork);
        }
    }

    private void startTime(NetworkEnum networkEnum, TimerTaskWork timerTaskWork) {
        // relay is the initial delay and period the repeat interval, both in milliseconds.
        // Timer.schedule repeats with fixed delay between runs.
        mTimer.schedule(getTimerTask(networkEnum, timerTaskWork.mSupplier), timerTaskWork.relay, timerTaskWork.period);
    }

    /**
     * Only unregisters the work. A task already scheduled for this type keeps updating resultMap
     * until the next restart, so getValue can still return its cached value.
     */
    public void removeWork(NetworkEnum type) {
        if (mTaskWorkMap.containsKey(type)) {
            mTaskWorkMap.remove(type);
        }
    }

    /**
     * One sampler's schedule, where relay is the initial delay and period the repeat interval,
     * together with the Supplier that produces its value.
     */
    static class TimerTaskWork<T> {

        Long relay;
        Long period;

        Supplier<T> mSupplier;

        public TimerTaskWork(Long relay, Long period, Supplier<T> supplier) {
            this.relay = relay;
            this.period = period;
            this.mSupplier = supplier;
        }

        public Long getRelay() {
            return relay;
        }

        public void setRelay(Long relay) {
            this.relay = relay;
        }

        public Long getPeriod() {
            return period;
        }

        public void setPeriod(Long period) {
            this.period = period;
        }

        public Supplier<T> getSupplier() {
            return mSupplier;
        }

        public void setSupplier(Supplier<T> supplier) {
            this.mSupplier = supplier;
        }

        public static <T> TimerTaskWork<T> of(Long relay, Long period, Supplier<T> supplier) {
            return new TimerTaskWork<T>(relay, period, supplier);
        }
    }
}
