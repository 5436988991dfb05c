/*
 * Static registry from message type codes to MessageProcessor instances, plus the set of type
 * codes shown centred in the chat. Both collections are filled once in the static initializer. The
 * getters return the collections themselves, not copies.
 */
package com.garronix.im.btalk.view.baseView.processor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProcessorFactory {

    public static final int DEFAULT_PROCESSOR = 0;

    /**
     * Each processor instance is shared by every message of its type. Any field on a processor,
     * such as NewCustomMessageProcessor's mProgressDialog, is therefore shared too.
     */
    private static final Map<Integer, MessageProcessor> processorMap = new HashMap<>();

    private static final Set<Integer> middleType = new HashSet<>();

    static {
        // One TextMessageProcessor serves keys 0, 1, 3 and 9.
        TextMessageProcessor defaultProcessor = new TextMessageProcessor();
        processorMap.put(DEFAULT_PROCESSOR, defaultProcessor);
        processorMap.put(1, defaultProcessor);
        processorMap.put(-321, new MessageSpliterProcessor());//所有time消息都要在这里 隐藏掉
        processorMap.put(3, defaultProcessor);
        processorMap.put(9, defaultProcessor);
        processorMap.put(2, new VoiceMessageProcessor());
        processorMap.put(5, new FileMessageProcessor());
        processorMap.put(32, new VideoMessageProcessor());
        processorMap.put(66, new JobMessageProcessor());
        processorMap.put(9999, new CustomMessageProcessor());
        processorMap.put(9998, new MergeMessageProcessor());
        processorMap.put(10001, new AVRoomMessageProcessor());
        processorMap.put(10002, new NewCustomMessageProcessor());
        processorMap.put(-1, new RevokeMessageProcessor());
        processorMap.put(10003, new LinkMessageProcessor());
        processorMap.put(-2, new RejectMessageProcessor());
        processorMap.put(10004, new CalendarCardProcessor());
        processorMap.put(10005, new MeetingMinutesCardProcessor());
        processorMap.put(10006, new RoomExcelCollectCardProcessor());
        // 居中显示的消息类型
        middleType.add(6);
        middleType.add(8);
        middleType.add(7);
        middleType.add(134217728);
        middleType.add(268435456);
        middleType.add(1024);
        middleType.add(4096);
        middleType.add(1001);
        middleType.add(1002);
        middleType.add(2001);
        middleType.add(-1);
        middleType.add(888);
        middleType.add(1025);
        middleType.add(-321);
        middleType.add(-2);
    }

    public static Map<Integer, MessageProcessor> getProcessorMap() {
        return processorMap;
    }

    public static Set<Integer> getMiddleType() {
        return middleType;
    }
}
