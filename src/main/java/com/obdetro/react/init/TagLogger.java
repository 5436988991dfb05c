package com.obdetro.react.init;

import android.os.SystemClock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named time spans (elapsedRealtime ms) of the start-up monitor. begin opens a span, which waits in
 * unmatchMap until end closes it; closed spans are listed in tags.
 */
public class TagLogger {
    public final List<TTag> tags = new CopyOnWriteArrayList<>();
    /** Spans begun and not ended yet, by name. */
    public final Map<String, TTag> unmatchMap = new ConcurrentHashMap<>();

    public static class TTag {
        public final long begin;
        public final String tag;
        public long end;
        /** True once the span has been ended by its begin's end call. */
        public boolean mark;

        public TTag(long begin, String tag) {
            this.begin = begin;
            this.tag = tag;
            this.end = begin;
        }
    }

    public TTag begin(String tag) {
        TTag tTag = new TTag(SystemClock.elapsedRealtime(), tag);
        unmatchMap.put(tag, tTag);
        return tTag;
    }

    /**
     * Closes the open span with this name and lists it. Without one, an empty span ending now is
     * listed (mark false), so callers always get a tag.
     */
    public TTag end(String tag) {
        long now = SystemClock.elapsedRealtime();
        TTag tTag = unmatchMap.remove(tag);
        if (tTag == null) {
            tTag = new TTag(now, tag);
        } else {
            tTag.end = now;
            tTag.mark = true;
        }
        tags.add(tTag);
        return tTag;
    }
}
