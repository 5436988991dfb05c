package com.garronix.im.btalk.model.chatextfunc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The function items of the chat "more" panel, keyed by id, in registration order.
 */
public class FuncMap {
    private final LinkedHashMap<Integer, FuncItem> items = new LinkedHashMap<>();
    private int maxId = 0;

    /**
     * An item registered under an id already present replaces the earlier one.
     */
    public void regisger(FuncItem item) {
        items.put(item.id, item);
        if (item.id > maxId) {
            maxId = item.id;
        }
    }

    /**
     * An id above every id registered so far.
     */
    public int genNewId() {
        return maxId + 1;
    }

    public List<FuncItem> getItems() {
        return new ArrayList<>(items.values());
    }
}
